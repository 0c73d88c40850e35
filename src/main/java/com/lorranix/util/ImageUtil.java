/*
 * Loads, scales and saves bitmaps from file paths or content Uris. For Uri images, getOptions
 * reads only the bounds. getBitmapByUri turns those bounds and a screen size into an inSampleSize
 * through computeSampleSize and computeInitialSampleSize. It then passes the same Options object
 * to safeDecodeByUri, which lowers the resolution again after each OutOfMemoryError. Options
 * objects passed in are changed in place along this path. Bitmaps go out as PNG through
 * saveBitmapToFile or as timestamped JPEG files through getRotation.
 */
package com.lorranix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
	private static final int UNCONSTRAINED = -1;

	/**
	 * Null-safe close whose failure is printed rather than thrown, so it cannot replace the result
	 * or exception of the surrounding try.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据URI直接获得图片
	 * 
	 * @throws FileNotFoundException
	 */
	public static Bitmap getImageFromUri(Context ctx, Uri uri)
			throws FileNotFoundException {
		// A missing target throws FileNotFoundException to the caller; the stream is closed even
		// if decoding throws, and undecodable data gives null.
		InputStream in = ctx.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			closeQuietly(in);
		}
	}

	public static Bitmap decodeFile(String filePath) {
		return decodeFile(filePath, new BitmapFactory.Options());
	}

	public static void saveBitmapToFile(Bitmap bitmap, String _file, String _imageName) throws IOException {
		BufferedOutputStream os = null;
		try {
			// The path is plain concatenation, so _file needs its trailing separator;
			// createNewFile does not create missing parent directories and then throws
			// IOException, which propagates.
			File file = new File(_file + _imageName);
			// File文件不存在就创建
			if (!file.exists()) {  
				file.createNewFile();  
			}  
			os = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A missing path or a directory gives null without any read; otherwise the whole file is read
	 * into memory and decoded with the caller's opt, which is changed in place.
	 */
	public static Bitmap decodeFile(String filePath, BitmapFactory.Options opt) {
		opt.inPurgeable = true;
		Bitmap bm = null;
		File f = new File(filePath);
		if (f.exists() && f.isFile()) {
			byte[] data = getBytesFromFile(f);
			bm = data == null ? null : BitmapFactory.decodeByteArray(data, 0, (int) f.length(), opt);
			if (bm == null) {
				try {
					// The exception is thrown and caught only to print a stack trace; the fallback
					// BitmapFactory.decodeFile uses the same options and its result, possibly
					// null, is returned.
					throw new Exception("安全的bitmap解析方法执行失败，将由系统方法重新解析");
				} catch (Exception e) {
					e.printStackTrace();
					// 安全的bitmap解析方法执行失败，采用系统提供的方法
					bm = BitmapFactory.decodeFile(filePath, opt);
				}
			}
		} else
			bm = null;
		return bm;
	}

	/**
	 * Copies f in 4096-byte chunks; any IOException is printed and null is returned, which
	 * decodeFile treats as a failed decode.
	 */
	private static byte[] getBytesFromFile(File f) {
		byte[] ret = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				out.write(b, 0, n);
			in.close();
			out.close();
			ret = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}
		return ret;
	}

	/**
	 * 只解析图片边界，返回含有图片宽高信息的Options
	 */
	public static BitmapFactory.Options getOptions(Uri imageUri,
			Context context) {

		// Because inJustDecodeBounds is set, only the bounds fields are filled and no pixels are
		// allocated; if the Uri cannot be opened the options come back without bounds.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(imageUri);
			BitmapFactory.decodeStream(in, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}
		return options;
	}

	/**
	 * 根据屏幕尺寸和图片文件大小计算缩放比例后解析图片
	 * 
	 * @throws FileNotFoundException
	 */
	public static Bitmap getBitmapByUri(Uri imageUri,
			BitmapFactory.Options options, int screenWidth,
			int screenHeight, Context ctx) throws FileNotFoundException {
		// 根据Options中的图片宽高信息计算缩放比例
		if (options != null) {
			// The larger screen side becomes minSideLength and the screen area maxNumOfPixels.
			// Example: a 4000x3000 image on a 1080x1920 screen gives sampleSize 4, which becomes 8
			// if the file is over 2 MB, 4 if smaller, and 6 if no file is found.
			Rect regionRect = getScreenRegion(screenWidth, screenHeight);
			int width = regionRect.width();
			int height = regionRect.height();
			// 宽高取大者，计算缩放比例
			int maxNumOfPixels = width > height ? width : height;
			int sampleSize = computeSampleSize(options, maxNumOfPixels, width
					* height);
			// 通过imageUri得到imageFile，根据是否存在以及大小调整缩放比例
			AppLog.d("CCC", "uri.getPath() = " + imageUri.getPath());
			// The Uri path is treated as a file path; when no file exists there, as with content
			// Uris whose path is not a real file, the else branch adds 1 or 2 instead.
			File imageFile = new File(imageUri.getPath());
			if (imageFile.exists()) {
				if (imageFile.length() > 2 * 1024 * 1024) {
					options.inSampleSize = sampleSize + 4;
					AppLog.d("CCC", "图片大于2M");
				} else {
					options.inSampleSize = sampleSize;
					AppLog.d("CCC", "图片小于2M");
				}
			} else {
				if (1 == sampleSize) {
					options.inSampleSize = sampleSize + 1;
				} else {
					options.inSampleSize = sampleSize + 2;
				}
				AppLog.d("CCC", "图片根据uri找不到");
			}
			AppLog.d("CCC", "最终的缩放比例 = " + options.inSampleSize);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		Bitmap bitmap = null;
		// 解析Bitmap，内存溢出时加倍缩放比例重试
		try {
			bitmap = safeDecodeByUri(imageUri, options, ctx);
		} catch (OutOfMemoryError err) {
			options.inSampleSize *= 2;
			AppLog.d("CCC",
					"图片预览 OOM options.inSampleSize = " + options.inSampleSize);
			bitmap = safeDecodeByUri(imageUri, options, ctx);
		}
		return bitmap;
	}

	/**
	 * 防止内存溢出，返回压缩后Bitmap
	 */
	public static Bitmap safeDecodeByUri(Uri imageUri,
			BitmapFactory.Options options, Context ctx) {
		// Each OutOfMemoryError doubles inSampleSize on the shared options and retries with a
		// fresh stream, so 4 becomes 8, then 16; each failed attempt's stream is closed only after
		// its retry returns. An unopenable Uri gives null.
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			// 用BufferedInputStream包装输入流后解析
			in = new BufferedInputStream(ctx.getContentResolver()
							.openInputStream(imageUri), 16384);
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} catch (OutOfMemoryError err) {
			options.inSampleSize *= 2;
			AppLog.d("CCC",
					"图片预览再次内存溢出 OOM options.inSampleSize = "
							+ options.inSampleSize);
			return safeDecodeByUri(imageUri, options, ctx);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}
		return bitmap;
	}

	public static Rect getScreenRegion(int widthPixels, int heightPixels) {
		return new Rect(0, 0, widthPixels, heightPixels);
	}

	/**
	 * Rounds the estimate up to a power of two when it is at most 8, and up to a multiple of 8
	 * above that: 3 gives 4, 5 gives 8, 9 and 16 both give 16.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * lowerBound is the smallest factor keeping the image within maxNumOfPixels; upperBound is the
	 * largest keeping both sides at least minSideLength. When they conflict the pixel limit wins.
	 * Bounds of zero return 0, which computeSampleSize rounds to 1.
	 */
	public static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 : (int) Math
				.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == UNCONSTRAINED) ? 128 : (int) Math
				.min(Math.floor(w / minSideLength),
						Math.floor(h / minSideLength));
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == UNCONSTRAINED)
				&& (minSideLength == UNCONSTRAINED)) {
			return 1;
		} else if (minSideLength == UNCONSTRAINED) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Writes bit as a full-quality JPEG named by the current millisecond time in the save
	 * directory, creating that directory if needed; the path is returned even when writing failed,
	 * since errors are only printed.
	 */
	public static String getRotation(String photoPath, Bitmap bit) {
		String filePath = "";
		File bmpFile = new File(FileManager.getSaveFilePath());
		if (!bmpFile.exists())
			bmpFile.mkdirs();

		filePath = FileManager.getSaveFilePath()
				+ String.valueOf(System.currentTimeMillis()) + ".jpg";
		AppLog.d("dingdong", "filePath====" + filePath);
		FileOutputStream out = null;
		try {
			try {
				out = new FileOutputStream(filePath);
				bit.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return filePath;
	}
}
