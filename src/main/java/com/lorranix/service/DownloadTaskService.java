/*
 * Runs offline downloads through DownloadTaskUtil and reacts to their progress and completion.
 * onStartCommand stores the intent extras and calls task(), which queues the task under videoId,
 * starts it and attaches a listener. Progress goes to whichever offline-load screen is open,
 * chosen by whether the item's uid is the logged-in user's. On completion the record is marked
 * local and saved by kind. The service stops itself once the DownloadTaskUtil queue is empty, and
 * home-style zips are unpacked and recorded through UnHomeStyleZip.
 */
package com.lorranix.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.lorranix.Constant;
import com.lorranix.db.bean.HomeStyleDownload;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.HomeStyleDownloadService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.ui.OffLineLoadActivity;
import com.lorranix.ui.OffLineLoadOthersActivity;
import com.lorranix.ui.more.HomeStyleSelectActivity;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.ui.upload.DownloadTaskUtil;
import com.lorranix.ui.video.NewVideoListActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.SynchroUtil;
import com.lorranix.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DownloadTaskService extends Service
{
	
	/**
	 * Holds this instance so the anonymous listener and static helpers get a Context. It is
	 * assigned in onStartCommand before task() runs.
	 */
	private DownloadTaskService service;
	private String videoId="";
	private String mPath="";
	private String mUrl="";
	private String mPosition="";
	private String mId="";
	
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
		DownloadTaskUtil download=new DownloadTaskUtil(service);
		// The queue size checked in the completion callback depends on this entry, so every task
		// must be registered here to keep the stop checks correct.
		DownloadTaskQueue.addDownloadTaskUtil(videoId, download);//将下载任务添加到队列里
		download.execute(mUrl,mPosition,mPath,mId);
		// 设置正在加载时的监听
		AppLog.d("dingdong", "bean.getVideoId===" + videoId);
		download.setOnDownloadTaskListener(new DownloadTaskUtil.IOnDownloadTaskListener()
		{
			@Override
			public void onDownloadUpdate(final VideoBean bean, final int progressbar)
			{
				// Progress for the logged-in user's items goes to OffLineLoadActivity; anything
				// else goes to OffLineLoadOthersActivity.
				if (bean.getUid().equals(UserDaoService.getLoginUser(service).getUserId()))//如果该下载音频、视频的uid是登陆用户的uid；
				{
					if(OffLineLoadActivity.getInstance()!=null)//此时离线加载界面为打开状态
					{
						OffLineLoadActivity.getInstance().setProgressBar(bean, progressbar);
					}
					// Items of kind 2 also report progress to the home-style picker, keyed by the
					// bean's id rather than its videoId.
					if(2==bean.getKind()&&HomeStyleSelectActivity.getActivity()!=null)
					{
						//刚投首页风格打开的页面
						//进度加载情况
						HomeStyleSelectActivity.getActivity().onprogresschange(bean.getId(),progressbar);
					}
				}else
				{
					if(OffLineLoadOthersActivity.getInstance()!=null)//此时正在下载的音频、视频不是登陆用户的uid，而且他人离线加载界面是打开状态
					{
						OffLineLoadOthersActivity.getInstance().setProgressBar(bean, progressbar);
					}
				}
			}
			
			@Override
			public void onDownloadExecute(final VideoBean bean)//下载完成
			{
				//如果为视频下载
				if(bean.getKind()==0)
				{
					// The record becomes local with type 2. Category 1 is rewritten to 0 and is
					// saved before the remaining-items check, so this item no longer counts as a
					// server item.
					bean.setIsLocal(1);
					bean.setType(2);//代表视频下载完成
					if(bean.getCategory()==1)
					{
						bean.setCategory(0);// 代表云视频
					}
					
					VideoService.updateVideo(service, bean);
					SharePreferenceUtil sPreferenceUtil=new SharePreferenceUtil(service, "enternal_user_infos");
					AppLog.d("dingdong", "uid==="+bean.getUid());
					//查看是否将该用户的服务器数据全部下载完成
					if(getServerVideos(service,bean.getUid()).size()==0)
					{
						//判断是否是家园风格
						if(sPreferenceUtil.getHomeStyleId()==Constant.DefaultHomeStyleId)
						{
							if(DownloadTaskQueue.getDownloadTaskUtilSize()==0)//当全部完成所有下载的时候再关闭服务
							{
								Intent mIntent = new Intent(service, DownloadTaskService.class);
								service.stopService(mIntent);
								if(OffLineLoadOthersActivity.getInstance()!=null)
								{
									OffLineLoadOthersActivity.getInstance().download(bean.getUid());
									OffLineLoadOthersActivity.getInstance().setLoadFinished();
								}else if(OffLineLoadActivity.getInstance()!=null)
								{
									OffLineLoadActivity.getInstance().setLoadFinished();
								}
								
							}
						}else
						{
							if(DownloadTaskQueue.getDownloadTaskUtilSize()==0)//当全部完成所有下载的时候再关闭服务
							{
								Intent mIntent = new Intent(service, DownloadTaskService.class);
								service.stopService(mIntent);
								if(OffLineLoadOthersActivity.getInstance()!=null)
								{
									OffLineLoadOthersActivity.getInstance().download(bean.getUid());
									OffLineLoadOthersActivity.getInstance().setLoadFinished();
								}else if(OffLineLoadActivity.getInstance()!=null)
								{
									OffLineLoadActivity.getInstance().setLoadFinished();
								}
							}else
							{
								if(OffLineLoadActivity.getInstance()!=null)
								{
									OffLineLoadActivity.getInstance().setLoadFinished();
								}
							}
							
						}
						// Leaves early, so the completion logs below run only when server items
						// remain for this uid.
						return;
					}
					else
					{
						AppLog.d("dingdong", "视频离线加载完成！不走了！");
					}
					
					AppLog.d("ddk", "视频离线加载完成！");
				}else if(bean.getKind()==1)//音频视频
				{
					//设置音频下载完成以后 的标识
					bean.setIsLocal(1);
					// Unlike video, audio also gets status 4 before it is saved.
					bean.setStatus(4);
					bean.setType(2);//代表抓取下载完成
					if(bean.getCategory()==1)
					{
						bean.setCategory(0);// 代表云音频
					}
					
					VideoService.updateVideo(service, bean);
					//查看是否将该用户的服务器数据全部下载完成
					if(getServerVideos(service,bean.getUid()).size()==0)
					{
						if(OffLineLoadOthersActivity.getInstance()!=null)
						{
							OffLineLoadOthersActivity.getInstance().download(bean.getUid());
							OffLineLoadOthersActivity.getInstance().setLoadFinished();
							
						}else if(VideoService.getServerVideosDownload(service, UserDaoService.getLoginUser(service).getUserId()).size()==0
								&&OffLineLoadActivity.getInstance()!=null)
						{
							OffLineLoadActivity.getInstance().setLoadFinished();
						}
						// The stop check runs whichever screen was notified. It is nested, so the
						// service stays up while server items remain for this uid.
						if(DownloadTaskQueue.getDownloadTaskUtilSize()==0)//当全部完成所有下载的时候再关闭服务
						{
							Intent mIntent = new Intent(service, DownloadTaskService.class);
							service.stopService(mIntent);
						}
					}
					else
					{
						AppLog.d("dingdong", "音频离线加载完成！不走了！");
					}
					
					AppLog.d("dingdong", "音频离线加载完成！");
				}else if(bean.getKind()==4)//录音视频
				{
					//设置录音下载完成以后 的标识
					bean.setIsLocal(1);
					bean.setStatus(4);
					bean.setType(2);//代表抓取下载完成
					if(bean.getCategory()==1)
					{
						bean.setCategory(0);// 代表云录音
					}
					
					VideoService.updateVideo(service, bean);
					// Same completion flow as audio: save first, then notify the screens and stop
					// only when no server items remain.
					if(getServerVideos(service, bean.getUid()).size()==0)
					{
						if(OffLineLoadOthersActivity.getInstance()!=null)
						{
							OffLineLoadOthersActivity.getInstance().download(bean.getUid());
							OffLineLoadOthersActivity.getInstance().setLoadFinished();
							
						}else if(VideoService.getServerVideosDownload(service, UserDaoService.getLoginUser(service).getUserId()).size()==0
								&&OffLineLoadActivity.getInstance()!=null)
						{
							OffLineLoadActivity.getInstance().setLoadFinished();
						}
						
						if(DownloadTaskQueue.getDownloadTaskUtilSize()==0)//当全部完成所有下载的时候再关闭服务
						{
							Intent mIntent = new Intent(service, DownloadTaskService.class);
							service.stopService(mIntent);
						}
					}
					else
					{
						AppLog.d("dingdong", "录音离线加载完成！不走了！");
					}
					
					AppLog.d("dingdong", "录音离线加载完成！");
				}						
				else if(bean.getKind()==2)//家园风格
				{
					//设置家园风格下载完成以后 的标识
					bean.setIsLocal(1);
					if(bean.getCategory()==1)
					{
						bean.setCategory(0);
					}
					
					bean.setType(2);//代表抓取下载完成
					bean.setStatus(4);
					VideoService.updateVideo(service, bean);
					// The unzip gets an open activity as its Context when there is one, otherwise
					// the service and this class's own UnHomeStyleZip.
					if(OffLineLoadOthersActivity.getInstance()!=null)
					{
						SynchroUtil.UnHomeStyleZip(OffLineLoadOthersActivity.getInstance(), bean);
					}else if(OffLineLoadActivity.getInstance()!=null)
					{
						SynchroUtil.UnHomeStyleZip(OffLineLoadActivity.getInstance(), bean);
					}else
					{
						UnHomeStyleZip(service, bean);
					}
					// This check runs right after the unzip is handed off and does not wait for it
					// to finish.
					if(DownloadTaskQueue.getDownloadTaskUtilSize()==0)//当全部完成所有下载的时候再关闭服务
					{
						Intent mIntent = new Intent(service, DownloadTaskService.class);
						service.stopService(mIntent);
					}
					AppLog.d("dingdong", "家园风格离线加载完成！");
				}
				AppLog.d("dingding", "下载完成了！bean.getVideoId=="+bean.getVideoId());
			}
		});
		// The video list is told to refresh after the new task is queued and started.
		if(NewVideoListActivity.getInstance()!=null)//如果用户正在下载页面打开，则刷新页面
		{
			NewVideoListActivity.getInstance().setTopUpDown();
		}
			
		
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Must come before task(), which reads this field.
		service=this;
		// With no intent there is nothing to download, so the service stops itself.
		if(intent==null)
		{
			this.stopSelf();
		}else
		{
			videoId=intent.getExtras().getString("videoId");
			mPosition=intent.getExtras().getString("mPosition");
			mPath=intent.getExtras().getString("mPath");
			mUrl=intent.getExtras().getString("mUrl");
			mId=intent.getExtras().getString("mId");
			AppLog.d("dingding", "Service    videoId=="+videoId+"mPosition==="+mPosition+"mPath======"+mPath+"mUrl===="+mUrl+"    mId===="+mId);
			task();
		}
		// Android will not restart the service after killing it, so unfinished downloads are not
		// resumed here.
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * 解压并保存家园风格到数据库
	 */
	public static void UnHomeStyleZip(final Context context ,final VideoBean bean)
	{
		AppLog.d("long", "模板下载完成,开始解压");
		// Unzipping, the database save and the zip delete run on a new thread. IO and zip errors
		// are only printed, so callers get no failure signal.
		new Thread()
		{
			@Override
			public void run()
			{
				File zipFile = null;
				String styleIndex = null;
				try
				{
					// The style id is the numeric videoId minus 10000. For example, "10003" gives
					// 3 and the archive HOME_STYLE_PATH/3.zip.
					int styleId = Integer.parseInt(bean.getVideoId()) - 10000;
					zipFile = new File(Constant.HOME_STYLE_PATH + "/" + styleId + ".zip");
					AppLog.d("long", "要解压的文件：" + zipFile.toString());
					// Unpacks into a folder named after the style id, which the icon and index
					// paths below point into.
					ZipUtils.upZipFile(zipFile, Constant.HOME_STYLE_PATH + "/" + styleId);
					// With style id 3, the icon is 3/style3.png and the index is
					// 3/style3_android.html.
					String iconPath = Constant.HOME_STYLE_PATH + "/" + styleId + "/style" + styleId + ".png";
					String styleName = bean.getName();
					styleIndex = Constant.HOME_STYLE_PATH + "/" + styleId + "/style" + styleId + "_android.html";
					// 将信息保存到数据库
					HomeStyleDownload download = new HomeStyleDownload();
					download.setIconPath(iconPath);
					download.setStyleId(styleId);
					download.setStyleIndex(styleIndex);
					download.setStyleName(styleName);
					HomeStyleDownloadService.save(context, download);
					AppLog.d("long", "download.toString():" + download.toString());
					// The archive is deleted only after the save succeeds; if unzipping throws,
					// the zip stays on disk.
					if(zipFile.exists())
					{
						zipFile.delete();
					}
					
				}
				catch (ZipException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	
	/**
	 * 获取服务器上数据
	 */
	public List<VideoBean> getServerVideos(Context context,String uid)
	{
		// Joins the server records for kinds 0, 1, 2 and 4 in that order. Callers in this file use
		// only whether the result is empty.
		List<VideoBean> beans = new ArrayList<VideoBean>();
		
				List<VideoBean> videobeans = VideoService.getServerVideosByKind(context, 0, uid);
				List<VideoBean> musics = VideoService.getServerVideosByKind(context, 1, uid);
				List<VideoBean> homebeans = VideoService.getServerVideosByKind(context, 2, uid);
				List<VideoBean> voices = VideoService.getServerVideosByKind(context, 4, uid);
				
				beans.addAll(videobeans);
				beans.addAll(musics);
				beans.addAll(homebeans);
				beans.addAll(voices);
				
				return beans;
	}
	
}
