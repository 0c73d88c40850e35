package com.lorranix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorranix.ui.upload.TaskQueue;
import com.lorranix.ui.upload.UploadTask;
import com.lorranix.util.AppLog;

/**
 * 视频上传服务：每次启动开始一个上传任务（UploadTask），任务放入TaskQueue，
 * 队列空时由任务自己停止本服务。
 */
public class UploadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || intent.getExtras() == null) {
			stopSelf();
		} else {
			String position = intent.getExtras().getString("position");
			String videoId = intent.getExtras().getString("videoId");
			String uriStr = intent.getExtras().getString("uriStr");
			AppLog.d("dingdong", "UploadService videoId==" + videoId + " position==" + position);
			// 同一个视频已在队列中就不再开启
			if (TaskQueue.uploadTaskMap.get(videoId) == null) {
				UploadTask task = new UploadTask(this);
				TaskQueue.addUploadTask(videoId, task);
				task.execute(uriStr, position, videoId);
			}
		}
		return START_NOT_STICKY;
	}
}
