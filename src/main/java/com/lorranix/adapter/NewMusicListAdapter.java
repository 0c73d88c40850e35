/*
 * Binds VideoBean audio entries to rows with a title, a size, a local/download state icon and, in
 * edit mode, a selection mark. Selection is kept per position in isSelected, so the map needs a
 * key for every row. initNotifyDataSetChanged rebuilds that map with every key false and redraws,
 * and it should follow any change in list size. showEditSelect only flips the mode flag, so a
 * redraw is needed before rows change.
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

import java.util.HashMap;
import java.util.List;

public class NewMusicListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<VideoBean> musicBeans;
	/**
	 * Holds the holder of the row bound most recently, because getView reassigns it on each call.
	 */
	public ViewHolder holder;
	public HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	/**
	 * Maps a video id to the state icon of the row last bound for it; because rows are recycled,
	 * one ImageView can end up stored under more than one id.
	 */
	public HashMap<String, ImageView> mMusicStatus = new HashMap<String, ImageView>();
	boolean isShowSelect = false;

	public NewMusicListAdapter(final Context context, List<VideoBean> musics) {
		this.musicBeans = musics;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every position starts unselected; getView unboxes isSelected.get(position), so a missing
		// key would throw.
		for (int i = 0; i < musics.size(); i++) {
			isSelected.put(i, false);
		}
		AppLog.d("dingdongkai", "musicBeans.size=="+musicBeans.size()+"isSelected.size==="+isSelected.size());
	}
	

	@Override
	public int getCount() {
		return musicBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return musicBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.new_music_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.music_title);
			holder.mSize = (TextView) convertView.findViewById(R.id.music_length_size);
			holder.music = (ImageView) convertView.findViewById(R.id.music);
			holder.mMusicState = (ImageView) convertView.findViewById(R.id.music_state);
			holder.mMusicSelect = (ImageView) convertView.findViewById(R.id.music_select);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		VideoBean bean = musicBeans.get(position);
		
		if (isShowSelect) {
			holder.mMusicSelect.setVisibility(View.VISIBLE);
			holder.mMusicState.setVisibility(View.GONE);
		} else {
			holder.mMusicSelect.setVisibility(View.GONE);
			holder.mMusicState.setVisibility(View.VISIBLE);
			// Outside edit mode the item is reloaded by id on every bind, and isMusicLocal picks
			// the play or download icon.
			VideoBean videoBean = VideoService.getVideoBeanById(context, bean.getId());
			if (VideoService.isMusicLocal(context, videoBean)) {// 是本地
				holder.mMusicState.setImageResource(R.drawable.play_img);

			} else { // 不是本地
				holder.mMusicState.setImageResource(R.drawable.download_img);
				
			}
		}
		AppLog.d("dingdongkai", "isSelected=="+isSelected.size()+"isSelected.get(position)=="+String.valueOf(isSelected.get(position)));
		if (isSelected.get(position)) {
			holder.mMusicSelect.setImageResource(R.drawable.new_note_list_edit_status_selected);
		} else {
			holder.mMusicSelect.setImageResource(R.drawable.new_note_list_edit_status_normal);
		}
		holder.name.setText(bean.getDescribe());
		int musicSize = bean.getVideoSize();
		// Same one-decimal truncation as the other music list: 524288 bytes gives 512.0, so
		// "512.0kb"; 2097152 bytes gives 2.0, so "2.0M".
		if(musicSize<1024*1024){
			 String size = musicSize / 1024.0 +"";
			 String size2 = size.substring(0,size.lastIndexOf(".")+2);
			holder.mSize.setText(size2+"kb");
		}else{
			String size = (musicSize/1024.0/1024.0)+"";
			 String size2 = size.substring(0,size.lastIndexOf(".")+2);
				holder.mSize.setText(size2+"M");
		}
		mMusicStatus.put(bean.getVideoId(), holder.mMusicState);
		return convertView;
	}
	
	
	public void showEditSelect(boolean flag) {
		isShowSelect = flag;
	}

	
	public void setItemSelect(int position) {
		// Toggles one position; the key must exist, so the position has to fall within the list
		// size used at the last reset.
		if (isSelected.get(position)) {
			isSelected.put(position, false);
		} else {
			isSelected.put(position, true);
		}
	}
	
	public void initNotifyDataSetChanged() {
		isSelected.clear();
		for (int i = 0; i < musicBeans.size(); i++) {
			isSelected.put(i, false);
		}
		notifyDataSetChanged();
	}
	
    public static class ViewHolder {
			public TextView name;
			public ImageView music;
			public TextView mSize;
			public ImageView mMusicState;
			public ImageView mMusicSelect;
		}

}
