/*
 * Shows a user's home as a local HTML page in a full-screen WebView, and turns the page's resource
 * requests into native screens, music commands and exit actions. onCreate picks the style in one
 * of two ways: from the logged-in user's saved settings, or, for another member, from the stored
 * style record read after a server request. Both paths end in loadHomestyle, which loads the local
 * style folder or falls back to the preset style and queues a zip download through
 * DownloadService. A shared Handler carries results to the main thread and closes the progress
 * dialog, while a bound HomeMusicService plays music until onDestroy unbinds it.
 */
package com.lorranix.ui.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorranix.Addresses;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.service.DownloadService;
import com.lorranix.service.HomeMusicService;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.SudokuActivity;
import com.lorranix.ui.family.NewFamilyTreeActivity;
import com.lorranix.ui.newnote.NewHomeNoteListActivity;
import com.lorranix.ui.photo.LifetimeInHomeActivity;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.ui.upload.DownloadTaskUtil;
import com.lorranix.ui.upload.TaskQueue;
import com.lorranix.ui.video.CheckVideoActivity;
import com.lorranix.ui.widget.MyWebView;
import com.lorranix.util.AppLog;
import com.lorranix.util.HomeStyleDownloadTool;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyHomeActivity extends BaseActivity {
	/**
	 * Assigned in onCreate; being static, it refers to the most recently created instance.
	 */
	public static Activity instance;
	private WebView webView;
	private Context context;
	private WebSettings settings;
	private String memoryCode;
	private String localUrl;
	/**
	 * User whose home is shown: the "uid" extra for "self", or the member's associated user id for
	 * "other". It is passed to the screens opened from the page.
	 */
	private String uid;
	/**
	 * Only set for "other"; forwarded to the family tree screen when present.
	 */
	private NewFamilyMember familyMember;
	private SharePreferenceUtil util;
	long startLinkTime = 0;
	/**
	 * Built with the activity, so messages run on the main thread. 100 loads the preset style 2,
	 * 200 closes the small progress dialog, and 1 loads the style carried by a VideoBean.
	 * getHomeStyleByDao posts 1 or 100 rather than calling loadHomestyle directly.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				loadHomestyle(2, "", 0);
				break;
			case 200:
				Tool.closeSMallProgressDialog();
				break;
			case 1:
				VideoBean bean = (VideoBean) msg.obj;
				loadHomestyle(bean.getStyleId(), bean.getUrl(), bean.getVideoSize());
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;//获取上下文
		// The WebView must exist before any loadHomestyle call, because loadHomestyle returns
		// early on a null webView.
		initContentView();
		util = new SharePreferenceUtil(context, "enternal_user_infos");
		//根据用户加载用户自己的家园或者其他人的家园
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras with a "type" string, or this throws
		// NullPointerException. A value other than "self" or "other" loads no style but still
		// binds music.
		if (bundle.getString("type").equals("self")) { // 自己的tab加载自己的家园
			uid = getIntent().getStringExtra("uid");//获取用户的id
			// The style id comes from shared preferences, while the zip URL and size for a
			// possible download come from the logged-in user. Appending "" turns the size into a
			// string for parseInt, which throws on a non-numeric value.
			loadHomestyle(util.getHomeStyleId(),UserDaoService.getLoginUser(EternalApp.getInstance()).getZipPath(),
					Integer.parseInt(UserDaoService.getLoginUser(EternalApp.getInstance()).getFileSize()+""));//加载自己家园的风格
		} else if (bundle.getString("type").equals("other")) {
			familyMember = (NewFamilyMember) bundle.getSerializable("familymember");
			uid = familyMember.getAssociateUserId();
			// Asynchronous: the style is loaded later through the handler.
			getOtherHomeStyle();//加载其他的用户家园风格
		}
		
		// Music is bound whichever branch ran, and unbound in onDestroy.
		initMusicService();//启动服务
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initContentView() {
		webView = new MyWebView(context);
		settings = webView.getSettings();
		// Cache first, so cached resources load without a network round trip.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//本地加载的策略模式
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setUseWideViewPort(true);//设置网页的大小
		settings.setUseWideViewPort(true);//设置网页的大小
		settings.setLoadWithOverviewMode(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(new MyWebViewClient());//添加监听客户端
		webView.requestFocus();//获取焦点的方法
		webView.setWebChromeClient(m_chromeClient);//添加监听
		setContentView(webView);
		// The dialog is closed by message 200 after 2000 ms, or earlier when the page requests
		// loaded.js.cache.
		Tool.ShowSmallProgressDialog(context, getResources().getString(R.string.progress_dialog), true);
		handler.sendEmptyMessageDelayed(200, 2000L);
		
	}
	
	/**
	 * 加载样式
	 * */
	private void loadHomestyle(int  styleId,String url,int size){
		// The handler can still deliver a style message after onDestroy has set webView to null.
		if (webView == null) {
			return;
		}
		// Style 2 is the preset page and needs no file check.
		if (styleId == 2) {
			//加载预设风格
			localUrl = Addresses.MY_HOME_STYLE2;
		} else { 
			//加载本地服务器的风格
			localUrl = HomeStyleDownloadTool.getHomeStyleIndex(styleId);
			AppLog.d("long", "localUrl:"+localUrl);
			File file = new File(localUrl);
			// A missing index file means the style is not on disk yet. The preset is shown now,
			// and the zip download starts only when checkNetStateType returns 1; otherwise only a
			// toast is shown.
			if(!file.exists()){
				localUrl = Addresses.MY_HOME_STYLE2;
				if (Tool.checkNetStateType(context)==1) {
					startDownload(styleId,url, size);
				}else{
					ToastUtil.longToast(context, "您选择的房子风格本地没有，"
							+"当处于wifi状态下会自行下载使用，当前为您显示默认房子风格。");
				}
				
			}
		}
		
		localUrl = "file:///" + localUrl;
		webView.loadUrl(localUrl.replace("_android", "_offline"));//加载
	}
	
	
	
	private WebChromeClient m_chromeClient = new WebChromeClient()
	{

		// Page alerts become short toasts. Confirming the result lets the script continue, and
		// returning true suppresses the WebView's own dialog.
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			ToastUtil.shortToast(context, message);
			result.confirm();
			return true;
		}
		
	};
	
	@Override
	public void onClick(View v) {
	}

	/**
	 * 获取用户的家园风格
	 */
	public void getOtherHomeStyle() {
		// "userid" is the linked member's own user id, set in the "other" branch of onCreate.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", uid);
		params.put("userdata", "style");
		params.put("grouptype", "0");
		params.put("count", "10");

		// The server success and error callbacks both read the style from the local database via
		// getHomeStyleByDao, so the reply object is not inspected here; onDBDataCallBack does
		// nothing.
		DataManager dataManager = new SearchDataManager();
		dataManager.getData(context, params, HttpRequestID.CONNECTION_DATA,
				new DataManager.IDataCallBack() {
					@Override
					public void onServerDataErrorCallBack(int error,
							HttpRequestID requestID) {
						getHomeStyleByDao();
					}

					@Override
					public void onServerDataCallBack(Object object,
							HttpRequestID requestID) {
						
						getHomeStyleByDao();
					}

					@Override
					public void onDBDataCallBack(Object object) {
					}

				});
	}

	private void getHomeStyleByDao() {
		// Takes the first stored record of kind 2 for uid and posts it as message 1. With no
		// record, message 100 falls back to the preset style.
		List<VideoBean> beans = VideoService.getVideosByKind(context,2,uid);
		if (beans != null && beans.size()!=0) {
			VideoBean videoBean = beans.get(0);
			AppLog.d("long", "videoBean.getStyleId():"+videoBean.getStyleId());
			Message msg = new Message();
			msg.what = 1;
			msg.obj = videoBean;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(100);
		}
	}


	// webview客户端

	private class MyWebViewClient extends WebViewClient {
		// 加载页面之前

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			AppLog.d("long", "url test = " + url.toString());
			// A success marker URL swaps back to the stored local style page. A failure marker
			// blanks the view and builds a dialog that leads to SudokuActivity or closes this
			// screen.
			if (url.toString().startsWith(Addresses.SERVICE_SUCESS)) {
				webView.loadUrl(localUrl.toString());
			} else if (url.toString().startsWith(Addresses.SERVICE_FAILURE)) {
				webView.loadData("", "", "");
				CenterDialog networkDialog = new CenterDialog(context,
						"网络不给力，进入创建图书馆");
				networkDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

					@Override
					public void onClickPositiveButton() {
						startActivity(MyHomeActivity.this, SudokuActivity.class);
					}

					@Override
					public void onClickNegativeButton() {
						finish();
					}

				});
			}
		}
		// 是否覆盖URL加载

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppLog.d("long", "shouldOverrideUrlLoading url:" + url);
			// Returning true stops the WebView from navigating to the video cache script or to a
			// URL ending in /home/photo; every other URL gets the default handling.
			if (url.startsWith("http://" + Addresses.LOGIN_DOMAIN1
					+ "/home/video.js.cache")
					|| url.endsWith(Addresses.LOGIN_DOMAIN1 + "/home/photo")) {
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
			return true;
		}
		

		
		@SuppressLint("NewApi")
		@Override
		public void onLoadResource(WebView view,String url) {
			AppLog.d("long", "onLoadResource:"+url);
			// The page signals actions by requesting resources whose URL contains a marker, and
			// each branch maps one marker to a screen or command. A non-null static instance of
			// the target screen means it is already open, so no second copy starts. isTimeTooShort
			// returns false, so that check never blocks.
			if (url.contains("home/video.js.cache")) {
				if (CheckVideoActivity.getInstance() != null || isTimeTooShort()) {
					return;
				} else {
					AppLog.d("long", "startactivity"+url);
					Intent intent = new Intent(MyHomeActivity.this, CheckVideoActivity.class);
					intent.putExtra("userid", uid);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			} else if (url.contains("home/family.js.cache")) {
				if (NewFamilyTreeActivity.mInstance != null || isTimeTooShort()) {
					return;
				} else {
					// The family tree opens only when the logged-in user has a non-empty mobile
					// number; otherwise a toast points the user to complete their info.
					if (UserDaoService.getLoginUser(EternalApp.getInstance()).getMobile()!=null&&
							!UserDaoService.getLoginUser(EternalApp.getInstance()).getMobile().equals("")) {
						// The origin "myhome" is saved both in preferences and in the bundle
						// passed to the family tree.
						util.setFamilyMemberFrom("myhome");
						Bundle bundle = new Bundle();
						bundle.putString("from", "myhome");
						if (familyMember != null) {
							bundle.putSerializable("member", familyMember);
						}
						Intent intent = new Intent(MyHomeActivity.this, NewFamilyTreeActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}else{
						ToastUtil.shortToast(context, "您还未完善信息，请先去九宫格完善信息");
					}
				}
			} else if (url.contains("home/leavemessage.js")) {
				if (isTimeTooShort()) {
					return;
				} else {
					startActivity(context, LeaveMessageActivity.class);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			} else if (url.contains("home/book.js.cache")) {
				if (NewHomeNoteListActivity.getInstance() != null || isTimeTooShort()) {
					return;
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("uid", uid);
					AppLog.d("dingding", "拦截到书籍列表uid=="+uid);
					startActivity(context, NewHomeNoteListActivity.class,bundle);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			} else if (url.contains("home/photo.js.cache")) {
				if (isTimeTooShort()) {
					return;
				} else {
					Intent intent = new Intent(MyHomeActivity.this,LifetimeInHomeActivity.class);
					intent.putExtra("isFromHome",true);
					intent.putExtra("groupId",-100);
					intent.putExtra("uid",uid);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
				
			} else if (url.contains("loaded.js.cache")) {
					// Closes the progress dialog from initContentView as soon as the page reports
					// it has loaded.
					Tool.closeSMallProgressDialog();
			} else if (url.contains("switchscene.js.cache")) {
				// A scene switch shows a second dialog, which message 200 closes after 500 ms.
				Tool.ShowSmallProgressDialog(context, getResources().getString(R.string.changing_view), true);
				handler.sendEmptyMessageDelayed(200, 500);
			}else if (url.endsWith("wap/user/home")) {
				// Leaving the home logs the user out on lock state 2; any other state returns to
				// CircleMainActivity.
				if (UserDaoService.getLoginUser(EternalApp.getInstance()).getLockState() == 2){
					finish();
					Tool.logout(context,0);
				}
				else {
					finish();
					webView.loadData("", "", "");
					startActivity(MyHomeActivity.this, CircleMainActivity.class);
				}
			} else if (url.contains("home/musicPlay")) {
				if (isTimeTooShort()) {
					return;
				} else {
					AppLog.d("MMM", "musicPlay");
					// Each music marker broadcasts action "com.lorranix.music" with state 0 for
					// play, 1 pause, 2 previous and 3 next.
					Intent intent = new Intent("com.lorranix.music");
					intent.putExtra("state", 0);
					sendBroadcast(intent);
				}
			} else if (url.contains("home/musicPause")) {
				if (isTimeTooShort()) {
					return;
				} else {
					AppLog.d("MMM","musicPause");
					Intent intent = new Intent("com.lorranix.music");
					intent.putExtra("state", 1);
					sendBroadcast(intent);
				}
			} else if (url.contains("home/musicPre")) {
				if (isTimeTooShort()) {
					return;
				} else {
					AppLog.d("MMM", "musicPre");
					Intent intent = new Intent("com.lorranix.music");
					intent.putExtra("state", 2);
					sendBroadcast(intent);
				}
			} else if (url.contains("home/musicNext")) {
				if (isTimeTooShort()) {
					return;
				} else {
					AppLog.d("MMM", "musicNext");
					Intent intent = new Intent("com.lorranix.music");
					intent.putExtra("state", 3);
					sendBroadcast(intent);
				}
			}
			AppLog.d("MMM", "url===="+url);
			// Every URL, matched or not, still reaches the default handler.
			super.onLoadResource(view, url);
		}
		// 加载页面完成后

		@SuppressLint("NewApi")
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After each page load, the page is told to run validation, to use its local caches
			// for video, photo, family, book and music, and whether the user is locked (lock state
			// 2).
			webView.loadUrl("javascript:getValidationJS()");
			//开启缓存
			webView.loadUrl("javascript:window.useVideoCache = true");
			webView.loadUrl("javascript:window.usePhotoCache = true");
			webView.loadUrl("javascript:window.useFamilyCache = true");
			webView.loadUrl("javascript:window.useBookCache = true");
			webView.loadUrl("javascript:window.useMusicCache = true");
			AppLog.d("long", "getLockState():"+UserDaoService.getLoginUser(EternalApp.getInstance()).getLockState());
			if (UserDaoService.getLoginUser(EternalApp.getInstance()).getLockState() == 2) {
					webView.loadUrl("javascript:window.userHadLocked=true;");
				} else {
					webView.loadUrl("javascript:window.userHadLocked=false;");
				}
			
			// Only without internet is the music script from MyHomeService evaluated; with
			// internet nothing more happens.
			if (Tool.isHaveInternet(context)) {
				
			}else{
				String musicJs = MyHomeService.getMusicJs(context, uid);
				AppLog.d("long", "musicJs:"+musicJs);
				webView.loadUrl("javascript:"+musicJs);
			}
		}

		//加载前错误
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error replaces the page with empty content; the details only go to the log.
			webView.loadData("", "", "");
			AppLog.d("onReceivedError", "errorCode:"+errorCode);
			AppLog.d("onReceivedError", "failingUrl:"+failingUrl);
			AppLog.d("onReceivedError", "description:"+description);
		}
	}
	
	/**
	 * Registers the chosen style's zip as a download record of kind 2 and hands it to
	 * DownloadService, resuming from any partial file already on disk.
	 */
	private void startDownload (int styleId, String url,int size) {
		File file = new File(HomeStyleDownloadTool.getHomeStyleDownloadZipPath(styleId));
		String videoId = styleId+"";
		DownloadTaskUtil downloadTaskUtil = DownloadTaskQueue.getDownloadTaskUtil(videoId);
		// A queued task under this style id means a download is already running, so only a toast
		// is shown.
		if(downloadTaskUtil != null){
			ToastUtil.longToast(context, "您选择的房子风格已在下载中，当前为您显示默认房子风格。");
			return;
		}
		ToastUtil.longToast(context, "将为您下载您选择的房子风格，当前为您显示默认房子风格。");
		VideoBean bean = new VideoBean();
		bean.setVideoId(videoId);
		AppLog.d("long", "bean.getVideoId()："+bean.getVideoId());
		bean.setPath(HomeStyleDownloadTool.getHomeStyleDownloadZipPath(styleId));
		bean.setName("已设置的模版");
		bean.setDescribe("已设置的模版");
		// Sets the resume offset. An existing partial zip of 1,048,576 bytes gives position
		// 1048576, sent as the string "1048576" in mPosition, while a new file starts at 0. A
		// failed createNewFile is only printed, and the position stays 0.
		if(file.exists()){
			bean.setPosition(file.length());
		}else{
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bean.setPosition(0);
		}
		bean.setType(1);
		int status = 0;
		int downloadSize = DownloadTaskQueue.getAllDownloadTaskSize();
		int uploadSize = TaskQueue.getAllUploadTaskSize();
		// Status is 3 when any download or upload task is already queued, otherwise 2.
		if(downloadSize + uploadSize > 0) {
			status = 3;
		} else {
			status = 2;
		}

		AppLog.d("long", "status:"+status);
		bean.setStatus(status);
		bean.setIsLocal(0);
		bean.setStyleId(styleId);
		bean.setUid(UserDaoService.getLoginUser(this).getUserId());
		bean.setUrl(url);
		bean.setKind(2);
		bean.setVideoSize(size);
		// Deleting the old record first leaves one record per style id; the new row id is sent to
		// the service as mId.
		VideoService.deleteHomeStyleByVideoId(context,videoId);
		int id = VideoService.addVideo(context, bean);
		
		AppLog.d("123", "bean.getUrl()"+bean.getUrl());
		AppLog.d("long", "id===============" + id);
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("videoId", bean.getVideoId());
		intent.putExtra("mPosition", bean.getPosition() +"");
		intent.putExtra("mPath", bean.getPath());
		intent.putExtra("mUrl", bean.getUrl());
		intent.putExtra("mId", id+"");
		intent.putExtra("kind", 2);
		context.startService(intent);
	}

	// 下载结束
	public void onComplete() {
		// Asks whether to reload with the new style. The button set as negative carries the
		// confirm label: it restarts this activity with the same extras plus memoryCode, so
		// onCreate picks the style again. The positive button only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("下载完成");
		builder.setMessage("所设置的模版下载完成，是否重新加载新模版？");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				Intent intent = new Intent(context, MyHomeActivity.class);
				intent.putExtras(getIntent());
				intent.putExtra("memoryCode", memoryCode);
				context.startActivity(intent);
			}
		});

		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Both network callbacks from the base class are empty; the style request uses its own
	 * callback in getOtherHomeStyle.
	 */
	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
		
	}

	@Override
	public void HttpResponseError(int errorCode, HttpRequestID requestID) {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) opens the confirm dialog and is consumed.
		// Confirming logs out on lock state 2 and otherwise returns to CircleMainActivity. Every
		// other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			CenterDialog exitDialog = new CenterDialog(context, "您确定要退出房子么？");
			exitDialog
					.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

						@Override
						public void onClickPositiveButton() {
							if (UserDaoService.getLoginUser(EternalApp.getInstance()).getLockState() == 2) {
								finish();
								Tool.logout(context, 0);
								return;
							}
							startActivity(new Intent(context,CircleMainActivity.class));
							finish();
						}

						@Override
						public void onClickNegativeButton() {
							
						}

					});
			return true;
		}

		return false;
	}
	@Override
	protected void onDestroy() {
		// Tears down the WebView and deletes its database files. A blank TextView replaces it as
		// the content view before destroy, so it is detached first.
		if (webView!=null) {
			webView.clearAnimation();
			webView.clearView();
			webView.destroyDrawingCache();    
			webView.clearHistory();
	        webView.stopLoading();
	        webView.removeAllViews();
	        webView.clearCache(true);
	        webView.clearFormData();
	        context.deleteDatabase("webview.db");
	        context.deleteDatabase("webviewCache.db");
	        
	        setContentView(new TextView(context));
	        webView.destroy();
	        webView = null;
		}
		// Unbinds the connection made in onCreate. context is set to null right after, so nothing
		// that runs later may use it.
		stopMusicService();
		context = null; 
		super.onDestroy();
	}
	private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Music starts as soon as the bind completes. The binder is cast to
			// HomeMusicService.MyBinder, so the service must return that type.
			HomeMusicService.MyBinder binder =(HomeMusicService.MyBinder)service;
			binder.getService().startMusic();
		}
	};
	private void initMusicService() {
		Intent intent = new Intent(this,HomeMusicService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; this binding is released in
		// stopMusicService.
		bindService(intent, conn, BIND_AUTO_CREATE);
	}
	private void stopMusicService(){
		unbindService(conn);
		AppLog.d("dingding", "停止了音乐服务");
	}
	@Override
	protected void onResume() {
		// Each resume asks the page, through its own functions, to continue music after video or
		// photo screens; webView must be non-null here.
		webView.loadUrl("javascript:window.videoToContinueMusic()");
		webView.loadUrl("javascript:window.photoToContinueMusic()");
		super.onResume();
	}
	/**
	 * 记录本次拦截的时间，始终返回false
	 * @return
	 */
	private boolean isTimeTooShort(){
		startLinkTime = System.currentTimeMillis();
		return false;
	}
}
