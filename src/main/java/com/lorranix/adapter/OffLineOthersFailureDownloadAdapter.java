/*
 * Turns a list of VideoBean download entries into rows of the download_item layout, each showing
 * the entry's name, an icon chosen by kind, a progress bar and a state text. Each row's state is
 * worked out in getView from two sources: whether DownloadTaskQueue.downloadTaskMap holds a task
 * for the bean's video id, and the bean's own status and saved positions. Tapping the row checkbox
 * flips between resume and pause, using the shared selected list to know which way to go. The
 * cancel button forwards to the same listener, so setOnResumeDownloadListener must be called
 * before any row is tapped.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线下载
 */
public class OffLineOthersFailureDownloadAdapter extends BaseAdapter{
	/**
	 * The caller's list is kept by reference, so beans added to it later show up through getCount
	 * and getView without a new adapter.
	 */
	private List<VideoBean> beans;
	private Context context;
	/**
	 * These lists gain one entry on every getView call. The resume click reads its starting
	 * progress from the progress bar of the row it was clicked on.
	 */
	public List<ProgressBar> progressList = new ArrayList<ProgressBar>();
	public List<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Called from every checkbox and cancel click with no null check.
	 */
	private IOnResumeDownloadListener listener;
	public List<CheckBox> mOperationChecks = new ArrayList<CheckBox>();
	public List<ImageButton> mCancelOperationBtns = new ArrayList<ImageButton>();
	public List<TextView> mOperationTexts = new ArrayList<TextView>();
	/**
	 * Holds one entry per bean, all false at first. The list is sized here and grown in getView when beans are added. getView then sets
	 * each entry from whether DownloadTaskQueue holds a task for that bean.
	 */
	public List<Boolean> selected = new ArrayList<Boolean>(); // holds the selected state of each item
	
	public void setOnResumeDownloadListener(IOnResumeDownloadListener listener){
		this.listener = listener;
	}
	
