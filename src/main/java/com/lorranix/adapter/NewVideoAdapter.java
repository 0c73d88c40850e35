/*
 * Binds video entries to rows showing a name, a size or transcoding status text, a
 * transcoding-failure icon, and either a local/download state icon or, in edit mode, a selection
 * mark. Selection is tracked per position in isSelected, which is filled with false for every item
 * at construction and again by initNotifyDataSetChanged, which then redraws. setItemSelect toggles
 * one entry, and showEditSelect only changes the mode until the next redraw. Byte counts are
 * turned into KB/MB text by getSize.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.util.AppLog;
import com.lorranix.util.MediaFile;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NewVideoAdapter extends BaseAdapter {
	private List<VideoBean> beans;
	private Context context;
	/**
	 * Keyed by row position; getView unboxes the value, so every position in beans needs a key.
	 */
	public HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	public HashMap<Integer, ImageView> mVideoStatus = new HashMap<Integer, ImageView>();
	boolean isShowSelect = false;

	public NewVideoAdapter(Context context, List<VideoBean> beans) {
		this.context = context;
		this.beans = beans;
		for (int i = 0; i < beans.size(); i++) {
			isSelected.put(i, false);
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
		ViewHolder viewHolder =null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// A new row inflates its layout and stores the holder in the view tag; recycled rows
			// reuse that holder.
			convertView = LayoutInflater.from(context).inflate(R.layout.new_video_list_item, null);
			viewHolder.mVideoName = (TextView) convertView.findViewById(R.id.video_name);
			viewHolder.mVideoLength = (TextView) convertView.findViewById(R.id.video_length);
			viewHolder.mVideoState = (ImageView) convertView.findViewById(R.id.video_state);
			viewHolder.mVideoSelect = (ImageView) convertView.findViewById(R.id.video_select);
			viewHolder.mVideoTranFailure = (ImageView) convertView.findViewById(R.id.video_tran_failure);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		VideoBean bean = beans.get(position);

		if (isShowSelect) {
			viewHolder.mVideoSelect.setVisibility(View.VISIBLE);
			viewHolder.mVideoState.setVisibility(View.GONE);
		} else {
			viewHolder.mVideoSelect.setVisibility(View.GONE);
			viewHolder.mVideoState.setVisibility(View.VISIBLE);
			// Outside edit mode the item is reloaded by id on every bind, and isVideoPlay decides
			// between the play and download icons.
			VideoBean videoBean = VideoService.getVideoBeanById(context, bean.getId());
			if (VideoService.isVideoPlay(videoBean)) {// 是本地
				AppLog.d("dingdongkai", "是本地==");
				viewHolder.mVideoState.setImageResource(R.drawable.play_img);

			} else { // 不是本地
				AppLog.d("dingdongkai", "不是本地==");
				viewHolder.mVideoState.setImageResource(R.drawable.download_img);

			}
		}

		if (isSelected.get(position)) {
			viewHolder.mVideoSelect.setImageResource(R.drawable.new_note_list_edit_status_selected);
		} else {
			viewHolder.mVideoSelect.setImageResource(R.drawable.new_note_list_edit_status_normal);
		}

		// The failure icon below depends only on transcoding state 4, independently of which
		// length text is chosen afterwards.
		viewHolder.mVideoName.setText(bean.getDescribe());
		
		// 转码状态 4：转码失败
		if(4 == bean.getTranscodingState()){
			viewHolder.mVideoTranFailure.setVisibility(View.VISIBLE);
		}else {
			viewHolder.mVideoTranFailure.setVisibility(View.GONE);
		}
		
		/**
		 * 1、如果不需要转码（或已经转玛）：取VideoSize
		 * 2、否则：取TranscodingSize
		 */
		AppLog.d("dingdongkai",  "bean.getTranscodingSize()=="+bean.getTranscodingSize()+"bean.getVideoSize()=="+bean.getVideoSize());
		// The first matching branch wins: the two VideoService checks come first, then the URL's
		// file type, then states 3 and 4, and any other state gets the in-progress text. So a bean
		// in state 4 whose URL is a video type shows its VideoSize rather than the failure text.
		if(VideoService.isNotTranVideoLocal(bean))//如果不需要转码：length=VideoSize
		{
			viewHolder.mVideoLength.setText(getSize(bean.getVideoSize()));
		}
		else if(VideoService.isTranLocal(bean))//已转码：length=TranscodingSize
		{
			viewHolder.mVideoLength.setText(getSize(bean.getTranscodingSize()));
		}
		else if(MediaFile.isAndroidVideoFileType(bean.getUrl())){ //没有转码：length=VideoSize
			viewHolder.mVideoLength.setText(getSize(bean.getVideoSize()));
		}
		else if(3 == bean.getTranscodingState()){ //正在转码中且完成（云端服务器上完成，转码文件未传送到本地）：length=TranscodingSize
			viewHolder.mVideoLength.setText(getSize(bean.getTranscodingSize()));
		}
		else if(4 == bean.getTranscodingState()){ //转码失败：提示视频转码失败！
			viewHolder.mVideoLength.setText("视频转码失败！");
		}
		else{ //正在转码中：提示视频正在转码中！
			viewHolder.mVideoLength.setText("视频正在转码中！");
		}
		

		return convertView;
	}

	/**
	 * 初始化文件大小格式
	 */
	public String getSize(long size) {
		// Integer division picks the unit: a whole-KiB count below 1024 prints in KB, otherwise in
		// MB, rounded to two decimals with Locale.US keeping a dot. 1536 gives "1.50KB"; 2097152
		// is 2048 KiB, so "2.00MB"; 1048575 is 1023 KiB, so "1024.00KB".
		String VideoSize = null;
		if (size / 1024 < 1024) {
			VideoSize = String.format(Locale.US, "%.2f", size / 1024.0);
			VideoSize = VideoSize + "KB";
		} else {
			VideoSize = String.format(Locale.US, "%.2f", size / 1024.0 / 1024.0);
			VideoSize = VideoSize + "MB";
		}
		return VideoSize;
	}
	
	static class ViewHolder{
		TextView mVideoName;
		TextView mVideoLength;
		ImageView mVideoState;
		ImageView mVideoTranFailure;
		ImageView mVideoSelect;
	}
	
	/**
	 * Only stores the flag; rows switch between the state icon and the selection mark at the next
	 * redraw.
	 */
	public void showEditSelect(boolean flag) {
		isShowSelect = flag;
	}

	/**
	 * The key must already exist; a position added after the last reset would make the unboxing
	 * throw.
	 */
	public void setItemSelect(int position) {
		if (isSelected.get(position)) {
			isSelected.put(position, false);
		} else {
			isSelected.put(position, true);
		}
	}
	
	/**
	 * 初始化被选条目
	 */
	public void initNotifyDataSetChanged() {
		// Every selection goes back to false, sized to the current list, before the base
		// notifyDataSetChanged redraws the rows.
		AppLog.d("dingding", "beans.size()=="+beans.size());
		isSelected.clear();
		for (int i = 0; i < beans.size(); i++) {
			isSelected.put(i, false);
		}
		super.notifyDataSetChanged();
	}
}
