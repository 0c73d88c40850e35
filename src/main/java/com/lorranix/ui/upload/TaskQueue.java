/*
 * Keeps the running upload tasks in two static maps keyed by video id, one for general uploads and
 * one for music uploads, shared across the process. Adding keeps the first task for an id. Pausing
 * calls onCancelled and then removes the entry, while stopping removes the entry and then calls
 * onCancel. Plain removal drops the entry without touching the task.
 */
package com.lorranix.ui.upload;

import com.lorranix.util.AppLog;

import java.util.HashMap;
import java.util.Map;

public class TaskQueue {
	public static Map<String, UploadTask> uploadTaskMap = new HashMap<String, UploadTask>();// 上传任务
	public static Map<String, UploadMusicHttpTask> uploadMusicHttpTaskMap = new HashMap<String, UploadMusicHttpTask>();// 音乐上传任务

	public static void addUploadTask(String videoId, UploadTask task) {
		// A second task for an id that is already present is ignored, not swapped in.
		if (uploadTaskMap.get(videoId) == null) {
			uploadTaskMap.put(videoId, task);
		}
	}

	/**
	 * 暂停上传任务
	 */
	public static void pauseUploadTask(String videoId) {
		// The size check only skips the lookup on an empty map; an unknown id is logged and
		// ignored.
		if (uploadTaskMap.size() >= 1) {
			UploadTask task = uploadTaskMap.get(videoId);
			if (task == null) {
				AppLog.d("dingdong", "task == null");
				return;
			}
			task.onCancelled();
			uploadTaskMap.remove(videoId);
		}
	}

	/**
	 * 停止上传任务
	 */
	public static void stopUploadTask(String videoId) {
		AppLog.d("dingdong", "ViedeoId==" + videoId);
		if (uploadTaskMap.size() >= 1) {
			UploadTask task = uploadTaskMap.get(videoId);
			if (task != null) {
				uploadTaskMap.remove(videoId);
				task.onCancel();
			}
		}
	}

	/**
	 * 上传任务数量
	 */
	public static int getUploadTaskSize() {
		return uploadTaskMap.size();
	}

	/**
	 * 删除一个上传任务
	 */
	public static void removeUploadTask(String sourceId) {
		if (uploadTaskMap.get(sourceId) != null) {
			uploadTaskMap.remove(sourceId);
		}
		AppLog.d("dingdong", "删除一条uploadTask");
	}

	/**
	 * 添加音乐上传任务
	 */
	public static void addUploadMusicHttpTask(String videoId, UploadMusicHttpTask task) {
		if (uploadMusicHttpTaskMap.get(videoId) == null) {
			uploadMusicHttpTaskMap.put(videoId, task);
		}
	}

	/**
	 * 暂停音乐上传任务
	 */
	public static void pauseUploadMusicHttpTask(String videoId) {
		if (uploadMusicHttpTaskMap.size() >= 1) {
			UploadMusicHttpTask task = uploadMusicHttpTaskMap.get(videoId);
			if (task == null) {
				AppLog.d("dingdong", "task == null");
				return;
			}
			task.onCancelled();
			uploadMusicHttpTaskMap.remove(videoId);
		}
	}

	/**
	 * 停止音乐上传任务
	 */
	public static void stopUploadMusicHttpTask(String videoId) {
		if (uploadMusicHttpTaskMap.size() >= 1) {
			UploadMusicHttpTask task = uploadMusicHttpTaskMap.get(videoId);
			if (task != null) {
				uploadMusicHttpTaskMap.remove(videoId);
				task.onCancel();
			}
		}
	}

	/**
	 * 音乐上传任务数量
	 */
	public static int getUploadMusicHttpTaskSize() {
		return uploadMusicHttpTaskMap.size();
	}
	
	/**
	 * 所有上传任务数量
	 */
	public static int getAllUploadTaskSize(){
		// Sum of both maps; for example, two general uploads and one music upload give 3.
		return uploadTaskMap.size()+uploadMusicHttpTaskMap.size();
	}

	/**
	 * 删除音乐上传任务
	 */
	public static void removeUploadMusicHttpTask(String sourceId) {
		// HashMap.remove on an absent key does nothing, so no presence check is needed.
		uploadMusicHttpTaskMap.remove(sourceId);
	}
	

}