	public OffLineOthersFailureDownloadAdapter(Context context, List<VideoBean> beans){
		this.context = context;
		this.beans = beans;
		// Starts with one false per bean already in the list.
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

	/**
	 * The blocks run in order and each may overwrite the last: first a reset, then the icon, then
	 * queue state, then bean status. So status 4 always ends with a full bar and "已完成", whatever
	 * the queue said.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final ViewHolder holder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.download_item, null);
			viewHolder.mNameText = (TextView)convertView.findViewById(R.id.video_name);
			viewHolder.mProgressBar = (ProgressBar)convertView.findViewById(R.id.download_progress);
			viewHolder.mPercentText = (TextView)convertView.findViewById(R.id.percent);
			viewHolder.mCancelOperationBtn = (ImageButton)convertView.findViewById(R.id.cancel_operation);
			viewHolder.mDownloadicon = (ImageView)convertView.findViewById(R.id.download_icon);
			viewHolder.mOperationCheck = (CheckBox)convertView.findViewById(R.id.operation);
			viewHolder.mOperationText = (TextView)convertView.findViewById(R.id.operation_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		VideoBean bean = beans.get(position);
		// Grows selected so the set calls below stay in range when beans were appended after
		// construction.
		while (selected.size() < beans.size()) {
			selected.add(false);
		}
		holder = viewHolder;
		viewHolder.mNameText.setText(bean.getDescribe());
		// These resets matter because a recycled row may still show another bean's progress or
		// hidden controls, for example after a status 4 row.
		viewHolder.mProgressBar.setMax(bean.getVideoSize());
		viewHolder.mProgressBar.setProgress(0);
		viewHolder.mPercentText.setText("正在等待...");
		viewHolder.mOperationCheck.setVisibility(View.VISIBLE);
		viewHolder.mCancelOperationBtn.setVisibility(View.VISIBLE);
		// Kinds outside 0 to 4 leave the icon the recycled view already had.
		if(bean.getKind() == 0){
			viewHolder.mDownloadicon.setImageResource(R.drawable.video_icon);
		} else if(bean.getKind() == 1){
			viewHolder.mDownloadicon.setImageResource(R.drawable.music_icon);
		} else if(bean.getKind() == 2){
			viewHolder.mDownloadicon.setImageResource(R.drawable.home_icon);
		} else if(bean.getKind() == 3){
			viewHolder.mDownloadicon.setImageResource(R.drawable.video_icon);
		} else if(bean.getKind() == 4){
			viewHolder.mDownloadicon.setImageResource(R.drawable.record_icon);
		}
		
		// A task in the queue marks the row as selected. Its count is progress in the same units
		// as the bar maximum (the video size).
		if(DownloadTaskQueue.downloadTaskMap.get(bean.getVideoId()) != null){
			selected.set(position, true);
			viewHolder.mOperationCheck.setChecked(selected.get(position));
			viewHolder.mOperationText.setText("");
			if(DownloadTaskQueue.downloadTaskMap.get(bean.getVideoId()).count == 0){
				viewHolder.mPercentText.setText("正在等待...");
			} else {
				viewHolder.mProgressBar.setProgress(DownloadTaskQueue.downloadTaskMap.get(bean.getVideoId()).count);
				// The percentage is cut off rather than rounded. For example, count 999 with max
				// 1000 gives 0.999, then 99.9, which shows as 99%.
				float result = (float)viewHolder.mProgressBar.getProgress()/(float)viewHolder.mProgressBar.getMax();
				int p = (int)(result*100);
				viewHolder.mPercentText.setText(p+"%");
			}
		} else {
			AppLog.d("dingdong", "暂停了");
			selected.set(position, false);
			viewHolder.mOperationCheck.setChecked(selected.get(position));
			viewHolder.mOperationText.setVisibility(View.VISIBLE);
			viewHolder.mOperationText.setText("暂停中");
			// With no queued task, a saved pause position above zero restores the bar; otherwise
			// the bar stays at 0.
			if(bean.getPausePosition() > 0){
				viewHolder.mProgressBar.setProgress((int) bean.getPausePosition());
				float result = (float)viewHolder.mProgressBar.getProgress()/(float)viewHolder.mProgressBar.getMax();
				int p = (int)(result*100);
				viewHolder.mPercentText.setText(p+"%");
			}
		}
		
		// Status 0 is what the pause click sets. Its saved position replaces any progress shown
		// above, and the text gets a "已下载" prefix.
		if(bean.getStatus() == 0){
			long uploadPosition = bean.getPosition();
			if(uploadPosition > 0){
				viewHolder.mProgressBar.setProgress((int) uploadPosition);
				float result = (float)viewHolder.mProgressBar.getProgress()/(float)viewHolder.mProgressBar.getMax();
				int p = (int)(result*100);
				viewHolder.mPercentText.setText("已下载"+p+"%");
				viewHolder.mOperationCheck.setChecked(selected.get(position));
			}
		} else if(bean.getStatus() == 3){
			// Status 3 shows the checkbox checked but leaves selected as the queue check set it.
			viewHolder.mOperationCheck.setChecked(true);
			viewHolder.mPercentText.setText("正在等待...");
			long uploadPosition = bean.getPosition();
			if(uploadPosition > 0){
				viewHolder.mProgressBar.setProgress((int) uploadPosition);
			}
		} else if(bean.getStatus() == 4){
			viewHolder.mProgressBar.setProgress(bean.getVideoSize());
			viewHolder.mCancelOperationBtn.setVisibility(View.GONE);
			viewHolder.mOperationCheck.setVisibility(View.GONE);
			viewHolder.mPercentText.setVisibility(View.VISIBLE);
			viewHolder.mOperationText.setVisibility(View.VISIBLE);
			viewHolder.mPercentText.setText("已下载100%");
			viewHolder.mOperationText.setText("已完成");
		}
		
		viewHolder.mOperationCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bean is read again at click time, from the position captured when the row
				// was bound.
				VideoBean bean = beans.get(position);
				AppLog.d("dingdongkai", "selected.get(position)=="+selected.get(position));
				if (!selected.get(position)) {
					AppLog.d("dingdongkai", "下载");
					int status = 2;
					// The new status is 3 when the queue already holds tasks and 2 otherwise. For
					// example, with one task queued the status becomes 3 and the row shows the
					// waiting text.
					if(DownloadTaskQueue.getDownloadTaskSize() > 0){
						status = 3;
						holder.mPercentText.setText("正在等待...");
					}
					// The listener is called before the status is changed and saved, so it still
					// sees the bean's old status.
					listener.onResumeDownload(bean, position, holder.mProgressBar.getProgress());
					bean.setStatus(status);
					VideoService.updateVideo(context, bean);
					holder.mOperationText.setVisibility(View.GONE);
					selected.set(position, true);
				} else {
					AppLog.d("dingdongkai", "暂停");
					// On pause only the bean in memory is changed here, and the listener then
					// receives it with status 0.
					bean.setStatus(0);
					holder.mOperationText.setVisibility(View.VISIBLE);
					holder.mOperationText.setText("已暂停");
					listener.onPauseDownload(bean, position);
					selected.set(position, false);
					
				}
			}
		});
		
		viewHolder.mCancelOperationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes whatever bean sits at this position at click time.
				listener.onCancelDownload(beans.get(position),position);
			}
		});
		
		textViews.add(viewHolder.mPercentText);
		mOperationChecks.add(viewHolder.mOperationCheck);
		mCancelOperationBtns.add(viewHolder.mCancelOperationBtn);
		mOperationTexts.add(viewHolder.mOperationText);
		progressList.add(viewHolder.mProgressBar);
		return convertView;
	}
	class ViewHolder{
		TextView mNameText;
		ProgressBar mProgressBar;
		TextView mPercentText;
		CheckBox mOperationCheck;
		TextView mOperationText;
		ImageButton mCancelOperationBtn;
		ImageView mDownloadicon;
	}
	/**
	 * Searches beans in order by getId (not getVideoId). It returns the index of the first match,
	 * or -1 when none matches or the list is empty.
	 */
	public int getPosition(int id){
		int position = -1;
		for (int i = 0; i < beans.size(); i++) {
			VideoBean bean = beans.get(i);
			if(bean.getId() == id){
				position =i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * Implemented by the screen that owns the adapter. The progress argument is the bar value of
	 * the row that was tapped.
	 */
	public interface IOnResumeDownloadListener {
		void onResumeDownload(VideoBean bean, int position, int progress);
		void onPauseDownload(VideoBean bean, int position);
		void onCancelDownload(VideoBean bean,int position);
	}
	
}
