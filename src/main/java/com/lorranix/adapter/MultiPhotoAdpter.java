/*
 * Fills a photo grid from a list of PicBean. Each cell is given a fixed size from dimension
 * resources and its picture is loaded through ImageLoader. If the list contains a bean equal to
 * PicBean("", "", 0), the last cell shows the choose-image drawable instead of a photo. The horn
 * icon shows only for beans that have a voice path.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.PicBean;

import java.util.List;

public class MultiPhotoAdpter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PicBean> picBeans;
	private Context mContext;
	private ImageLoader imageLoader;

	public MultiPhotoAdpter(Context context, List<PicBean> beans) {
		mContext = context;
		picBeans = beans;
		imageLoader = new ImageLoader(mContext);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.picBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return picBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.gridview_item_image);
			holder.hornIcon = (ImageView) convertView.findViewById(R.id.gridview_item_voice);
			holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voice_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The size is rebuilt from the dimension resources on every bind; the pixel values are cut
		// to whole numbers by the int cast.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) mContext.getResources().getDimension(R.dimen.photo_width), (int) mContext
				.getResources().getDimension(R.dimen.photo_height));
		holder.image.setLayoutParams(layoutParams);
		// The voice layout is hidden for every cell; only the horn icon reflects whether a
		// recording exists.
		holder.voiceLayout.setVisibility(View.GONE);
		imageLoader.DisplayImage(picBeans.get(position).getPicPath(), holder.image, false);
		// The image set just above is replaced only when a bean equal to the empty placeholder is
		// in the list and this is the last position. For example, with four beans including the
		// placeholder, position 3 shows choose_image. contains scans the whole list on each bind.
		if (picBeans.contains(new PicBean("", "", 0)) && (position == picBeans.size() - 1)) {
			holder.image.setImageResource(R.drawable.choose_image);
			holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// TextUtils.isEmpty treats both null and "" as no recording, so the horn icon is hidden in
		// both cases.
		if (TextUtils.isEmpty(picBeans.get(position).getVoicePath())) {
			holder.hornIcon.setVisibility(View.GONE);
		} else {
			holder.hornIcon.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public static class ViewHolder {
		public ImageView hornIcon;
		public ImageView image;
		public LinearLayout voiceLayout;
	}

}
