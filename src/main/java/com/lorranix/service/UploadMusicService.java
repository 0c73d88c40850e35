package com.lorranix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorranix.ui.upload.TaskQueue;
import com.lorranix.ui.upload.UploadMusicHttpTask;
import com.lorranix.util.AppLog;

/**
 * 音乐上传服务：每次启动开始一个UploadMusicHttpTask，任务以数据库id放入TaskQueue，
 * 队列空时由任务自己停止本服务。
 */
public class UploadMusicService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || intent.getExtras() == null) {
			stopSelf();
		} else {
			String id = intent.getExtras().getString("id");
			String path = intent.getExtras().getString("path");
			String position = intent.getExtras().getString("position");
			String displayName = intent.getExtras().getString("displayName");
			AppLog.d("dingdong", "UploadMusicService id==" + id + " position==" + position);
			if (TaskQueue.uploadMusicHttpTaskMap.get(id) == null) {
				UploadMusicHttpTask task = new UploadMusicHttpTask(this);
				TaskQueue.addUploadMusicHttpTask(id, task);
				task.execute(path, displayName, id, position);
			}
		}
		return START_NOT_STICKY;
	}
}
