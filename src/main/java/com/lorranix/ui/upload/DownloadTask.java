/*
 * Downloads one file for a database record on a background thread and writes it into a
 * RandomAccessFile, resuming from a byte offset with an HTTP Range request. It then records the
 * outcome on the record and updates whichever screens are open. doInBackground returns null on
 * success, pause or cancel, and one of three error strings otherwise. onPostExecute removes the
 * task from the DownloadTaskQueue map that matches the record's kind, stops DownloadService once
 * every queue map is empty, and unzips the archive on a separate thread for kind 2. Pausing and
 * cancelling work through the running and isCancel flags, which the queue sets and the read loop
 * checks between buffers.
 */
package com.lorranix.ui.upload;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.lorranix.Constant;
import com.lorranix.db.bean.HomeStyleDownload;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.HomeStyleDownloadService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.service.DownloadService;
import com.lorranix.ui.OffLineLoadOtherFailureActivity;
import com.lorranix.ui.more.HomeStyleSelectActivity;
import com.lorranix.ui.more.NewBackgroundMusicActiviy;
import com.lorranix.ui.video.NewVideoListActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileHelper;
import com.lorranix.util.ScreenManager;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.util.ZipUtils;
import com.lorranix.view.CenterLimitDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.zip.ZipException;

public class DownloadTask extends AsyncTask<String, Integer, String> {

	private Context context;
	private VideoBean bean;
	public String filePath;
	private int id;
	private int listPosition = -1;
	/**
	 * Size of the failure screen's bean list when its row position was last looked up;
	 * onProgressUpdate repeats the lookup only when this size changes.
	 */
	private int oldSize = 0;
	/**
	 * Total bytes held in the file so far, starting at the resume offset; it is published as
	 * progress and saved as the pause position.
	 */
	public int count = 0;
	/**
	 * Result strings compared in onPostExecute; any other result, including null, counts as
	 * success unless the task was paused.
	 */
	private String ERROR = "error";
	private String FILE_ERROR = "fileerror";
	private String SERVER_ERROR="servererror";
	/**
	 * 0 before doInBackground finds the record, 1 while downloading, 2 once onPostExecute has run;
	 * read through getRunStatus.
	 */
	private int runStatus = 0;
	/**
	 * Cleared by onCancelled to pause; volatile so the read loop on the worker thread sees a
	 * change made from another thread.
	 */
	private volatile boolean running = true;
	/**
	 * Set by onCancel; on exit the file at the record's path is deleted instead of being kept for
	 * resuming.
	 */
	public boolean isCancel = false;
	private String errormessage;

