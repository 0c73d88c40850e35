/*
 * Shows the members linked to the logged-in user and downloads each one's data for offline use,
 * one member at a time, tracking each member on its own progress bar in the list. Members wait in
 * beanQueue, and only the head is worked on. getData asks the server for the head's data, and then
 * download(member) fetches its images and, once every image has arrived, its voice, music, video
 * and home-style files. Images and media share one bar, scaled as a fixed weight per image plus
 * the byte sizes of the media categories, which setProgressBar lays end to end. When a member
 * ends, its head entry is removed and setLoadFinished either starts the next head or offers to go
 * home. Pausing stops every download service, drops the member from the queue and moves on to the
 * next head.
 */
package com.lorranix.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.adapter.OffLineLoadOthersAdapter;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.HomeStyle;
import com.lorranix.db.bean.HomeStyleKind;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.HomeStyleDaoService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.service.DownloadTaskService;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.util.AppLog;
import com.lorranix.util.SynchroUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class OffLineLoadOthersActivity extends BaseActivity{
	
	private TextView mOffLineOthersInfo;
	private TextView mOffLineOthersDownloadNum;
	private TextView mOffLineOthersPauseAll;
	private TextView mOffLineOthersDownloadAll;
	private ListView mDownloadOthers;
	/**
	 * Set in initView and cleared in onDestroy; getInstance returns it, and the static
	 * showHomeDialog uses it to leave the screen.
	 */
	private static OffLineLoadOthersActivity activity;
	/**
	 * The media fields hold byte totals for the member now downloading, and setProgressBar uses
	 * them as offsets. photoSize holds a count of image URLs, not bytes. download(member) resets
	 * all five at the start of each member.
	 */
	public int photoSize = 0;
	public int videoSize = 0;
	public int musicSize = 0;
	public int homeSize = 0;
	public int voiceSize = 0;
	/**
	 * Progress units for one image, 51200, whatever the real file size is.
	 */
	private int ONE_IMAGE = 50 * 1024;
	/**
	 * Rows of the list and the adapter's data; showDialog removes a member from it and refreshes
	 * the count.
	 */
	private List<NewFamilyMember> beans = new ArrayList<NewFamilyMember>();
	public OffLineLoadOthersAdapter adapter;
	/**
	 * The head of the queue is the member being downloaded and the rest are waiting. Finishing or
	 * completing a member removes the head; pausing removes that member.
	 */
	public LinkedBlockingQueue<NewFamilyMember> beanQueue = new LinkedBlockingQueue<NewFamilyMember>();
	/**
	 * Image URLs for the current member; cleared and rebuilt in each download(member) call.
	 */
	final ArrayList<String> urls = new ArrayList<String>();
	/**
	 * While true, getData does nothing, so advancing the queue after a pause starts no new member
	 * until resume or download-all clears it.
	 */
	boolean isPause = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.off_line_others);
		init();
	}
	
	public void init() {
		initView();
		initEvent();
		initData();
	}
	
	public void initView() {
		activity = this;
		mOffLineOthersInfo = (TextView) findViewById(R.id.off_line_others_info);
		mOffLineOthersDownloadNum = (TextView) findViewById(R.id.off_line_others_download_num);
		mOffLineOthersPauseAll = (TextView) findViewById(R.id.off_line_others_pause_all);
		mOffLineOthersDownloadAll = (TextView) findViewById(R.id.off_line_others_download_all);
		mDownloadOthers = (ListView) findViewById(R.id.download_others);
	}
	
	public void initData() {
		actionBar.setTitle("关联用户下载");
		// The adapter's per-row maps (states, progressBars, percentTexts, tips, checkboxs) are
		// keyed by each member's associate user id, which every lookup below relies on.
		beans = NewFamilyMemberService.getNewFamilyMembersByConnection(activity, UserDaoService.getLoginUser(activity).getUserId());
		adapter = new OffLineLoadOthersAdapter(activity, beans);
		mOffLineOthersDownloadNum.setText("下载任务"+"（"+beans.size()+"）");
		mDownloadOthers.setAdapter(adapter);
		adapter.setOnResumeDownloadListener(new OffLineLoadOthersAdapter.IOnResumeDownloadListener() {
			
			@Override
			public void onResumeDownload(NewFamilyMember member, int position) {
				if(!Tool.isHaveInternet(context)){
					ToastUtil.shortToast(context, "网络不给力！");
				} else {
					// Clearing the pause flag lets this resume, and later queue advances, reach
					// the server again.
					isPause = false;
					adapter.states.get(member.getAssociateUserId()).setText("正在等待");
					adapter.progressBars.get(member.getAssociateUserId()).setVisibility(View.VISIBLE);
					adapter.percentTexts.get(member.getAssociateUserId()).setText("...");
					beanQueue.add(member);
					// Starts work only when the added member became the head, meaning nothing was
					// running; otherwise it waits until the members ahead of it finish, fail or
					// are paused.
					if (beanQueue.size() == 1) {
						getData(context,member);
					}
				}
				
			}
			
			@Override
			public void onPauseDownload(NewFamilyMember bean, int position) {
				pauseDownload(bean);
				
			}
			
			@Override
			public void onCancelDownload(NewFamilyMember bean, int position) {
				showDialog(activity, bean);
			}
		});
		
		mDownloadOthers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the failure screen only for rows whose tip is visible, which download(uid)
				// sets when the server list for that user still has entries of kind 1.
				boolean isVisible = adapter.tips.get(beans.get(position).getAssociateUserId()).getVisibility() == View.VISIBLE?true:false;
				if(isVisible){
					Intent intent = new Intent(OffLineLoadOthersActivity.this, OffLineLoadOtherFailureActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("newfamilymember", beans.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	
	public void getData(final Context context, final NewFamilyMember member){
		
		if(!isPause){
			mOffLineOthersInfo.setText("共有7项，正在下载第1、2项文献、家谱");
			DataManager dm = new SearchDataManager();
			// The callbacks may arrive off the main thread, so each one hops to the UI thread
			// before touching views or the queue.
			dm.getData(this, member, HttpRequestID.MORE_USER_DATA, new DataManager.IDataCallBack() {
				@Override
				public void onServerDataErrorCallBack(int returnCode, HttpRequestID requestID) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Tool.closeSMallProgressDialog();
							ToastUtil.shortToast(context, "网络不给力！");
							// A failed member is dropped without retry and the next head, if any,
							// starts.
							beanQueue.remove(member);
							if (beanQueue.peek() != null) {
								getData(context, beanQueue.peek());
							}
						}
					});
				}
				
				@Override
				public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
					OffLineLoadOthersActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							AppLog.d("dingdongkai", "member.getAssociateUserId()==="+member.getAssociateUserId());
							// On success the member's records are read back from the local
							// database by download(member).
							download(member);
						}
					});
				}
				
				@Override
				public void onDBDataCallBack(Object obj) {
					
				}
			});
		}
	}
	
	public void download(final NewFamilyMember familymember){
		
		AppLog.d("dingdongkai", "familymember.getAssociateUserId()=="+familymember.getAssociateUserId());
		// Each getServerVideosByKind list decides whether a category is counted at all and is what
		// later gets downloaded. The matching getVideosByKind list supplies the sizes added to the
		// total.
		List<MessageBean> photos = MessageService.getMessagesByType(this, 1, familymember.getAssociateUserId());
		
		List<MessageBean> walls = MessageService.getMessagesByType(this, 3, familymember.getAssociateUserId());

		List<NewFamilyMember> members = NewFamilyMemberService
				.getAllNewFamilyMembersImages(this, familymember.getAssociateUserId());

		final List<HomeStyleKind> kinds = HomeStyleDaoService
				.getHomeStyleKinds(this);

		final List<VideoBean> videobeans = VideoService.getServerVideosByKind(this, 0, familymember.getAssociateUserId());
		final List<VideoBean> musics = VideoService.getServerVideosByKind(this, 1, familymember.getAssociateUserId());
		final List<VideoBean> homebeans = VideoService.getServerVideosByKind(this, 2, familymember.getAssociateUserId());
		final List<VideoBean> voices = VideoService.getServerVideosByKind(this, 4, familymember.getAssociateUserId());
		
		List<VideoBean> allvideos = VideoService.getVideosByKind(this, 0, familymember.getAssociateUserId());
		List<VideoBean> allmusics = VideoService.getVideosByKind(this, 1, familymember.getAssociateUserId());
		final List<VideoBean> allhomebeans = VideoService.getVideosByKind(this, 2, familymember.getAssociateUserId());
		List<VideoBean> allvoices = VideoService.getVideosByKind(this, 4, familymember.getAssociateUserId());
		
		videoSize = 0;
		musicSize = 0;
		homeSize = 0;
		photoSize = 0;
		voiceSize = 0;
		
		urls.clear();
		final ProgressBar bar;
		final TextView text;
		final TextView percent;
		
		// A video counts its transcoded size when its transcoding state is 3 and it has a
		// non-empty transcoding URL, otherwise its raw size if it has a non-empty URL. A video
		// with neither adds nothing.
		if(videobeans.size() != 0){
			for (VideoBean bean : allvideos) {
				if(bean.getTranscodingState() == 3 && !(bean.getTranscodingURL() == null) && !bean.getTranscodingURL().equals("")){
					videoSize += bean.getTranscodingSize();
				} else {
					if(!"".equals(bean.getUrl()) && !(null == bean.getUrl())){
						videoSize += bean.getVideoSize();
					}
				}
			}
		}
		
		// The other categories add every entry's size, but only when that category's server list
		// is non-empty.
		if(musics.size() != 0){
			for (VideoBean bean : allmusics) {
				musicSize += bean.getVideoSize();
			}
		}
		
		if(homebeans.size() != 0){
			for (VideoBean bean : allhomebeans) {
				homeSize += bean.getVideoSize();
			}
		}
		
		if(voices.size() != 0){
			for (VideoBean bean : allvoices) {
				voiceSize += bean.getVideoSize();
			}
		}
		
		// Each photo adds two URLs (small and full), each wall entry one, each member image one,
		// and every thumbnail of every home style kind one. photoSize is the resulting count,
		// including any null entries.
		for (MessageBean bean : photos) {
			urls.add(bean.getSurl());
			urls.add(bean.getUrl());
		}
		for (MessageBean bean : walls) {
			urls.add(bean.getUrl());
		}
		for (NewFamilyMember member : members) {
			urls.add(member.getHeadPortrait());
		}
		for (HomeStyleKind homeStyleKind : kinds) {
			List<HomeStyle> styles = homeStyleKind.getStyles();
			for (HomeStyle homeStyle : styles) {
				urls.add(homeStyle.getThumbnail());
			}
		}
		photoSize = urls.size();
		AppLog.d("dingdong", "familymember.getAssociateUserId()=="+familymember.getAssociateUserId());
		bar = adapter.progressBars.get(familymember.getAssociateUserId());
		text = adapter.states.get(familymember.getAssociateUserId());
		percent = adapter.percentTexts.get(familymember.getAssociateUserId());
		// Example: 20 image URLs, voice 3000, music 0, video 100000 and home 0 give 20*51200 +
		// 103000 = 1127000 as the bar maximum, which totalProgress also records for the adapter.
		int size = photoSize*ONE_IMAGE+voiceSize+musicSize+videoSize+homeSize;
		bar.setMax(size);
		adapter.totalProgress.put(familymember.getAssociateUserId(), bar.getMax());
		
		
		// The image listener is static on DownLoadImagesService, so registering it replaces any
		// listener left by the previous member.
		SynchroUtil.downloadImage(urls, this, familymember.getAssociateUserId());
		
		DownLoadImagesService.setDownloadListener(new DownLoadImagesService.DownLoadImagesListener() {

			@Override
			public void onProgress(final int totalProgress, final int currentProgress) {
				OffLineLoadOthersActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Image progress is images done times the weight. With 5 of the 20 images
						// above, that is 256000/1127000, or 22%.
						bar.setProgress(currentProgress * ONE_IMAGE);
						float cur =  bar.getProgress();
						float max = bar.getMax();
						float result = cur/max;
						adapter.currentProgress.put(familymember.getAssociateUserId(), bar.getProgress());
						text.setText("");
						AppLog.d("dingdong", "familymember.getAssociateUserId()=="+familymember.getAssociateUserId()+"   currentProgress=="+currentProgress);
						mOffLineOthersInfo.setText("共有7项，正在下载第3项相册");
						percent.setText((int)(100 * result) + "%");
						// When the last image arrives, the image service is stopped, and the
						// member either goes on to media or finishes at once. The local counts
						// below shadow the size fields and hold list sizes.
						if( totalProgress == currentProgress){
							AppLog.d("dingdong", "currentProgress  size=="+totalProgress * ONE_IMAGE);
							AppLog.d("dingdong", "开始下载别的数据voices.size==  "+ voices.size()+"musics.size=="+musics.size()+"videobeans.size=="+videobeans.size()+"homebeans.size=="+homebeans.size());
							DownLoadImagesService.stopDownload();
							int musicSize = musics.size();
							int videoSize = videobeans.size();
							int homeSize = homebeans.size();
							int voiceSize = voices.size();
							int countNumber = voiceSize+musicSize+videoSize+homeSize;
							if(countNumber != 0){
								// This call leaves the queue untouched, so the head stays in place
								// until downloadOver and setLoadFinished end the member.
								downloadAll(voices, musics, videobeans, homebeans);
							} else {
								adapter.states.get(familymember.getAssociateUserId()).setText("下载完成");
								// Removes the finished head of the queue and marks the row done
								// before setLoadFinished looks at the queue.
								download(familymember.getAssociateUserId());
								setLoadFinished();
							}
						}
					}
				});

			}
		});
		
	}
	
	/**
	 * 
	 * @param voices 录音下载
	 * @param musics 音乐下载
	 * @param videobeans 视频下载
	 * @param homebeans  家园风格下载
	 */
	public void downloadAll(List<VideoBean> voices, List<VideoBean> musics, List<VideoBean> videobeans, List<VideoBean> homebeans) {
		// The order voices, music, video, home matches the order of the offsets in setProgressBar.
		for (VideoBean bean : voices) {
			AppLog.d("dingdong", "录音下载次数!"+bean.getVideoId());
			SynchroUtil.downloadVoice(bean, this);
		}
		for (VideoBean bean : musics) {
			AppLog.d("dingdong", "音乐下载次数!"+bean.getVideoId());
			SynchroUtil.downloadMusic(bean, this);
		}
		for (VideoBean bean : videobeans) {
			AppLog.d("dingdong", "视频下载次数!"+bean.getVideoId());
			SynchroUtil.downloadVideo(bean, this);
		}
		for (VideoBean bean : homebeans) {
			AppLog.d("dingdong", "家园风格下载次数!"+bean.getVideoId());
			SynchroUtil.downloadHomeStyle(this, bean);
		}
	}
	
	/**
	 * 得到activity对象
	 * @return activity OffLineLoadOthersActivity
	 */
	public static OffLineLoadOthersActivity getInstance() {
		return activity;
	}
	
	/**设置下载进度条
	 * @param bean 正在下载的文件
	 * @param size  文件大小
	 */
	public void setProgressBar(VideoBean bean, int size) {
		// Moves the bar of the user who owns the file to the weight of all images, plus the totals
		// of the categories before this kind, plus the bytes done. Example with the totals above:
		// a video 40000 bytes in gives 1024000 + 0 + 3000 + 40000 = 1067000, or 94%. A kind
		// outside 4, 1, 0 and 2 leaves the bar where it was.
		final ProgressBar bar ;
		bar = adapter.progressBars.get(bean.getUid());
		if (bean.getKind() == 4) {
			mOffLineOthersInfo.setText("共有7项，正在下载第4项录音");
			bar.setProgress((photoSize * ONE_IMAGE) + size);
		} else if (bean.getKind() == 1) {
			mOffLineOthersInfo.setText("共有7项，正在下载第5项音乐");
			bar.setProgress(photoSize * ONE_IMAGE
					+ voiceSize + size);
		} else if (bean.getKind() == 0) {
			mOffLineOthersInfo.setText("共有7项，正在下载第6项视频");
			bar.setProgress(photoSize * ONE_IMAGE
					+ musicSize + voiceSize + size);
		} else if (bean.getKind() == 2) {
			mOffLineOthersInfo.setText("共有7项，正在下载第7项家园风格");
			bar.setProgress(photoSize * ONE_IMAGE + musicSize
					+ voiceSize + videoSize + size);
		}
		final TextView text = adapter.states.get(bean.getUid());
		final TextView percent = adapter.percentTexts.get(bean.getUid());
		float cur =  bar.getProgress();
		float max = bar.getMax();
		float result = cur/max;
		adapter.currentProgress.put(bean.getUid(), bar.getProgress());
		AppLog.d("dingdongkai", "bean.getUid()="+bean.getUid()+"   result=="+result);
		// Only an exact ratio of 1 shows the done text. Any other ratio clears the status, so that
		// rounding short of the maximum never marks a row done here.
		if(1f == result){
			text.setText("下载完成");
		} else {
			text.setText("");
		}
		percent.setText((int)(100 * result) + "%");
	}
	
	/**
	 * Called when the head member's downloads have ended. Its row is forced to 100% whatever the
	 * byte totals were and it is marked done; the caller's setLoadFinished then starts the next member.
	 */
	public void downloadOver() {
		if (beanQueue.size()>0) {
			NewFamilyMember member = beanQueue.peek();
			ProgressBar bar = adapter.progressBars.get(member.getAssociateUserId());
			TextView percent = adapter.percentTexts.get(member.getAssociateUserId());
			// Resetting the maximum to 100 drops the byte scale, so the bar reads full no matter
			// how far the byte counts got.
			bar.setMax(100);
			bar.setProgress(100);
			percent.setText(100 + "%");
			if (beanQueue.contains(member)) {
				adapter.states.get(member.getAssociateUserId()).setText("下载完成");
				download(member.getAssociateUserId());
			}
				
		}
	}
	
	/**
	 * Marks a member's row as ended: the checkbox is unticked and locked, and the tip is shown
	 * when the server still lists kind 1 entries for the user. It then removes the queue head, not
	 * the entry matching uid, so callers use it only when uid belongs to the head.
	 */
	public void download(String uid) {
		final List<VideoBean> beans = VideoService.getServerVideosByUid(this, 1, uid);
		adapter.checkboxs.get(uid).setChecked(false);
		adapter.checkboxs.get(uid).setClickable(false);
		if (beans.size()>0) {
			adapter.tips.get(uid).setVisibility(View.VISIBLE);
		}else {
			adapter.tips.get(uid).setVisibility(View.GONE);
		}
		
		if (beanQueue.size()>0) {
			beanQueue.remove();
		}
	}
	
	/**
	 * An empty queue means every member has ended, and the home dialog is offered only with a
	 * network connection. Otherwise the new head is started.
	 */
	public void setLoadFinished(){
		if (beanQueue.size()==0) {
			if (Tool.isHaveInternet(this)) {
				AppLog.d("doong", "下载已经完成了奥！");
				showHomeDialog(activity);
			} else {
				ToastUtil.shortToast(activity, "网络不给力！");
			}
			
		} else {
			NewFamilyMember member = beanQueue.peek();
			getData(activity, member);
		}
	}
	
	/**
	 * 暂停下载
	 */
	public void pauseAll() {
		// Recurses once per queued member. Each pauseDownload call removes the head, so the
		// recursion stops when the queue is empty, and its depth equals the queue length.
		AppLog.d("dingdongkai", "beanQueue.size()=="+beanQueue.size());
		if (beanQueue.size()>0) {
			AppLog.d("dingdongkai", "beanQueue.peek.uid=="+beanQueue.peek().getAssociateUserId());
			pauseDownload(beanQueue.peek());
			pauseAll();
		}
	}
	
	/**
	 * 全部下载
	 */
	public void downloadAll() {
		// Whether the queue was idle is checked before adding, so a member already downloading is
		// not started a second time.
		boolean idle = beanQueue.isEmpty();
		adapter.selected.clear();
		for (int i = 0; i < beans.size(); i++) {
			adapter.selected.add(true);
			NewFamilyMember member = beans.get(i);
			TextView text = adapter.states.get(member.getAssociateUserId());
			// Rows already showing the done text are skipped, and the contains check keeps each
			// member in the queue at most once.
			if(!"下载完成".equals(text.getText().toString())){
				if(!beanQueue.contains(member)){
					beanQueue.add(member);
				}
				text.setText("正在等待");
			}
		}
		adapter.notifyDataSetChanged();
		AppLog.d("dingdongkai", "beanQueue.size()=="+beanQueue.size());
		if (idle && beanQueue.size()>0) {
			getData(context, beanQueue.peek());
		}
	}
	
	private void initEvent() {
		// Registers this activity's onClick for the pause-all and download-all buttons through the
		// base class.
		super.onclick(mOffLineOthersPauseAll, mOffLineOthersDownloadAll);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.off_line_others_pause_all:
			AppLog.d("dingdongkai", "pause_all");
			// The pause flag has to be set before pauseAll runs, because each pauseDownload hands
			// the next head to getData, and only the flag stops those calls from starting new
			// downloads.
			isPause = true;
			pauseAll();
			adapter.selected.clear();
			for (int i = 0; i < beans.size(); i++) {
				adapter.selected.add(false);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.off_line_others_download_all:
			AppLog.d("dingdongkai", "download_all");
			isPause = false;
			downloadAll();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
		
	}

	@Override
	public void HttpResponseError(int returnCode, HttpRequestID requestID) {
		
	}
	
	
	/**
	 * 暂停下载
	 */
	public void pauseDownload(final NewFamilyMember member){
		
		// Stops the image service and the queued media tasks of every member, not just this one. A
		// head that was another member is then restarted from getData below.
		DownLoadImagesService.stopDownload();
		for (NewFamilyMember memberBean : beans) {
			StopOffLineLoad(context, memberBean.getAssociateUserId());
		}
		
		ActivityManager myManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks through up to 50 running services for DownloadTaskService by class name and stops
		// it if found.
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(50);
		for(int i = 0 ; i<runningService.size();i++){ 
			if(runningService.get(i).service.getClassName().equals("com.lorranix.service.DownloadTaskService")){
				
				Intent serviceIntent = new Intent(context, DownloadTaskService.class);  
				context.stopService(serviceIntent);

			}
		}
		
		// Removes the member from the queue.
		if(beanQueue.contains(member)){
			beanQueue.remove(member);
		}
		// The paused text is written 200 ms later, not at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.states.get(member.getAssociateUserId()).setText("暂停下载");
			}
		}, 200);
		if (beanQueue.size()!=0) {
			NewFamilyMember newmember = beanQueue.peek();
			getData(activity, newmember);
		}
		
		
	}
	
	
	public void showDialog(Context context,final NewFamilyMember member) {
		
		CenterDialog dialog = new CenterDialog(context,"","取消删除关联成员资料？");
		dialog.setNegativeButtonName("否");
		dialog.setPositiveButtonName("是");
		dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
			@Override
			public void onClickPositiveButton() {
				// Confirming also pauses the member and removes it from the list, its progress
				// entries and the task count.
				pauseDownload(member);
				adapter.currentProgress.remove(member.getAssociateUserId());
				adapter.totalProgress.remove(member.getAssociateUserId());
				beans.remove(member);
				adapter.notifyDataSetChanged();
				mOffLineOthersDownloadNum.setText("下载任务"+"（"+beans.size()+"）");
			}
			
			@Override
			public void onClickNegativeButton() {
			}
		});
		dialog.show();
		
	}
	
