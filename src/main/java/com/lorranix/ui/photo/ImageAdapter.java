/*
 * Feeds a list of MessageBean items to an AdapterView as image cells. Each cell is a FrameLayout
 * holding one center-cropped ImageView; it is built once and then reused through convertView.
 * mType picks the cell width: 0 gives full-width rows, and any other value gives fixed
 * list_item_width cells. Height is list_item_height either way. Each getView call passes the
 * bean's small-image URL to ImageLoader for the cell's first child, or the full URL when the small
 * one is null or empty.
 */
package com.lorranix.ui.photo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.MessageBean;

import java.util.List;

/**
 * AlbumDragActivity的照片缩略图：type 0为左侧列表（行高list_item_height，拖放按行高计算），type 1为相册照片网格
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<MessageBean> mBeans;
	private int mType;
	private ImageLoader mImageLoader;

	public ImageAdapter(Context context, List<MessageBean> beans, int type) {
		mContext = context;
		mBeans = beans;
		mType = type;
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return mBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每格是一个装着图片的 FrameLayout：DragGridView 长按时把格子当 ViewGroup 取出
		FrameLayout cell = (FrameLayout) convertView;
		// A recycled cell already has its ImageView and layout params, so only a new cell is built
		// here; the cast above expects every convertView to have come from this method.
		if (cell == null) {
			cell = new FrameLayout(mContext);
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			int width = (int) mContext.getResources().getDimension(R.dimen.list_item_width);
			int height = (int) mContext.getResources().getDimension(R.dimen.list_item_height);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					mType == 0 ? AbsListView.LayoutParams.MATCH_PARENT : width, height));
		}
		MessageBean bean = mBeans.get(position);
		// 优先显示小图
		String url = bean.getSurl() != null && bean.getSurl().length() > 0 ? bean.getSurl() : bean.getUrl();
		// Child 0 is the ImageView added when the cell was built, and it is the cell's only child.
		mImageLoader.DisplayImage(url, (ImageView) cell.getChildAt(0), false);
		return cell;
	}
}
