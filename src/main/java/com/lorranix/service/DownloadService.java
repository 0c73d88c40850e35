/*
 * Queues and starts one media download per start command. onStartCommand copies the intent extras
 * into fields, then task() builds a DownloadTask, files it in the queue that matches kind, brings
 * the matching activity to the front and starts it. Fields are overwritten on every start, so each
 * command describes a single download.
 */
package com.lorranix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorranix.ui.more.NewBackgroundMusicActiviy;
import com.lorranix.ui.upload.DownloadFragment;
import com.lorranix.ui.upload.DownloadTask;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.ui.video.NewVideoListActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.Tool;

public class DownloadService extends Service
{
	
	/**
	 * Set to this in onStartCommand before task() runs; task() passes it to the DownloadTask, so
	 * calling task() earlier would hand over null.
	 */
	private DownloadService service;
	private String videoId="";
	private String mPath="";
	private String mUrl="";
	private String mPosition="";
	private String mId="";
	/**
	 * Starts at -1, which matches no branch in task(); a download with an unmatched kind still
	 * executes but is placed in no queue.
	 */
	private int kind=-1;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	public void task()
	{
		// The task is added to the queue under videoId before execute, so the queue size logged
		// below already counts it.
		DownloadTask download=new DownloadTask(service);
		if(1==kind)//音乐的下载
		{
			DownloadTaskQueue.addMusicDownloadTask(videoId, download);
			if(NewBackgroundMusicActiviy.getInstance()!=null)
			{
				NewBackgroundMusicActiviy.getInstance().setTop();//通知音乐调到前台下载
			}
		}else if(0==kind)//视频的下载
		{
			DownloadTaskQueue.addDownloadTask(videoId, download);
			if(NewVideoListActivity.getInstance()!=null)
				NewVideoListActivity.getInstance().setTopUpDown();
		}else if(2==kind)//风格
		{
			DownloadTaskQueue.addDownloadStyleTask(videoId, download);
		}
		
		AppLog.d("dingding", "videoId       =====" + videoId+"mId      ===="+mId+"DownloadTaskQueue.getAllDownloadTaskSize=="+DownloadTaskQueue.getAllDownloadTaskSize());
		// The four arguments go in the order url, position, path, id.
		download.execute(mUrl,mPosition,mPath,mId);
		// The small progress dialog is closed only while a DownloadFragment instance exists.
		if(DownloadFragment.getInstance()!=null)
			Tool.closeSMallProgressDialog();
		
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		service=this;
		// A null intent carries no download data, so the service stops itself instead of running a
		// task.
		if(intent==null)
		{
			this.stopSelf();
		}else
		{
			kind=intent.getExtras().getInt("kind");
			videoId=intent.getExtras().getString("videoId");
			mPosition=intent.getExtras().getString("mPosition");
			mPath=intent.getExtras().getString("mPath");
			mUrl=intent.getExtras().getString("mUrl");
			mId=intent.getExtras().getString("mId");
			AppLog.d("dingding", "Service    videoId=="+videoId+"mPosition==="+mPosition+"mPath======"+mPath+"mUrl===="+mUrl+"mId===="+mId+"kind==="+kind);
			task();
		}
		super.onStartCommand(intent, flags, startId);
		// START_NOT_STICKY means Android does not recreate the service with a null intent after
		// killing it.
		return Service.START_NOT_STICKY;
	}
	
	
	
}