public void showSkipHomeDialog(final Context context) {
		
		// Confirming stops every member's queued media tasks and the download service before going
		// home and closing this screen.
		CenterDialog dialog = new CenterDialog(context, "", "放弃正在下载的关联用户信息，进入家园？");
		dialog.setNegativeButtonName("否");
		dialog.setPositiveButtonName("是");
		dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
			@Override
			public void onClickPositiveButton() {
				
				for (NewFamilyMember memberBean : beans) {
					StopOffLineLoad(context, memberBean.getAssociateUserId());
				}
				
				ActivityManager myManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(50);
				for(int i = 0 ; i<runningService.size();i++){ 
					if(runningService.get(i).service.getClassName().equals("com.lorranix.service.DownloadTaskService")){
						
						Intent serviceIntent = new Intent(context, DownloadTaskService.class);  
						context.stopService(serviceIntent);

					}
				}
				Tool.enterMyHome(activity);
				activity.finish();
			}
			
			@Override
			public void onClickNegativeButton() {
				
			}
		});
		dialog.show();
		
	}
	
	public static void showHomeDialog(Context context) {
		
		// Uses the static activity field for navigation, so it relies on this screen still
		// existing.
		CenterDialog dialog = new CenterDialog(context, "", "下载成功是否进入家园？");
		dialog.setNegativeButtonName("否");
		dialog.setPositiveButtonName("是");
		dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
			@Override
			public void onClickPositiveButton() {
				
				Tool.enterMyHome(activity);
				activity.finish();
			}
			
			@Override
			public void onClickNegativeButton() {
				
			}
		});
		dialog.show();
		
	}
	
	/**
	 * 停止下载
	 * 
	 * @param uid 文件宿主用户id
	 */
	public static void StopOffLineLoad(Context context, String uid) {
		// Gathers the server lists of kinds 0, 1, 2 and 4 for the user, and each entry's task is
		// stopped and then removed from DownloadTaskQueue by its video id.
		List<VideoBean> videobeans = VideoService.getServerVideosByKind(context, 0, uid);
		List<VideoBean> musics = VideoService.getServerVideosByKind(context, 1, uid);
		List<VideoBean> homebeans = VideoService.getServerVideosByKind(context, 2, uid);
		List<VideoBean> voices = VideoService.getServerVideosByKind(context, 4, uid);
		
		List<VideoBean> beans = new ArrayList<VideoBean>();
		beans.addAll(videobeans);
		beans.addAll(musics);
		beans.addAll(homebeans);
		beans.addAll(voices);
		for (int i = 0; i < beans.size(); i++) {
			VideoBean bean = beans.get(i);
			DownloadTaskQueue.stopDownloadTaskUtil(bean.getVideoId(), true);
			DownloadTaskQueue.romoveDownloadTaskUtil( bean.getVideoId());
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.my_home) {
			// Asks for confirmation while anything is pending: members still queued, images not
			// complete, or media tasks left in DownloadTaskQueue. Otherwise it goes straight home.
			if ((beanQueue.size()>0) || (!DownLoadImagesService.isComplete()) || (DownloadTaskQueue.getDownloadTaskUtilSize()>0)) {
				showSkipHomeDialog(activity);
			}else {
				Tool.enterMyHome(activity);
				activity.finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


 	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.off_line_other, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		photoSize = 0;
		voiceSize = 0;
		videoSize = 0;
		musicSize = 0;
		homeSize = 0;
		// Clearing the static reference makes getInstance return null once this screen is gone.
		activity = null;
		super.onDestroy();
	}

}
