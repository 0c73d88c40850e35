/*
 * Lists family members whose data is downloaded offline. Each row shows portrait, name, sex, age,
 * birthday and relation name, plus a per-member progress row with a pause/resume checkbox and a
 * cancel button. Progress comes from the public maps totalProgress and currentProgress, keyed by
 * associate user id, which this class only reads. Each bind in turn registers the row's checkbox,
 * tip icon, progress bar, state and percent views under the same id, so code holding the adapter
 * can update one member's row directly. The selected list holds one flag per position and drives
 * both the checkbox state and which listener call a tap makes. Resume, pause and cancel are passed
 * to the IOnResumeDownloadListener, which must be set before any tap.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.util.AppLog;
import com.lorranix.util.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OffLineLoadOthersAdapter extends BaseAdapter {

	private Context context;
	private List<NewFamilyMember> beans;
	private ImageLoader imageLoader;
	/**
	 * Each view map is keyed by associate user id. getView overwrites the entry on every bind, so
	 * it names the views bound last for that member.
	 */
	public Map<String, ImageView> tips = new HashMap<String, ImageView>();
	public Map<String, ProgressBar> progressBars = new HashMap<String, ProgressBar>();
	public Map<String, TextView> states = new HashMap<String, TextView>();
	public Map<String, CheckBox> checkboxs = new HashMap<String, CheckBox>();
	public Map<String, TextView> percentTexts = new HashMap<String, TextView>();
	/**
	 * Read in getView to draw progress; nothing in this class writes these two maps.
	 */
	public Map<String, Integer> currentProgress = new HashMap<String, Integer>();
	public Map<String, Integer> totalProgress = new HashMap<String, Integer>();
	/**
	 * Turns dates into yyyyMMdd numbers for the age arithmetic below.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	private IOnResumeDownloadListener listener;

	public void setOnResumeDownloadListener(IOnResumeDownloadListener listener) {
		this.listener = listener;
	}

	public interface IOnResumeDownloadListener {
		public void onResumeDownload(NewFamilyMember bean, int position);

		public void onPauseDownload(NewFamilyMember bean, int position);

		public void onCancelDownload(NewFamilyMember bean, int position);
	}

	public OffLineLoadOthersAdapter(Context context, List<NewFamilyMember> beans) {
		super();
		this.context = context;
		this.beans = beans;
		imageLoader = new ImageLoader(context);
		// Adds one false flag for each member present at construction. selected is declared
		// further down, but as a field it is initialized before this constructor body runs.
		for (int i = 0; i < beans.size(); i++) {
			selected.add(false);
		}
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.off_line_load_others_list_item, null);
			viewHolder.mDownloadOthersItemHead = (ImageView) convertView
					.findViewById(R.id.download_others_item_head);
			viewHolder.mDownloadOthersItemHeadTip = (ImageView) convertView
					.findViewById(R.id.download_others_item_head_tip);
			viewHolder.mDownloadOthersItemName = (TextView) convertView
					.findViewById(R.id.download_others_item_name);
			viewHolder.mDownloadOthersItemSex = (ImageView) convertView
					.findViewById(R.id.download_others_item_sex);
			viewHolder.mDownloadOthersItemAge = (TextView) convertView
					.findViewById(R.id.download_others_item_age);
			viewHolder.mDownloadOthersItemBirthday = (TextView) convertView
					.findViewById(R.id.download_others_item_birthday);
			viewHolder.mDownloadOthersItemRelation = (TextView) convertView
					.findViewById(R.id.download_others_item_relation);
			viewHolder.mOffLinePhotoProgress = (ProgressBar) convertView
					.findViewById(R.id.off_line_photo_progress);
			viewHolder.mDownloadOthersItemDownload = (CheckBox) convertView
					.findViewById(R.id.download_others_item_download);
			viewHolder.mDownloadOthersItemState = (TextView) convertView
					.findViewById(R.id.download_others_item_state);
			viewHolder.mDownloadOthersItemPercent = (TextView) convertView
					.findViewById(R.id.download_others_item_percent);
			viewHolder.mDownloadOthersItemCancel = (ImageView) convertView
					.findViewById(R.id.download_others_item_cancel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final NewFamilyMember bean = beans.get(position);

		imageLoader.DisplayImage(bean.getHeadPortrait(),
				viewHolder.mDownloadOthersItemHead, false);

		viewHolder.mDownloadOthersItemName.setText(bean.getName());

		// Any sex value other than 1 gets the second icon.
		if (1 == bean.getSex()) {
			viewHolder.mDownloadOthersItemSex
					.setImageResource(R.drawable.off_line_nan);
		} else {
			viewHolder.mDownloadOthersItemSex
					.setImageResource(R.drawable.off_line_nv);
		}

		// Age is in whole years in the default time zone, counted by month and day. Born in March
		// 1950 and died in January 2000 shows "49岁".
		if (1 == bean.getIsDead()) {
			AppLog.d("dingdongkai", "sdf.format(bean.getBirthDate())=="
					+ sdf.format(bean.getBirthDate())
					+ "  sdf.format(bean.getDeathDate())==="
					+ sdf.format(bean.getDeathDate()));
			viewHolder.mDownloadOthersItemAge
					.setText((Integer.parseInt(sdf.format(bean.getDeathDate()))
							- Integer.parseInt(sdf.format(bean.getBirthDate()))) / 10000
							+ "岁");
		} else {
			AppLog.d("dingdongkai", "sdf.format(bean.getBirthDate())=="
					+ sdf.format(bean.getBirthDate())
					+ "  sdf.format(System.currentTimeMillis())==="
					+ sdf.format(System.currentTimeMillis()));
			viewHolder.mDownloadOthersItemAge
					.setText((Integer.parseInt(sdf.format(System
							.currentTimeMillis()))
							- Integer.parseInt(sdf.format(bean.getBirthDate()))) / 10000
							+ "岁");
		}
		// The checkbox shows the opposite of the flag, so a false flag, as set at construction,
		// draws it checked.
		if(selected.get(position)){
			viewHolder.mDownloadOthersItemDownload.setChecked(false);
		}else{
			viewHolder.mDownloadOthersItemDownload.setChecked(true);
		}
		viewHolder.mDownloadOthersItemBirthday.setText(Tool.getDateStr(bean
				.getBirthDate()));
		AppLog.d("dingdongkai", "totalProgress.get(bean.getAssociateUserId())=="
				+ totalProgress.get(bean.getAssociateUserId()));
		AppLog.d("dingdongkai",
				"currentProgress.get(bean.getAssociateUserId())=="
						+ currentProgress.get(bean.getAssociateUserId()));

		// With no positive total the row shows "..."; with a total but no positive current value
		// it shows 0%.
		if (totalProgress.get(bean.getAssociateUserId()) != null
				&& totalProgress.get(bean.getAssociateUserId()) > 0) {
			viewHolder.mOffLinePhotoProgress.setMax(totalProgress.get(bean
					.getAssociateUserId()));
			if (currentProgress.get(bean.getAssociateUserId()) != null
					&& currentProgress.get(bean.getAssociateUserId()) > 0) {
				viewHolder.mOffLinePhotoProgress.setProgress(currentProgress
						.get(bean.getAssociateUserId()));
				// Reading progress back from the bar takes the value after ProgressBar has clamped
				// it to its max. The percent is truncated: 30 of 120 gives 0.25 and shows "25%",
				// while 119 of 120 shows "99%".
				float cur = viewHolder.mOffLinePhotoProgress.getProgress();
				float max = viewHolder.mOffLinePhotoProgress.getMax();
				float result = (cur / max);
				viewHolder.mDownloadOthersItemPercent
						.setText((int) (result * 100) + "%");
			} else {
				viewHolder.mOffLinePhotoProgress.setProgress(0);
				viewHolder.mDownloadOthersItemPercent.setText("0%");
			}
		} else {
			viewHolder.mOffLinePhotoProgress.setProgress(0);
			viewHolder.mDownloadOthersItemPercent.setText("...");
		}

		viewHolder.mDownloadOthersItemRelation.setText(bean
				.getNickName());
		viewHolder.mDownloadOthersItemDownload
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A false flag calls onResumeDownload and a true flag calls
						// onPauseDownload, then the flag flips, so taps alternate between the two
						// calls.
						if (!selected.get(position)) {
							listener.onResumeDownload(bean, position);
							selected.set(position, true);
						} else {
							listener.onPauseDownload(bean, position);
							selected.set(position, false);
						}
					}
				});

		viewHolder.mDownloadOthersItemCancel
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Cancel only reports to the listener and changes nothing in this adapter.
						listener.onCancelDownload(bean, position);
					}
				});

		checkboxs.put(bean.getAssociateUserId(),
				viewHolder.mDownloadOthersItemDownload);
		tips.put(bean.getAssociateUserId(),
				viewHolder.mDownloadOthersItemHeadTip);
		progressBars.put(bean.getAssociateUserId(),
				viewHolder.mOffLinePhotoProgress);
		states.put(bean.getAssociateUserId(),
				viewHolder.mDownloadOthersItemState);
		percentTexts.put(bean.getAssociateUserId(),
				viewHolder.mDownloadOthersItemPercent);
		return convertView;
	}
	
	/**
	 * Indexed by position, with entries only for members present at construction.
	 */
	public List<Boolean> selected = new ArrayList<Boolean>();

	static class ViewHolder {
		ImageView mDownloadOthersItemHead;
		ImageView mDownloadOthersItemHeadTip;
		TextView mDownloadOthersItemName;
		ImageView mDownloadOthersItemSex;
		TextView mDownloadOthersItemAge;
		TextView mDownloadOthersItemBirthday;
		TextView mDownloadOthersItemRelation;
		ProgressBar mOffLinePhotoProgress;
		CheckBox mDownloadOthersItemDownload;
		TextView mDownloadOthersItemState;
		TextView mDownloadOthersItemPercent;
		ImageView mDownloadOthersItemCancel;
	}

}
