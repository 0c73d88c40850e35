/*
 * Keeps the live download tasks in four static maps keyed by id string: videos, music, styles and
 * DownloadTaskUtil objects. Adding a task first stops any task already under that key. Each stop
 * method can flag a cancel, then clears the task's running flag through onCancelled and removes
 * the entry, so a stopped task no longer counts. A DownloadTask removes itself from the map for
 * its kind when it finishes, and it stops DownloadService once getAllDownloadTaskSize reaches
 * zero.
 */
package com.lorranix.ui.upload;

import com.lorranix.util.AppLog;

import java.util.HashMap;
import java.util.Map;

public class DownloadTaskQueue {

	/**
	 * Video tasks; a DownloadTask of kind 0 removes itself from here when it finishes.
	 */
	public static Map<String, DownloadTask> downloadTaskMap = new HashMap<String, DownloadTask>();
	public static Map<String, DownloadTask> downloadMusicTaskMap = new HashMap<String, DownloadTask>();
	/**
	 * Entries here count toward getAllDownloadTaskSize, so any entry keeps DownloadTask from
	 * stopping DownloadService.
	 */
	public static Map<String, DownloadTaskUtil> downloadTaskUtilMap = new HashMap<String, DownloadTaskUtil>();
	public static Map<String, DownloadTask> downloadTaskStyleMap = new HashMap<String, DownloadTask>();

	public static void addDownloadTaskUtil(String id, DownloadTaskUtil task) {
		downloadTaskUtilMap.put(id, task);
	}

	public static void romoveDownloadTaskUtil(String id) {
		if (downloadTaskUtilMap.get(id) != null) {
			downloadTaskUtilMap.remove(id);
		}

	}

	public static DownloadTaskUtil getDownloadTaskUtil(String id) {
		return downloadTaskUtilMap.get(id);
	}

	public static int getDownloadTaskUtilSize() {
		return downloadTaskUtilMap.size();
	}

	/**
	 * Cancels or pauses the utility under videoId through its own methods but leaves it in the
	 * map; an unknown id only logs.
	 */
	public static void stopDownloadTaskUtil(String videoId, boolean isCancel) {
			if (downloadTaskUtilMap.size() >= 1) {
				DownloadTaskUtil downloadTaskUtil = downloadTaskUtilMap.get(videoId);
				if (downloadTaskUtil == null) {
					AppLog.d("dingding", "task == null  videoId:" + videoId);
					return;
				} else {
					AppLog.d("dingding", "isCancel =111= true videoId:" + videoId);
					if (isCancel) {
						downloadTaskUtil.cancelDownload();
					} else {
						downloadTaskUtil.pauseDownload();
					}
				}

			}
	}

	/**
	 * When the key is already taken, the previous task is cancelled before the new one replaces
	 * it.
	 */
	public static void addDownloadTask(final String id, final DownloadTask task) {
		if (downloadTaskMap.get(id) != null) {
			stopDownloadTak(id, true);
		}
		downloadTaskMap.put(id, task);
	}

	/**
	 * isCancel true flags a cancel before stopping, so the task deletes its file; false only
	 * pauses it. Unknown ids are ignored.
	 */
	public static void stopDownloadTak(String id, boolean isCancel) {
		if (downloadTaskMap.size() >= 1) {
			DownloadTask task = downloadTaskMap.get(id);
			if (task != null) {
				if (isCancel) {
					task.onCancel();
				}
				task.onCancelled();
				downloadTaskMap.remove(id);
			}
		}
	}

	public static int getDownloadTaskSize() {
		return downloadTaskMap.size();
	}

	/**
	 * Removes the entry without stopping the task; DownloadTask calls this once it has finished.
	 */
	public static void removeDownloadTask(String videoId) {
		downloadTaskMap.remove(videoId);
	}

	public static DownloadTask getDownloadTask(String videoId) {
		return downloadTaskMap.get(videoId);
	}

	public static int getDownloadStyleTaskSize() {
		return downloadTaskStyleMap.size();
	}
	public static void removeDownloadStyleTask(String videoId) {
		downloadTaskStyleMap.remove(videoId);
	}

	/**
	 * The null test passes while the map is set, so stopDownloadStyleTak runs on every add and
	 * cancels any task under the id.
	 */
	public static void addDownloadStyleTask(final String id, final DownloadTask task) {
		if (downloadTaskStyleMap != null) {
			stopDownloadStyleTak(id, true);
		}
		downloadTaskStyleMap.put(id, task);
	}

	public static void stopDownloadStyleTak(String id, boolean isCancel) {
		AppLog.d("dingding", "downloadTaskStyleMap.size()===" + downloadTaskStyleMap.size());
		if (downloadTaskStyleMap.size() >= 1) {
			DownloadTask task = downloadTaskStyleMap.get(id);
			if (task == null) {
				AppLog.d("dingding", "task===null");
				return;
			} else {
				AppLog.d("dingding", "task=!!!!==null");
				if (isCancel) {
					task.onCancel();
				}
				task.onCancelled();
				downloadTaskStyleMap.remove(id);
			}
		}
	}

	public static DownloadTask getMusicDownloadTask(String videoId) {
		return downloadMusicTaskMap.get(videoId);
	}

	public static int getMusicDownloadTaskSize() {
		return downloadMusicTaskMap.size();
	}

	public static void removeMusicDownloadTask(String videoId) {
		downloadMusicTaskMap.remove(videoId);
	}

	public static void addMusicDownloadTask(final String id, final DownloadTask task) {
		if (downloadMusicTaskMap.get(id) != null) {
			stopMusicDownloadTak(id, true);
		}
		downloadMusicTaskMap.put(id, task);
	}

	public static void stopMusicDownloadTak(String id, boolean isCancel) {
		if (downloadMusicTaskMap.size() >= 1) {
			DownloadTask task = downloadMusicTaskMap.get(id);
			if (task != null) {
				if (isCancel) {
					task.onCancel();
				}
				task.onCancelled();
				downloadMusicTaskMap.remove(id);
			}
		}
	}

	public static DownloadTask getDownloadMusicTask(String videoId) {
		return downloadMusicTaskMap.get(videoId);
	}

	/**
	 * Checks only the video map, not the music, style or utility entries.
	 */
	public static boolean isDownloadHasTask(String videoId) {
		if (downloadTaskMap.get(videoId) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sum of all four maps; DownloadTask stops DownloadService when this is zero.
	 */
	public static int getAllDownloadTaskSize() {
		return downloadTaskMap.size() + downloadMusicTaskMap.size() + downloadTaskUtilMap.size()
				+ downloadTaskStyleMap.size();
	}

}
