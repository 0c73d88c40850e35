/*
 * Downloads a list of images into a per-user file cache one at a time and reports progress. Each
 * call to startDownload shuts down the previous worker, resets the shared static counters and
 * builds a new instance whose constructor queues one Downloader task per URL on a single-thread
 * executor. Each task downloads the file unless a decodable cached copy exists, then increments
 * the static progress and pushes it to an attached ProgressBar and listener. isComplete turns true
 * when all URLs are counted or stopDownload is called. A non-2xx response stops the whole batch
 * and shows the server's message on the offline screen.
 */
package com.lorranix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ProgressBar;

import com.lorranix.cache.AbstractFileCache;
import com.lorranix.cache.FileCache;
import com.lorranix.util.AppLog;
import com.lorranix.util.Tool;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadImagesService {
	interface DownLoadImagesListener {
		void onProgress(int totalProgress, int currentProgress);
	}

	/**
	 * Progress is static, so every caller sees the state of the most recent batch. Worker threads
	 * write it, and UI-side setters read it.
	 */
	private static int totalProgress;
	private static int currentProgress;
	private static ProgressBar progressBar;
	private static DownLoadImagesListener downloadListener;
	private List<String> urList = new ArrayList<String>();
	private static boolean isComplete = true;
	private AbstractFileCache fileCache;
	private static DownLoadImagesService service;
	private static String uid;

	private ExecutorService executorService;

	public ExecutorService getExecutorService() {
		return executorService;
	}

	private DownLoadImagesService(Context context, List<String> urlList,
			String uid) {
		DownLoadImagesService.uid = uid;
		urList = urlList;
		totalProgress = urlList.size();
		AppLog.d("long", "totalProgress:" + totalProgress);
		fileCache = new FileCache(context, uid);
		executorService = Executors.newFixedThreadPool(1);

		for (String url : urlList) {
			queuePhoto(url);

		}
		// shutdown still lets the queued tasks run but refuses new ones. shutdownNow in
		// startDownload or stopDownload drops what is still queued.
		executorService.shutdown();

	}

	public static void startDownload(Context context, List<String> urList,
			String uid) {
		if (service != null) {
			service.getExecutorService().shutdownNow();
		}
		// With an empty list no task runs, so isComplete stays false until stopDownload is called.
		isComplete = false;
		currentProgress = 0;
		service = new DownLoadImagesService(context, urList, uid);
	}

	public static void stopDownload() {
		if (service != null) {
			service.getExecutorService().shutdownNow();
		}
		isComplete = true;
	}

	public static boolean isComplete() {
		return isComplete;
	}

	public static void setProgeressBar(ProgressBar bar) {
		progressBar = bar;
		// The bar gets the current totals at once, so a bar attached mid-batch shows the right
		// position.
		progressBar.setMax(totalProgress);
		progressBar.setProgress(currentProgress);
	}

	public static void setDownloadListener(DownLoadImagesListener listener) {
		downloadListener = listener;
		// The listener is called at once with the current counts, before any further task
		// finishes.
		downloadListener.onProgress(totalProgress, currentProgress);
	}

	public static int getTotalProgress() {
		AppLog.d("long", "totalProgress:" + totalProgress);
		return totalProgress;
	}

	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(in, null, o);
			} finally {
				closeQuietly(in);
			}
			final int REQUIRED_SIZE = 100;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves the size until a further halving would take either side below 100. For
			// example, 800x600 halves to 400x300 (scale 2) and then 200x150 (scale 4), and stops
			// because 150/2 is below 100, so inSampleSize is 4.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			AppLog.d("CCC", "imageload o2.inSampleSize =" + o2.inSampleSize);

			in = new FileInputStream(f);
			try {
				b = BitmapFactory.decodeStream(in, null, o2);
			} finally {
				closeQuietly(in);
			}
		} catch (FileNotFoundException e) {
		}
		return b;
	}

	private void downloadImage(String url) {
		// 判断sd卡中的对应的文件是否存在
		AppLog.d("long", "开始判断或下载图片：" + url);
		File f = fileCache.getFile(url, uid);

		AppLog.d("long", "f:" + f);
		Bitmap b = null;
		// The cached file counts as present only if it decodes. An unreadable file is downloaded
		// again over the same path.
		if (f != null) {
			if (f.exists())
				b = decodeFile(f);
		}
		// 如果不存在，从服务器上下载
		if (b == null) {
			try {
				// from web
				URL imageUrl = new URL(Tool.getJointUrl(url));

				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);

				int status = conn.getResponseCode();

				AppLog.d("long", "status ===" + status);

				if ((status >= 200) && (status < 300)) {
					InputStream is = conn.getInputStream();
					try {
						OutputStream os = new FileOutputStream(f);
						try {
							CopyStream(is, os);
						} finally {
							os.close();
						}
						int length = conn.getContentLength();
						// A length of -1 means the size is unknown and skips this check. A size
						// mismatch, such as one left by CopyStream stopping early on an error,
						// deletes the partial file.
						if (length >= 0 && f.length() != length) {
							f.delete();
						}
					} finally {
						closeQuietly(is);
						conn.disconnect();
					}
				} else {
					// Cancels every remaining queued URL for this batch and marks it complete
					// before the error is shown.
					stopDownload();
					String header = conn.getHeaderField("errormessage");
					// The errormessage header is URL-decoded as UTF-8. Without that header, the
					// HTTP status message is used.
					final String errormessage = header != null ? URLDecoder.decode(header, "utf8")
							: conn.getResponseMessage();
					AppLog.d("long", "errormessage ===" + errormessage);
					if (OffLineLoadActivity.getInstance() != null) {
						OffLineLoadActivity.getInstance().runOnUiThread(
								new Runnable() {

									@Override
									public void run() {
										OffLineLoadActivity.getInstance()
												.showLimitDialog(errormessage);
									}
								});
					}

				}
			} catch (Exception ex) {
				Log.e("", "getBitmap catch Exception...\nmessage = "
						+ ex.getMessage());
			}
		}
	}

	// 写文件
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			while (true) {
				// Copies in 1024-byte chunks until the stream ends. Errors are logged and
				// swallowed, so the caller cannot tell a short copy from a full one.
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			Log.e("", "CopyStream catch Exception...");
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private void queuePhoto(String url) {
		Downloader downloadThread = new Downloader(url);
		executorService.submit(downloadThread);
	}

	class Downloader implements Runnable {
		private String url;

		Downloader(String url) {
			this.url = url;
		}

		@Override
		public void run() {

			downloadImage(url);
			// The count goes up even when the download failed, so progress counts attempts, not
			// successes. The bar and the listener are called on this worker thread.
			currentProgress++;
			AppLog.d("long", "downloadImage(url)方法调用完毕 currentProgress："
					+ currentProgress);
			if (progressBar != null) {
				progressBar.setProgress(currentProgress);
			}
			if (downloadListener != null) {
				downloadListener.onProgress(totalProgress, currentProgress);
			}

			if (totalProgress == currentProgress) {
				isComplete = true;
			}
		}
	}

}
