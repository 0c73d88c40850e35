/*
 * Lists media items whose download failed, each with a Load and an Ignore button. Every bind
 * records the row's progress bar and percent text in progressBars and texts under the item's video
 * id, so the Load handler, and any code that holds the adapter, can reach a row's views by id
 * instead of by position. Load marks the item with category 1, saves it through VideoService and
 * starts the download that matches its kind. Ignore drops the item from the list, tells
 * OffLineLoadActivity whether any failures remain so its header is hidden or shown, and forgets
 * the row's views.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.ui.OffLineLoadActivity;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.util.AppLog;
import com.lorranix.util.SynchroUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OffLineLoadFailureAdapter extends BaseAdapter {

	private Context context;
	private List<VideoBean> beans;

	/**
	 * Keyed by video id; within this class only getView adds entries and only the Ignore handler
	 * removes them.
	 */
	public Map<String, ProgressBar> progressBars = new HashMap<String, ProgressBar>();
	public Map<String, TextView> texts = new HashMap<String, TextView>();

	public OffLineLoadFailureAdapter(Context context, List<VideoBean> beans) {
		super();
		this.context = context;
		this.beans = beans;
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
					R.layout.off_line_load_failure_list_item, null);
			viewHolder.mDownloadFailureItem = (RelativeLayout) convertView
					.findViewById(R.id.download_failure_item);
			viewHolder.mDownloadFailureItemName = (TextView) convertView
					.findViewById(R.id.download_failure_item_name);
			viewHolder.mOffLinePhotoProgress = (ProgressBar) convertView
					.findViewById(R.id.off_line_photo_progress);
			viewHolder.mDownloadFailureItemPercent = (TextView) convertView
					.findViewById(R.id.download_failure_item_percent);
			viewHolder.mDownloadFailureItemLoad = (Button) convertView
					.findViewById(R.id.download_failure_item_load);
			viewHolder.mDownloadFailureItemIgnore = (Button) convertView
					.findViewById(R.id.download_failure_item_ignore);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final VideoBean bean = beans.get(position);

		viewHolder.mDownloadFailureItemName.setText(bean.getDescribe());
		// The progress views are shown only while DownloadTaskQueue holds a task for this id, so a
		// row rebound during a download keeps them.
		if(DownloadTaskQueue.getDownloadTaskUtil(bean.getVideoId()) != null){
			viewHolder.mOffLinePhotoProgress.setVisibility(View.VISIBLE);
			viewHolder.mDownloadFailureItemPercent.setVisibility(View.VISIBLE);
		}else {
			viewHolder.mOffLinePhotoProgress.setVisibility(View.GONE);
			viewHolder.mDownloadFailureItemPercent.setVisibility(View.GONE);
		}
		viewHolder.mDownloadFailureItemLoad
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					    // Relies on getView having registered the views for this id; the same
					    // lookup supplies the bar below.
					    TextView text = texts.get(bean.getVideoId());
						AppLog.d("dingding", "id1==" + bean.getVideoId()
							+ "text1===" + text);
						text.setText("...");
						text.setVisibility(View.VISIBLE);
						ProgressBar bar = progressBars.get(bean.getVideoId());
						// The bar's maximum is the item's size, so progress on it is measured
						// against that size.
						bar.setMax(bean.getVideoSize());
						bar.setVisibility(View.VISIBLE);
						AppLog.d("dingding", "load");
						// Kind 0 starts a video download, 1 a music download and 2 a home style
						// download; any other kind only changes the views. In each of the three
						// branches category 1 is saved before the download starts.
						if(bean.getKind() == 0){
							bean.setCategory(1);
							VideoService.updateVideo(context, bean);
							SynchroUtil.downloadVideo(bean, context);
						}else if(bean.getKind() == 1){
							bean.setCategory(1);
							VideoService.updateVideo(context, bean);
							SynchroUtil.downloadMusic(bean, context);
						}else if(bean.getKind() == 2){
							bean.setCategory(1);
							VideoService.updateVideo(context, bean);
							SynchroUtil.downloadHomeStyle(context, bean);
						}
					}
				});
		viewHolder.mDownloadFailureItemIgnore
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppLog.d("dingding", "ignore");
						// position was captured when this row was bound; notifyDataSetChanged
						// below rebinds the rows, so their handlers capture the shifted positions.
						beans.remove(position);
						// Once the last item is removed the header is hidden; otherwise it is
						// shown again.
						if(beans.size() == 0){
							OffLineLoadActivity.getInstance().setHeadGone();
						}else{
							OffLineLoadActivity.getInstance().SetHeadVisible();
						}
						notifyDataSetChanged();
						progressBars.remove(bean.getVideoId());
					    texts.remove(bean.getVideoId());
					}
				});

		progressBars.put(bean.getVideoId(), viewHolder.mOffLinePhotoProgress);
		texts.put(bean.getVideoId(), viewHolder.mDownloadFailureItemPercent);
		AppLog.d("dingding", "texts.size=====" + texts.size());
		return convertView;
	}

	/**
	 * Linear search by video id that returns the first matching index or -1. id must not be null,
	 * because equals is called on it.
	 */
	public int getPositionById(String id ){
		for(int i = 0; i < beans.size(); i++){
			VideoBean bean = beans.get(i);
			if(id.equals(bean.getVideoId())){
				return i;
			}
		}
		return -1;
	} 
	
	static class ViewHolder {
		RelativeLayout mDownloadFailureItem;
		TextView mDownloadFailureItemName;
		ProgressBar mOffLinePhotoProgress;
		TextView mDownloadFailureItemPercent;
		Button mDownloadFailureItemLoad;
		Button mDownloadFailureItemIgnore;
	}

}
