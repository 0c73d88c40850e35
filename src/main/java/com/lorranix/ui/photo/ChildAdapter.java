/*
 * Adapts a list of image file paths to a grid of thumbnails with checkboxes and tracks which ones
 * are selected. The image and the checkbox of each cell apply the same selection rules. Toggling
 * updates the static mSelectMap by path and this adapter's mSelectMapOK by position, within a
 * limit that also counts UploadPhotosActivity.tempUploadList. Thumbnails come from
 * NativeImageLoader, either at once or later through a callback that finds the cell by its path
 * tag. getSelectItems turns the selected positions back into paths.
 */
package com.lorranix.ui.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorranix.R;
import com.lorranix.util.AnimationUtil;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ChildAdapter extends BaseAdapter {
	private List<String> mList;
	private GridView mGridView;
	/**
	 * Static and keyed by the path's hash, so it outlives the adapter and is shared across folders
	 * without one folder's pick replacing another's. A checkbox is restored only where the stored
	 * path is the path at that position.
	 */
	public static HashMap<Integer, String> mSelectMap = new HashMap<Integer, String>();
	private Context mContext;
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象
	protected LayoutInflater mInflater;
	/**
	 * Selection for this adapter, keyed by list position; its size is the count the limit checks
	 * use.
	 */
	private HashMap<Integer, Boolean> mSelectMapOK = new HashMap<Integer, Boolean>();

	/**
	 * 文件夹路径
	 */
	private String mFolderName;

	public ChildAdapter(Context context, String folderName, List<String> list, GridView mGridView) {

		this.mList = list;
		this.mGridView = mGridView;
		mContext = context;
		mFolderName = folderName;
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final String path = mList.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_child_item, null);
			holder = new ViewHolder();
			holder.mImageView = (MyImageView) convertView.findViewById(R.id.child_image);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			mPoint.set(200, 200);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled cell is reset to the default image so the previous path's bitmap is not
			// shown while this one loads.
			holder.mImageView.setImageResource(R.drawable.eternal_default_img);
		}

		// The plain tag is the path, which findViewWithTag in the load callback matches. The
		// checkbox sits under a keyed tag so the click handler can reach it from the view alone.
		holder.mImageView.setTag(path);
		holder.mImageView.setTag(R.id.child_checkbox, holder.mCheckBox);

		holder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox chBox = (CheckBox) v.getTag(R.id.child_checkbox);
				// Toggled first, so ok is the state the user asked for. The new pick is not yet in
				// mSelectMapOK when the limits are checked.
				chBox.setChecked(!chBox.isChecked());
				boolean ok = chBox.isChecked();
				// A check is refused when 9 are already picked here, or when tempUploadList plus
				// the picks here make exactly 10, for example 4 queued and 6 picked.
				if (9 == mSelectMapOK.size() && ok) {
					ToastUtil.shortToast(mContext, "最多可以选取9张照片");
					chBox.setChecked(false);
				} else if (10 == UploadPhotosActivity.tempUploadList.size()
						+ mSelectMapOK.size() && ok) {
					ToastUtil.shortToast(mContext, "最多可以选取9张照片");
					chBox.setChecked(false);
				} else {

					// The animation runs on every uncheck and on a check of a path not already
					// stored.
					if (mSelectMap.containsKey(path.hashCode()) && ok) {

					} else {
						AnimationUtil.addAnimation(holder.mCheckBox);

					}

					if (ok) {
						mSelectMap.put(path.hashCode(), path);
						AppLog.d("JML", "mList.get(position) = " + mList.get(position));
						mSelectMapOK.put(position, ok);
					} else {
						mSelectMap.remove(path.hashCode());
						mSelectMapOK.remove(position);
					}
				}
			}
		});
		holder.mCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled itself before onClick runs, so this reads the
				// new state and then applies the same rules as the image click.
				boolean ok = ((CheckBox) v).isChecked();
				if (9 == mSelectMapOK.size() && ok) {
					ToastUtil.shortToast(mContext, "最多可以选取9张照片");
					((CheckBox) v).setChecked(false);
				} else if (10 == UploadPhotosActivity.tempUploadList.size()
						+ mSelectMapOK.size() && ok) {
					ToastUtil.shortToast(mContext, "最多可以选取9张照片");
					((CheckBox) v).setChecked(false);
				} else {
					if (mSelectMap.containsKey(path.hashCode()) && ok) {

					} else {
						AnimationUtil.addAnimation(holder.mCheckBox);

					}

					if (ok) {
						mSelectMap.put(path.hashCode(), path);
						AppLog.d("JML", "mList.get(position) = " + mList.get(position));
						mSelectMapOK.put(position, ok);
					} else {
						mSelectMap.remove(path.hashCode());
						mSelectMapOK.remove(position);
					}
				}
			}
		});

		// The check is restored from the shared map on every bind, because a recycled checkbox
		// keeps its old state.
		holder.mCheckBox.setChecked(path.equals(mSelectMap.get(path.hashCode())));

		// A non-null return is shown at once. Otherwise the default image stays, and the callback
		// sets the bitmap only on a view still tagged with this path, so a cell rebound to another
		// path is left alone.
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint, new NativeImageLoader.NativeImageCallBack() {

			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);

				}

			}
		});

		if (bitmap != null) {
			holder.mImageView.setImageBitmap(bitmap);
		} else {
			holder.mImageView.setImageResource(R.drawable.eternal_default_img);
		}

		return convertView;
	}

	/**
	 * 点击选择项
	 */
	public List<String> getSelectItems() {
		List<String> list = new ArrayList<String>();
		// Only positions in this adapter count, and the order follows HashMap iteration, not the
		// order of taps.
		for (Iterator<Map.Entry<Integer, Boolean>> it = mSelectMapOK.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, Boolean> entry = it.next();
			if (entry.getValue()) {
				list.add(mList.get(entry.getKey()));
			}
		}
		return list;
	}

	public static class ViewHolder {
		public MyImageView mImageView;
		public CheckBox mCheckBox;
	}
}
