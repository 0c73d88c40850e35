/*
 * Shows MessageBean photos in a grid. Each cell gets a thumbnail loaded through ImageLoader, a
 * selection overlay when delete mode is on, and a voice marker when the photo has a voice URL.
 * While the busy flag is set, setImage still calls DisplayImage but also saves the view and URL in
 * images. Once the caller clears the flag with setFlagBusy(false), it calls downloadImage to
 * replay the saved requests and drop them.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.ImageBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册显示页adapter
 */
public class PhotoListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Set only through setFlagBusy; it decides both the DisplayImage argument and whether a
	 * request is saved.
	 */
	private boolean mBusy = false;
	private List<ImageBean> images = new ArrayList<ImageBean>();
	private ImageLoader imageLoader;
	/**
	 * Scratch list used inside downloadImage to hold entries that are done, then emptied.
	 */
	private List<ImageBean> deleteimages = new ArrayList<ImageBean>();
	private List<MessageBean> photos;
	private boolean isDelState = false;

	/**
	 * photoList must not be null, because its size is read at once for the log; the list is kept
	 * by reference.
	 */
	public PhotoListAdapter(Context c, List<MessageBean> photoList) {
		mContext = c;
		photos = photoList;
		AppLog.d("dingdong", "this.photos.size===" + photos.size());
		imageLoader = new ImageLoader(mContext);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * notifyDataSetChanged makes every visible cell redraw with or without the delete overlay.
	 */
	public void showDelState(boolean flag) {
		isDelState = flag;
		notifyDataSetChanged();
	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	/**
	 * Returns the position itself, not the MessageBean.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AppLog.d("dingdong", "position:" + position);
		// viewHolder用于更快地获取GridItem视图
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.gridview_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.gridview_item_image);
			holder.transparencyIcon = (ImageView) convertView.findViewById(R.id.gridview_item_transparency_icon);
			holder.greenIcon = (ImageView) convertView.findViewById(R.id.gridview_item_green_icon);
			holder.voiceIcon = (ImageView) convertView.findViewById(R.id.gridview_item_voice);
			holder.transparentCover = convertView.findViewById(R.id.transparent_cover);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.voice_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder goes in first so a recycled cell doesn't show the previous photo while
		// the new one loads.
		holder.image.setImageResource(R.drawable.photo_mr);
		setImage(holder.image, photos.get(position).getSurl());
		// The green mark is hidden first and then shown only for beans whose isIconState is true,
		// since a recycled cell may still show it.
		if (isDelState) {
			// 删除状态下的选择ui
			holder.transparencyIcon.setVisibility(View.VISIBLE);
			holder.transparentCover.setVisibility(View.VISIBLE);
			holder.greenIcon.setVisibility(View.GONE);
			boolean iconState = photos.get(position).isIconState();
			if (iconState) {
				holder.greenIcon.setVisibility(View.VISIBLE);
			}
		} else {
			holder.transparencyIcon.setVisibility(View.GONE);
			holder.greenIcon.setVisibility(View.GONE);
			holder.transparentCover.setVisibility(View.GONE);
		}
		// This check and the next are exact opposites, so for each cell exactly one runs. A null
		// or empty voice URL hides the marker and clears the background.
		if (photos.get(position).getVoiceURL() == null
				|| "".equals(photos.get(position).getVoiceURL())) {

			holder.voiceIcon.setVisibility(View.GONE);
			holder.layout.setBackgroundColor(Color.TRANSPARENT);
		}
		if (photos.get(position).getVoiceURL() != null
				&& !"".equals(photos.get(position).getVoiceURL())) {

			holder.voiceIcon.setVisibility(View.VISIBLE);
			holder.layout.setBackgroundColor(mContext.getResources().getColor(
					R.color.half_black));
		}
		return convertView;
	}

	/**
	 * While busy, the image is remembered so downloadImage() can load it later.
	 */
	private void setImage(final ImageView image, final String url) {
		// The view and URL are saved only while busy, and mBusy is passed as DisplayImage's last
		// argument.
		if (!mBusy) {
			imageLoader.DisplayImage(url, image, false);
		} else {
			imageLoader.DisplayImage(url, image, true);
			ImageBean ib = new ImageBean();
			ib.setImage(image);
			ib.setUrl(url);
			images.add(ib);
		}
	}

	public void downloadImage() {

		// Loops over a copy, because setImage appends to images while still busy and would
		// otherwise break the loop.
		for (ImageBean ib : new ArrayList<ImageBean>(images)) {
			setImage(ib.getImage(), ib.getUrl());
			// Entries are dropped only when the flag is clear at the time they are replayed.
			if (!mBusy)
				deleteimages.add(ib);
		}
		images.removeAll(deleteimages);
		deleteimages.clear();
	}

	public static class ViewHolder {
		public ImageView image;
		public ImageView transparencyIcon;
		public View transparentCover;
		public ImageView greenIcon;
		public ImageView voiceIcon;
		public LinearLayout layout;
	}
}
