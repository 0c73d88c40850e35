/*
 * Shows the logged-in user's videos in a list backed by the local database and refreshed from the
 * server, and lets the user play, download, re-transcode, upload and delete them. initData binds
 * NewVideoAdapter to the shared beans list and fills it from VideoService. It then asks
 * SearchDataManager for the server list and rereads the database when the server answers. A tap
 * toggles selection in edit mode, plays a local file through an external player, or offers a
 * download or re-transcode depending on the record's transcoding state. Deletion sends the
 * selected server ids and then removes the rows locally, while the static mactivity reference is
 * published in onResume and cleared in onDestroy for getInstance.
 */
package com.lorranix.ui.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.adapter.NewVideoAdapter;
import com.lorranix.data.DataManager;
import com.lorranix.data.DeleteDataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.data.UploadDataManager;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.service.DownloadService;
import com.lorranix.ui.upload.DownloadFragment;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.ui.upload.NewUploadOrDownloadActivity;
import com.lorranix.ui.upload.TaskQueue;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.MediaFile;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen's state lives in beans, selectvideos and the edit-mode flags; setUI, setDownloadUI,
 * getDataFromDB and hideEditVideoView are public and reachable through getInstance.
 */
public class NewVideoListActivity extends BaseActivity {

	private ListView mListeView;
	private Button mDeleteNoteBtn, mCancelBtn;
	private RelativeLayout mEditVideoLayout;
	public NewVideoAdapter mAdapter;
	/**
	 * Backing list handed to NewVideoAdapter in initData, so it is cleared and refilled in place
	 * rather than replaced; after every change the adapter is refreshed with
	 * initNotifyDataSetChanged.
	 */
	public List<VideoBean> beans = new ArrayList<VideoBean>();
	/**
	 * Videos ticked in edit mode, kept in step with the adapter's isSelected flags by the item
	 * click handler and emptied by hideEditVideoView.
	 */
	public List<VideoBean> selectvideos = new ArrayList<VideoBean>();
	public LinearLayout mNoVideoView;
	private boolean isEditStatus = false;
	public TextView mUpvideo;
	/**
	 * Request code for the content picker started from the add menu item and matched in
	 * onActivityResult.
	 */
	private final int REQUEST = 1;
	/**
	 * Set in onResume and nulled in onDestroy, so getInstance returns null before the first resume
	 * and after destruction.
	 */
	public static NewVideoListActivity mactivity;
	private RelativeLayout mUp_down_video;
	/**
	 * True while the edit bar is shown; it switches item taps from playing to selecting.
	 */
	boolean isEditEnable = false;
	/**
	 * Chooses which menu resource onCreateOptionsMenu inflates; it is updated with the list
	 * contents just before invalidateOptionsMenu.
	 */
	boolean isEmpty = false;
	public boolean isShow = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list);
		initSelf();
	}

	/**
	 * Order matters: views must be found before listeners are attached, and the adapter created in
	 * initData needs mListeView.
	 */
	private void initSelf() {

		findViewsById();
		initEvent();
		initData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mactivity = null;

	}

	public static NewVideoListActivity getInstance() {

		return mactivity;
	}

	private void findViewsById() {
		mListeView = (ListView) findViewById(R.id.list_view);
		mEditVideoLayout = (RelativeLayout) findViewById(R.id.edit_viedo_layout);
		mDeleteNoteBtn = (Button) findViewById(R.id.new_media_delete);
		mCancelBtn = (Button) findViewById(R.id.new_media_cancel);
		mNoVideoView = (LinearLayout) findViewById(R.id.no_vieo);
		mNoVideoView.setVisibility(View.GONE);
		mUp_down_video = (RelativeLayout) findViewById(R.id.up_down_video);
		mUpvideo = (TextView) findViewById(R.id.upvideo);

		actionBar.setTitle(R.string.my_video);
	}

	private void initEvent() {
		onclick(mUp_down_video, mDeleteNoteBtn, mCancelBtn);
		mListeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 为了获取当前bean的状态，从adapters里面获取的时候，会实时改变
				VideoBean bean = (VideoBean) mAdapter.getItem(position);
				// 数据库bean
				VideoBean videoBean = VideoService.getVideoBeanById(
						mactivity, bean.getId());
				// In edit mode the tap only flips the row's selection; the same position indexes
				// both beans and the adapter, so selectvideos gains or loses the matching bean.
				if (isEditEnable) {

					mAdapter.setItemSelect(position);
					mAdapter.notifyDataSetChanged();
					if (mAdapter.isSelected.get(position)) {
						selectvideos.add(beans.get(position));
					} else {
						selectvideos.remove(beans.get(position));
					}
				} else {
					String url = null;
					// There are three cases: a local original file, a local transcoded file, or
					// neither, in which case a download or a re-transcode is offered.
					if (VideoService.isNotTranVideoLocal(videoBean)) {
						// 如果上传完成或者是离线视频进行播放，再者path为空，说明视频删除
						url = videoBean.getUrl();
						int index = url.lastIndexOf("/") + 1;
						videoBean.setName(url.substring(index, url.length()));
						FileDirManager manage = new FileDirManager(videoBean.getUid());
						File file = new File(manage.getVideo(), videoBean.getName());
						String path = file.getAbsolutePath();
						AppLog.d("VideoList", "path===" + path);
						playVideo("file://" + path);

					} else if (VideoService.isTranLocalPlay(videoBean)) {
						// 播放本地转码视频
						url = videoBean.getTranscodingURL();
						int index = url.lastIndexOf("/") + 1;
						videoBean.setName(url.substring(index, url.length()));
						FileDirManager manage = new FileDirManager(videoBean.getUid());
						File file = new File(manage.getVideo(), videoBean.getName());
						String path = file.getAbsolutePath();
						AppLog.d("VideoList", "path===" + path);
						playVideo("file://" + path);

					} else {

						// 说明没有下好，后者在上传过程中
						if (Tool.getNetWorkType(mactivity) == 0) {
							ToastUtil.shortToast(mactivity, "网络不给力...");
						} else {
								// Formats Android can play are downloaded from the original url;
								// other formats are only offered once transcoded.
								if(MediaFile.isAndroidVideoFileType(bean.getUrl())){
									showDownloadDialog(videoBean);
								}else{
									
									// 3：转码成功，4：转码失败
									if (videoBean.getTranscodingState() == 3) {
										// An existing DownloadTaskQueue entry for this videoId
										// means the download is already queued, so the dialog is
										// skipped.
										if(DownloadTaskQueue.getDownloadTask(videoBean.getVideoId()) == null){
										showDownloadDialog(videoBean);}else{
											ToastUtil.shortToast(NewVideoListActivity.this, "视频已添加到下载列表！");
										}

									} else if (videoBean.getTranscodingState() == 4) {
										showReTranVideo(videoBean);
									} else {
										ToastUtil.shortToast(NewVideoListActivity.this, "视频正在转码中，请等待！");
									}	
								}
							}

					}
				}
			}

		});
	}
	
	/**
	 * Checks for an existing task and mounted external storage, then picks the original or
	 * transcoded url. It stores the target path and a running or waiting status in the database,
	 * then starts DownloadService with a resume offset.
	 */
	private void downloadVideo(final VideoBean bean) {
		if(DownloadTaskQueue.getDownloadTask(bean.getVideoId()) != null){
			ToastUtil.shortToast(this, "视频正在下载，请勿重复下载");
		}else{
			String sdState = Environment.getExternalStorageState();
			if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
				
				if (DownloadTaskQueue.getDownloadTask(bean.getVideoId()) != null) {
					ToastUtil.shortToast(this, "视频正在下载，请勿重复下载");
				}else {
					String url = null;
					if(MediaFile.isAndroidVideoFileType(bean.getUrl())){
						url = bean.getUrl();
					}else{
						String transCodingUrl = bean.getTranscodingURL();
						if (bean.getTranscodingState() == 3
								&& transCodingUrl != null && !transCodingUrl.equals("")) {

							url = transCodingUrl;
						}else {
							// Without a finished transcode and a non-empty transcoded url there is
							// nothing to fetch, so it returns with no toast.
							return;
						}
					}
					// The name keeps the leading slash: .../v/abc.mp4 gives /abc.mp4, which is
					// then used as the file name under the login user's video directory.
					String name = url.substring(url.lastIndexOf("/"));
					AppLog.d("VideoTask", "name====" + name);
					bean.setName(name);
					AppLog.d("VideoList", "url=下载转码了么？="+url+"---->name=="+bean.getName());
					ToastUtil.shortToast(this, "正在下载，已添加到下载列表");
					FileDirManager manager = new FileDirManager(UserDaoService
							.getLoginUser(EternalApp.getInstance()).getUserId());
					File file = new File(manager.getVideo(), bean.getName());
					final String path = file.getAbsolutePath();
					bean.setPath(path);
					// 1：下载模式
					bean.setType(1);
					// 2：正在下载，3：等待下载
					int status = 3;
					int position = 0;
					// Status is 2 only when neither the upload queue nor the download queue holds
					// any task; otherwise the new download is stored as 3 and waits.
					if (TaskQueue.getAllUploadTaskSize()
							+ DownloadTaskQueue.getAllDownloadTaskSize() <= 0) {
						// 没有正在处理的任务
						status = 2;
						bean.setStatus(status);
					} else {
						status = 3;
						bean.setStatus(status);
					}
					
					// Saved before the service starts, so the stored path, type and status already
					// describe the task.
					VideoService.updateVideo(this, bean);
					File video = new File(bean.getPath());
					if (video.exists()) {
						// The size of a partial file already at the path becomes the start offset,
						// cast to int. For example, 1048576 existing bytes are sent as mPosition
						// "1048576", and a missing file sends "0".
						position = (int) video.length();
					}
					final String mId = bean.getId() + "";
					final int mPosition = position;
					final String mUrl = url;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							DownloadFragment.getInstance();
							Intent intent = new Intent(NewVideoListActivity.this,
									DownloadService.class);

							// mPosition and mId are sent as strings, so the service receives text
							// rather than numbers for them.
							intent.putExtra("videoId", bean.getVideoId());
							intent.putExtra("mPosition", mPosition + "");
							intent.putExtra("mPath", path);
							intent.putExtra("mUrl", mUrl);
							intent.putExtra("mId", mId);
							NewVideoListActivity.this.startService(intent);
						}
					});
				}

			} else {
				Toast.makeText(this, "没有找到sdcard", Toast.LENGTH_SHORT).show();
			}	
		}
		
	}
	
	/**
	 * 重新转码对话框
	 */
	public void showReTranVideo(final VideoBean bean) {
		// Asks before re-transcoding; only the positive button does anything.
		CenterDialog dialog = new CenterDialog(context,
				"提示", "视频转码失败，是否对视频进行重新转码？");
		dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
			@Override
			public void onClickPositiveButton() {
				reTranVideo(bean);
			}

			@Override
			public void onClickNegativeButton() {

			}
		});
		dialog.show();
	}
	
	/**
	 * 重新转码
	 */
	public void reTranVideo(final VideoBean video) {
		// The request body holds just the server videoId.
		Map<String, String> map = new HashMap<String, String>();
		map.put("videoId",video.getVideoId());
		UploadDataManager manager = new UploadDataManager();
		manager.uploadData(mactivity, map, HttpRequestID.RETRANSCODING_VIDEO, new DataManager.IUploadDataCallBack() {
			
			@Override
			public void onUploadDataSuccessCallBack(Object obj, HttpRequestID requestID) {
				// State 1 is neither 3 nor 4, so later taps show the still-transcoding toast
				// instead of this dialog. This database write runs on the callback's thread, while
				// the error path switches to the UI thread for its toast.
				video.setTranscodingState(1);
				VideoService.updateVideo(context, video);
			}
			
			@Override
			public void onUploadDataErrorCallBack(int errorCode, HttpRequestID requestID) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.shortToast(NewVideoListActivity.this, "网络不给力！");
					}
				});
			}
		});
	}
	
	/**
	 * Counts the login user's records with type 0 and type 1 (type 1 is the download mode set in
	 * downloadVideo), both with kind 0, and shows the progress banner when any exist.
	 */
	public void setTopUpDown() {
		List<VideoBean> uploadVideos = VideoService.getVideosByTypeKindUid(mactivity,
				0, 0,UserDaoService.getLoginUser(mactivity).getUserId());
		List<VideoBean> downVideos = VideoService.getVideosByTypeKindUid(mactivity,
				1, 0,UserDaoService.getLoginUser(mactivity).getUserId());

		int size = uploadVideos.size() + downVideos.size();
		AppLog.d("VideoTask", "setTopUpDown   size===" + size);
		if (size > 0) {
			mUp_down_video.setVisibility(View.VISIBLE);
			mUpvideo.setText("正在处理中，点击这里可查看进度！");

		} else {

			mUp_down_video.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The banner is recomputed on every resume, so returning from another screen refreshes it.
		mactivity = this;
		setTopUpDown();
	}

	/**
	 * The database copy is shown at once; the server reply then triggers a second reload from the
	 * database on the UI thread, ignoring the returned object.
	 */
	private void initData() {
		// 设置适配器
		mAdapter = new NewVideoAdapter(this, beans);
		mListeView.setAdapter(mAdapter);

		// 从SQLite的数据库获取数据
		getDataFromDB();
		DataManager dm = new SearchDataManager();
		dm.getData(this, null, HttpRequestID.VIDEO_LIST,
				new DataManager.IDataCallBack() {
					@Override
					public void onServerDataCallBack(Object mObject, HttpRequestID requestID) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								getDataFromDB();
								
							}
						});
						
					}
					@Override
					public void onServerDataErrorCallBack(int errorCode , HttpRequestID requestID) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.shortToast(NewVideoListActivity.this,"网络不给力！");
							}	
						});
					}
					// Left empty: this screen reads database data directly in getDataFromDB.
					@Override
					public void onDBDataCallBack(Object mObject) {
					}
		});
	}

	/**
	 * Rebuilds beans from VideoService.getShowAllVideos for the login user, toggles the empty view
	 * and isEmpty, and invalidates the menu so onCreateOptionsMenu picks the matching resource.
	 */
	@SuppressLint("NewApi")
	public void getDataFromDB() {
		List<VideoBean> beanCaches = VideoService.getShowAllVideos(this,UserDaoService.getLoginUser(context).getUserId());
		if (beanCaches.size() < 1) {
			isEmpty = true;
			mNoVideoView.setVisibility(View.VISIBLE);
			invalidateOptionsMenu();
		} else {
			isEmpty = false;
			mNoVideoView.setVisibility(View.GONE);
			invalidateOptionsMenu();
		}
		// Cleared and refilled in place because the adapter holds this same list object.
		beans.clear();
		beans.addAll(beanCaches);
		AppLog.d("VideoList", "服务器beans.size===" + beans.size());
		// 初始化数据
		mAdapter.initNotifyDataSetChanged();
	}

	/**
	 * description:当点击下载视频的时候，设置下载UI
	 * 
	 * @param id
	 * @param bean
	 */
	public void setDownloadUI(int id, VideoBean bean) {
		// Replaces every entry whose database id equals id with bean at the same index, keeping
		// list order; if nothing matches, the list is unchanged but the adapter is still
		// refreshed.
		for (int i = 0; i < beans.size(); i++) {
			VideoBean b = beans.get(i);
			if (b.getId() == id) {
				beans.remove(i);
				beans.add(i, bean);
			}
		}
		// 初始化数据
		mAdapter.initNotifyDataSetChanged();
	}

	/**
	 * 下载视频的dialog
	 */
	private void showDownloadDialog(final VideoBean bean) {
		CenterDialog dialog = new CenterDialog(context, "提示", "下载视频？");
		dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
			@Override
			public void onClickPositiveButton() {
				downloadVideo(bean);
			}

			@Override
			public void onClickNegativeButton() {
				System.out.println("onClickPositiveButton");
			}
		});
		dialog.show();
	}

	/**
	 * description:删除视频
	 */
	public void deleteVideos() {
		// Builds a comma-separated list of server videoIds without a trailing comma, so ids a, b
		// and c give "a,b,c". onClick only calls this path with at least one selection.
		String ids = "";
		for (int i = 0; i < selectvideos.size(); i++) {
			VideoBean videobean = selectvideos.get(i);
			if (i < selectvideos.size() - 1) {
				ids = ids + videobean.getVideoId() + ",";
			} else {
				ids = ids + videobean.getVideoId();
			}
		}
		// The progress dialog is closed in both callbacks.
		Tool.ShowSmallProgressDialog(mactivity, "删除中...", true);
		DeleteDataManager dm = new DeleteDataManager();
		dm.deleteData(this, ids, HttpRequestID.DELETE_VIDEO,new DataManager.IDeleteDataCallBack() {

			@Override
			public void onDeleteDataSuccessCallBack(String message, HttpRequestID requestID) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// 这里应该做一个冗余数据的删除（删除哪些已经被删除心却不转码失败的视频）
						VideoService.deleteAllVideo(context, selectvideos);
						//下载任务停止（须在hideEditVideoView清空选择列表之前）
						for (int i = 0; i < selectvideos.size(); i++) {
							VideoBean videobean = selectvideos.get(i);
							DownloadTaskQueue.stopDownloadTak(videobean.getVideoId(),true);
						}
						hideEditVideoView();
						Tool.closeSMallProgressDialog();
						getDataFromDB();
						
						
					}
				});
				
			}
			
			@Override
			public void onDeleteDataErrorCallBack(int errorCode, HttpRequestID requestID) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Tool.closeSMallProgressDialog();
						// 3048：服务器上视频已不存在
						if (3048 == errorCode) {
							VideoService.deleteAllVideo(context, selectvideos);
							hideEditVideoView();
							getDataFromDB();
						} else {
							ToastUtil.shortToast(context, "网络不给力...");
						}
					}
				});
			}
		});
	}

	/**
	 * description:删除文件
	 */
	public void deleteFile(File file) {
		// Recursive: a directory's children are deleted first because File.delete only removes an
		// empty directory; a missing file is only logged.
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录

				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];

				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}

			}
			file.delete();
		} else {
			AppLog.d("VideoList", "文件不存在！");
		}
	}

	@SuppressLint("NewApi")
	public void setUI(VideoBean bean) {
		// 初始化数据

		beans.add(0, bean);
		AppLog.d("VideoList", "视频上传完成后的总数量===" + beans.size());
		if (beans.size() < 1) {
			isEmpty = true;
			mNoVideoView.setVisibility(View.VISIBLE);
			invalidateOptionsMenu();
		} else {
			isEmpty = false;
			mNoVideoView.setVisibility(View.GONE);
			invalidateOptionsMenu();
		}
		mAdapter.initNotifyDataSetChanged();
	}

	@Override
	public void HttpResponse(String url, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int responseCode, HttpRequestID request) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_media_delete:
			// A tap that Tool.avoidFastClick(800) reports as too soon after the previous one is
			// ignored.
			if (Tool.avoidFastClick(800)) {
				break;
			}
			// 执行删除视频的操作
			if (selectvideos.size() <= 0) {
				ToastUtil.shortToast(mactivity, "请先选择要删除的视频！");
			} else {
				showDeleteDialog();

			}

			break;
		case R.id.new_media_cancel:
			hideEditVideoView();
			break;
		case R.id.up_down_video:
			// 启动正在上传下载activity
			if (Tool.avoidFastClick(800)) {
				break;
			}
			Intent intent = new Intent(this, NewUploadOrDownloadActivity.class);
			// Passes tag=true to NewUploadOrDownloadActivity.
			intent.putExtra("tag", true);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	private void showDeleteDialog() {
		CenterDialog centerDialog = new CenterDialog(context,
				"您确定要删除吗？");
		centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
			@Override
			public void onClickPositiveButton() {
				deleteVideos();
			}

			@Override
			public void onClickNegativeButton() {
			}
		});
		centerDialog.show();
	}

	private void playVideo(String videoPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setDataAndType(Uri.parse(videoPath), "video/*");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// 允许上传视频
			if (requestCode == REQUEST && data != null) {

				// Decoded so percent-escaped characters in the picked path become plain text
				// before the prefix checks.
				String path = Uri.decode(data.getDataString()); // 解码，解决中文乱码；
				AppLog.d("VideoPick", "file   path==" + path);
				if (path.startsWith("file:") || path.startsWith("/mnt")) {
					if (MediaFile.isVideoFileType(path)) {

						String finalPath = path;
						if (path.contains("/mnt")) {
							int index = path.indexOf("/mnt");
							finalPath = path.substring(index);
						} else if (path.contains("file://")) {
							int index = path.indexOf("file://");
							finalPath = path.substring(index + 7);
						}
						Bundle bundle = new Bundle();
						bundle.putString("uri", finalPath);
						startActivity(NewVideoListActivity.this,UploadVideoActivity.class, bundle);
					} else {
						ToastUtil.shortToast(NewVideoListActivity.this,"暂不支持该格式！");
					}
				} else if (path.startsWith("content:")) {
					// content: uris are resolved to a file path through Tool.getPath before the
					// type check; an empty resolved path opens nothing.
					Uri uri = Uri.parse(path);
					path = Tool.getPath(context, uri);
					AppLog.d("VideoPath", "path=========" + path);
					if (MediaFile.isVideoFileType(path)) {

						if (path != null && !"".equals(path)) {

							Bundle bundle = new Bundle();
							bundle.putString("uri", path);
							startActivity(NewVideoListActivity.this,UploadVideoActivity.class,bundle);
						}
					} else {
						ToastUtil.shortToast(NewVideoListActivity.this,"暂不支持该格式！");
					}
				} else {
					ToastUtil.shortToast(NewVideoListActivity.this,"暂不支持该格式！");
				}

			}
		}
	}

	/**
	 * Acts only when the bar is hidden, so repeated calls do not restart the animation or reset
	 * the adapter.
	 */
	private void showEditVideoView() {
		if (!mEditVideoLayout.isShown()) {
			// 加载pop动画
			isEditEnable = true;
			mAdapter.showEditSelect(true);
			mAdapter.initNotifyDataSetChanged();
			mEditVideoLayout.setVisibility(View.VISIBLE);
			mEditVideoLayout.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_in_2));
		}
	}

	public void hideEditVideoView() {
		AppLog.d("xiaomi", "hide.....");
		// Because the selection is cleared here, callers that need selectvideos must use it before
		// calling this.
		if (mEditVideoLayout.isShown()) {
			selectvideos.clear();
			isEditEnable = false;
			mAdapter.showEditSelect(false);
			mAdapter.initNotifyDataSetChanged();
			mEditVideoLayout.setVisibility(View.GONE);
			mEditVideoLayout.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_out_2));
		}

	}

	/**
	 * isEmpty picks a different menu resource for an empty list; getDataFromDB and setUI call
	 * invalidateOptionsMenu so this runs again.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isEmpty) {
			getSupportMenuInflater().inflate(R.menu.new_note_main, menu);
		} else {
			getSupportMenuInflater().inflate(R.menu.main, menu);
		}
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_edit) {
			if (!Tool.avoidFastClick(800)) {
				// Toggling edit mode needs a network connection; without one the item returns
				// false after the toast.
				if (Tool.getNetWorkType(mactivity) == 0) {
					ToastUtil.shortToast(mactivity, "网络状态不好，请先联网！");
					return false;
				} else if (mEditVideoLayout.isShown()) {
					hideEditVideoView();
				} else {
					if(Tool.getNetWorkType(mactivity) == 0){
						ToastUtil.shortToast(mactivity, "网络不给力...");
					}else{
						showEditVideoView();
					}
					
				}
			}
		} else if (item.getItemId() == R.id.action_add) {
			if (!Tool.avoidFastClick(800)) {
				// Opening the picker is refused while isEditStatus is set, and a visible edit bar
				// is closed instead of opening the picker.
				if (isEditStatus) {
					ToastUtil.shortToast(this, "处于编辑状态不可上传...");
				} else if (mEditVideoLayout.isShown()) {
					hideEditVideoView();
				} else {
					if(Tool.getNetWorkType(mactivity) == 0){
						ToastUtil.shortToast(mactivity, "网络不给力...");
					}else{
						Intent intentFile = new Intent();
						intentFile.setAction(Intent.ACTION_GET_CONTENT);
						intentFile.setType("video/*");
						startActivityForResult(intentFile, REQUEST);
					}
					
				}
			}
		}else if (item.getItemId() == android.R.id.home) {
			if (!Tool.avoidFastClick(800)) {
				if (mEditVideoLayout.isShown()) {
					hideEditVideoView();
				} else {
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		}else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled: it closes the edit bar or finishes with the
		// slide-out animation, and it still returns true when the fast-click guard swallows it.
		// Other keys return false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!Tool.avoidFastClick(800)) {
				if (mEditVideoLayout.isShown()) {
					hideEditVideoView();
				} else {
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		} else {
			return false;
		}
		return true;
	}

	
}