	public DownloadTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		AppLog.d("video", "正在下载视频");
		String path = params[0];
		int startOffset = Integer.parseInt(params[1]);
		filePath = params[2];
		id = Integer.parseInt(params[3]);
		count = startOffset;
		bean = VideoService.getVideoBeanById(context, id);
		// No record for the id: nothing is downloaded and onPostExecute returns at once.
		if(bean==null){
			return null;
		}
		runStatus = 1;
		// status 2: downloading
		if (2 != bean.getStatus()) {
			bean.setStatus(2);
			VideoService.updateVideo(context, bean);
		}
		boolean completed = false;
		try {
			URL url = new URL(Tool.getJointUrl(path));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20 * 1000);
			// The Range start and the seek below use the same offset, so resumed bytes land right
			// after the ones already saved, unless the server sends the whole body.
			conn.setRequestProperty("Range", "bytes=" + startOffset + "-");
			int code = conn.getResponseCode();
			AppLog.d("long", "status ===" + code);
			// Any 2xx reply is accepted, so both 200 and 206 reach the write loop; other codes end
			// with SERVER_ERROR and the server's message.
			if (code >= 200 && code < 300) {
				InputStream inStream = conn.getInputStream();
				RandomAccessFile threadfile = null;
				try {
					byte[] buffer = new byte[1024 * 100];
					int offset = 0;
					File saveFile = new File(filePath);

					threadfile = new RandomAccessFile(saveFile, "rw");

					if (startOffset > 0 && code != HttpURLConnection.HTTP_PARTIAL) {
						// The server sent the whole body, so it is written from the start.
						startOffset = 0;
						count = 0;
					}
					// Example: resuming at 5000 with a 206 reply seeks to 5000 and count continues
					// from 5000; with a 200 reply the file is rewritten from byte 0 and count
					// restarts at 0.
					threadfile.seek(startOffset);
					Integer[] progress = new Integer[2];
					// The flags are tested before each read, so a pause or cancel takes effect
					// only after the current buffer of up to 100 KB is written.
					while (!isCancel && running && ((offset = inStream.read(buffer)) != -1)) {
						threadfile.write(buffer, 0, offset);
						count += offset;
						progress[0] = id;
						progress[1] = count;
						publishProgress(progress);
					}
					// This is also set when the loop stopped on a flag, which is why the finally
					// block checks cancel and pause before completed.
					completed = true;
				} finally {
					if (threadfile != null) {
						threadfile.close();
					}
					inStream.close();
					conn.disconnect();
				}
			} else {
				conn.disconnect();
				String header = conn.getHeaderField("errormessage");
				// The errormessage header is URL-decoded as UTF-8; without that header, the HTTP
				// reason phrase is used.
				errormessage = header != null ? URLDecoder.decode(header, "utf8") : conn.getResponseMessage();
				AppLog.d("long", "errormessage ===" + errormessage);
				return SERVER_ERROR;
			}
		} catch (FileNotFoundException er) {
			er.printStackTrace();
			return FILE_ERROR;
		} catch (Exception e) {
			// Unselects this record's row in the download list when that screen exists.
			if (DownloadFragment.getInstance() != null) {
				DownloadFragment.getInstance().mAdapter.selected.set(DownloadFragment.getInstance().mAdapter
						.getPosition(id), false);
			}
			e.printStackTrace();
			return ERROR;
		} finally {
			// Cancel: deletes the file at the record's path, stores status 5, type 2 and not
			// local, and keeps the byte count as the pause position when it is above zero.
			if (isCancel) {
				FileHelper.deleteFile(bean.getPath());
				bean.setStatus(5);
				bean.setType(2);
				bean.setIsLocal(0);
				if (count > 0) {
					bean.setPausePosition(count);
				}
				VideoService.updateVideo(context, bean);
				return null;
			} else {
				// Pause stores status 0 and type 1 and only moves the position forward: with 8000
				// saved and count at 6000, the saved 8000 stays.
				if (!running) {
					bean.setStatus(0);
					bean.setType(1);
					AppLog.d("dingding", "position   pause===" + count);
					if (count > bean.getPausePosition()) {
						bean.setPosition(count);
						bean.setPausePosition(count);
					}
					VideoService.updateVideo(context, bean);
					return null;
				} else if (completed) {
					bean.setType(2);
					bean.setIsLocal(1);
					bean.setStatus(4);
					VideoService.updateVideo(context, bean);
					AppLog.d("dingding", "position   下载完成===" + count);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		runStatus = 2;
		if (bean == null) {
			return;
		}
		// The record's kind picks which queue map held this task and which list screen to refresh.
		if (bean.getKind() == 0) {
			DownloadTaskQueue.removeDownloadTask(bean.getVideoId());
			if (NewVideoListActivity.getInstance() != null) {
				NewVideoListActivity.getInstance().setTopUpDown();
				NewVideoListActivity.getInstance().mAdapter.notifyDataSetChanged();
			}
		} else if (bean.getKind() == 1) {
			DownloadTaskQueue.removeMusicDownloadTask(bean.getVideoId());
			if (NewBackgroundMusicActiviy.getInstance() != null) {
				NewBackgroundMusicActiviy.getInstance().setTop();
				NewBackgroundMusicActiviy.getInstance().musicListAdapter.notifyDataSetChanged();
			}
		} else if (bean.getKind() == 2) {
			DownloadTaskQueue.removeDownloadStyleTask(bean.getVideoId());
		}
		// The count sums all four queue maps, so the service keeps running while any task or
		// utility is still registered.
		if (DownloadTaskQueue.getAllDownloadTaskSize() == 0) {
			AppLog.d("dingding", "停止下载服务！");
			Intent intent = new Intent(context, DownloadService.class);
			context.stopService(intent);
		}
		// A cancel also clears running, because the queue calls onCancelled after onCancel, so
		// both pause and cancel end here.
		if (!running) {
			if (DownloadFragment.getInstance() != null && DownloadFragment.getInstance().mAdapter != null) {
				int position = DownloadFragment.getInstance().mAdapter.getPosition(id);
				if (position != -1) {
					DownloadFragment.getInstance().pauseDownload(position);
				}
			}
			Tool.closeSMallProgressDialog();
			return;
		}
		// A kind 2 download is a zip archive that is unpacked off the main thread.
		if (2 == bean.getKind()) {
			if (!ERROR.equals(result) && !FILE_ERROR.equals(result) && !SERVER_ERROR.equals(result)) {
				if (running) {
					new Thread() {
						@Override
						public void run() {
							// Example for videoId "7": HOME_STYLE_PATH/7.zip is unpacked into
							// HOME_STYLE_PATH/7, and the saved entry points at style7.png and
							// style7_android.html inside it.
							try {
								int styleId = Integer.parseInt(bean.getVideoId());
								// 要解压的文件
								File file = new File(Constant.HOME_STYLE_PATH + "/" + styleId + ".zip");
								AppLog.d("long", "要解压的文件：" + file.toString());
								ZipUtils.upZipFile(file, Constant.HOME_STYLE_PATH + "/" + styleId);
								// 创建download 数据
								String iconPath = Constant.HOME_STYLE_PATH + "/" + styleId + "/" + "style" + styleId
										+ ".png";
								String styleName = bean.getName();
								String styleIndex = Constant.HOME_STYLE_PATH + "/" + styleId + "/" + "style" + styleId
										+ "_android.html";
								HomeStyleDownload download = new HomeStyleDownload();
								download.setIconPath(iconPath);
								download.setStyleId(styleId);
								download.setStyleIndex(styleIndex);
								download.setStyleName(styleName);
								HomeStyleDownloadService.save(context, download);
								AppLog.d("long", "download.toString():" + download.toString());
								// 删除zip文件包
								if (file.exists()) {
									file.delete();
								}
							} catch (ZipException e) {
								e.printStackTrace();
								reportUnzipError();
								return;
							} catch (IOException e) {
								e.printStackTrace();
								reportUnzipError();
								return;
							}

							// The toast is posted to the main looper, so it can be shown from this
							// worker thread.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									ToastUtil.shortToast(context, "下载成功");
								}
							});
							// Sends the final byte count to the style screen on its UI thread,
							// because onProgressUpdate skips counts that have reached the full
							// size.
							if (HomeStyleSelectActivity.getActivity() != null) {
								HomeStyleSelectActivity.getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										HomeStyleSelectActivity.getActivity().onprogresschange(id, count);
									}
								});

							}
						}
					}.start();
				}

			} else {
				DownloadTaskQueue.removeDownloadStyleTask(bean.getVideoId());
			}
		}
		// Each error shows a message; a network error also tells the style screen that its
		// download failed.
		if (ERROR.equals(result)) {
			if (DownloadFragment.getInstance() != null && DownloadFragment.getInstance().mAdapter != null) {
				DownloadFragment.getInstance().mAdapter.notifyDataSetChanged();
			}
			if (HomeStyleSelectActivity.getActivity() != null) {
				HomeStyleSelectActivity.getActivity().onprogresserror(id);
			}
			ToastUtil.shortToast(context, "网络不给力");
		} else if (FILE_ERROR.equals(result)) {
			if (DownloadFragment.getInstance() != null && DownloadFragment.getInstance().mAdapter != null) {
				DownloadFragment.getInstance().mAdapter.notifyDataSetChanged();
			}
			ToastUtil.shortToast(context, "下载出现异常");
		} else if(SERVER_ERROR.equals(result)){
			CenterLimitDialog.showLimitDialog(ScreenManager.getActivityManager().currentActivity(),errormessage);	
		} else {
			if (DownloadFragment.getInstance() != null && DownloadFragment.getInstance().mAdapter != null) {
				int position = DownloadFragment.getInstance().mAdapter.getPosition(id);
				if (position != -1) {
					DownloadFragment.getInstance().notifyDataByPosition(bean, position);
				}
			} else if (OffLineLoadOtherFailureActivity.getInstance() != null) {
				int position =OffLineLoadOtherFailureActivity.getInstance().mAdapter.getPosition(id);
				if (position != -1) {
					OffLineLoadOtherFailureActivity.getInstance().notifyDataByPosition(position);
				}
			}
		}
	}

	/**
	 * Lets callers tell apart a task that has not started, one that is running and one that has
	 * finished.
	 */
	public int getRunStatus() {
		return runStatus;
	}

	/**
	 * Called from the unzip thread, so the toast and the screen callback are posted to the main
	 * looper.
	 */
	private void reportUnzipError() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.shortToast(context, "下载出现异常");
				if (HomeStyleSelectActivity.getActivity() != null) {
					HomeStyleSelectActivity.getActivity().onprogresserror(id);
				}
			}
		});
	}

	@Override
	protected void onCancelled() {
		running = false;
	}

	/**
	 * Marks a cancel; DownloadTaskQueue follows it with onCancelled, so running is cleared too.
	 */
	protected void onCancel() {
		isCancel = true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (!isCancelled()) {
			int sourceId = values[0];
			int downloadedSize = values[1];

			// Style progress is forwarded only while it is below the full size; the final count is
			// sent from the unzip thread after unpacking.
			if (2 == bean.getKind()) {
				if (downloadedSize < bean.getVideoSize()) {
					if (HomeStyleSelectActivity.getActivity() != null) {
						HomeStyleSelectActivity.getActivity().onprogresschange(sourceId, downloadedSize);
					}
				}
			}
			// The download list takes priority, and its row position is looked up on every update.
			if (DownloadFragment.getInstance() != null
					&& DownloadFragment.getInstance().mAdapter.progressList.size() != 0) {
				listPosition = DownloadFragment.getInstance().mAdapter.getPosition(sourceId);
				AppLog.d("ddk", "   position1===" + listPosition);
				DownloadFragment.getInstance().onProgressChange(listPosition, downloadedSize);
			} else if (OffLineLoadOtherFailureActivity.getInstance() != null
					&& OffLineLoadOtherFailureActivity.getInstance().mAdapter.progressList.size() != 0) {
				int size = OffLineLoadOtherFailureActivity.getInstance().beans.size();
				// The failure screen's position is cached and looked up again only when its bean
				// list changes size.
				if (oldSize != size) {
					listPosition = OffLineLoadOtherFailureActivity.getInstance().mAdapter.getPosition(sourceId);
					oldSize = size;
				}
				OffLineLoadOtherFailureActivity.getInstance().onProgressChange(listPosition, downloadedSize);
			}
		}
	}
}
