package com.lorranix.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lorranix.EternalApp;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one ImageView per style icon. Each one holds the icon plus a fading reflection of its
 * lower half, and Gallery rows are served from that prebuilt array.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private int[] mImageIds;
	private ImageView[] mImages;
	private List<String> mStyleIconPaths;
	int mGalleryItemBackground;
	private Bitmap originalImage;
	private Bitmap reflectionImage;
	private Bitmap bitmapWithReflection;
	Matrix matrix = null;

	/**
	 * Static cache of output bitmaps keyed by index. It is shared across instances and reused only
	 * while its size equals the number of paths.
	 */
	private static Map<Integer, Bitmap> map = new HashMap<Integer, Bitmap>();

	public ImageAdapter(Context c, List<String> stylePaths) {
		mContext = c;
		mStyleIconPaths = stylePaths;
		mImages = new ImageView[mStyleIconPaths.size()];
	}

	public ImageAdapter(Context c, int[] ImageIds) {
		mContext = c;
		mImageIds = ImageIds;
		mImages = new ImageView[mImageIds.length];
	}

	public void release() {
		if (originalImage != null && !originalImage.isRecycled()) {
			originalImage.recycle();
		}
		if (!reflectionImage.isRecycled()) {
			reflectionImage.recycle();
		}
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public boolean createReflectedImages() {
		int index = 0;
		for (int i = 0; i < mStyleIconPaths.size(); i++) {
			setOriginalImage(mStyleIconPaths.get(i));// 设置原图
			if (originalImage == null) {
				// 图标打不开时该位置留一块同样大小的空白，位置仍与样式列表一一对应
				ImageView blank = new ImageView(mContext);
				blank.setLayoutParams(new Gallery.LayoutParams(EternalApp.screenWidth - 100, EternalApp.screenHeight / 2 + 100));
				mImages[index++] = blank;
				continue;
			}
			// The original image's width and height
			int width = originalImage.getWidth();
			int height = originalImage.getHeight();
			// This will not scale but will flip on the Y axis
			matrix = new Matrix();
			matrix.preScale(1, -1);
			// =================
			// Create a Bitmap with the flip matrix applied to it.
			// We only want the bottom half of the image.
			// =================
			reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height / 2, matrix, false);
			if (map.size() != mStyleIconPaths.size()) {
				// Output height is the original plus half, e.g. 300 + 150 = 450.
				bitmapWithReflection = Bitmap.createBitmap(width, (height / 2) + height, Bitmap.Config.ARGB_8888);// 创建原图加一半倒影高度的位图
				map.put(i, bitmapWithReflection);
			} else {
				bitmapWithReflection = map.get(i);
			}
			Canvas canvas = new Canvas(bitmapWithReflection);
			canvas.drawBitmap(originalImage, 0, 0, null);
			Paint deafalutPaint = new Paint();
			deafalutPaint.setAntiAlias(true);
			// The reflection starts 4 px below the original, leaving a small gap.
			canvas.drawBitmap(reflectionImage, 0, height + 4, null);// 画出倒影图片
			Paint paint = new Paint();
			paint.setAntiAlias(false);

			// Create a Shader that goes from semitransparent to fully
			// transparent.
			LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, bitmapWithReflection.getHeight() + 4, 0x70ffffff,
					0x00ffffff, Shader.TileMode.MIRROR);
			// The gradient runs from alpha 0x70 to fully transparent across the reflection area.
			paint.setShader(shader);
			// Set the Transfer mode to be porter duff and destination in
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// Draw a rectangle using the paint with our linear gradient
			canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 4, paint);
			ImageView imageView = new ImageView(mContext);
			imageView.setImageBitmap(bitmapWithReflection);
			// Each item is sized from the screen: 100 px narrower than the screen and 100 px
			// taller than half its height.
			imageView.setLayoutParams(new Gallery.LayoutParams(EternalApp.screenWidth - 100, EternalApp.screenHeight / 2 + 100));
			mImages[index++] = imageView;
		}
		return true;
	}

	private void setOriginalImage(String path) {
		// Paths containing "ETMemory/style" are read from the file system; all others are read
		// from assets. An open failure is only logged and leaves originalImage null.
		originalImage = null;
		if (path.contains("ETMemory/style")) {
			try {
				InputStream in = new FileInputStream(path);
				try {
					originalImage = BitmapFactory.decodeStream(in);
				} finally {
					closeQuietly(in);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			try {
				InputStream in = mContext.getAssets().open(path);
				try {
					originalImage = BitmapFactory.decodeStream(in);
				} finally {
					closeQuietly(in);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Resources getResources() {
		return null;
	}

	public int getCount() {
		return mStyleIconPaths.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// createReflectedImages must have run first; until then each slot is null.
		return mImages[position];
	}

	/**
	 * Returns the scale of the child based on its distance to the center of its
	 * parent
	 * 
	 * @param offset
	 *            [faraway from center positive] [near to center 0]
	 */
	public float getScale(boolean focused, int offset) {
		// Halves the scale with each step from the centre: offset 0 gives 1, ±1 gives 0.5, ±2
		// gives 0.25.
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

	public static class ViewHolder {
		public ImageView image;
	}
}
