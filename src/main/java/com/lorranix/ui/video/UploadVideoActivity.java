/*
 * Lets the user attach a description and an access level to a local video and then start its
 * upload. The "uri" extra is used as a file path: it drives the thumbnail, the file size and the
 * file name. The upload menu item goes through network checks and the isEdit guard into
 * uploadVideo. uploadVideo validates the description and builds the request map, then startUpload
 * sends that map through UploadDataManager. On success a VideoBean is stored, UploadService is
 * started and the screen closes; on error a message is shown and isEdit is reset so the user can
 * retry.
 */
package com.lorranix.ui.video;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.DataManager.IUploadDataCallBack;
import com.lorranix.data.UploadDataManager;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.service.UploadService;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.ui.upload.TaskQueue;
import com.lorranix.ui.widget.SlipSwitch;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;
import com.lorranix.view.CenterDialog.OnCenterDialogListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadVideoActivity extends BaseActivity {
	private SlipSwitch mIsOpenSweitch;//隐私开关
	private ImageView mScreenShot;//视频缩略图
	private EditText mDescribe;//视频描述
	/**
	 * Static, so it outlives any one instance; setIUploadSizeCallBack stores only the first
	 * callback given while this is null.
	 */
	public static IUploadSizeCallBack iCallBack;
	public String uriStr;
	public String mPosition;
	public String mVideoId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_upload);
		// This path feeds the thumbnail lookup, new File(...) for the size, and the file name sent
		// to the server.
		uriStr = getIntent().getExtras().getString("uri");
		AppLog.d("long", "uriStr===" + uriStr);
		initSelf();
	}
	
	public static void setIUploadSizeCallBack(IUploadSizeCallBack callBack) {
		if (iCallBack == null) {
			iCallBack = callBack;
		}
	}

	/**
	 * Views must be bound before initData, which reads the switch and the thumbnail view.
	 */
	private void initSelf() {
		findViewById();
		initData();
	}

	private void findViewById() {
		mIsOpenSweitch = (SlipSwitch) findViewById(R.id.open_switch);
		mScreenShot = (ImageView) findViewById(R.id.screenshot);
		mDescribe = (EditText) findViewById(R.id.describe);
	}

	private void initData() {
		actionBar.setTitle("上传视频");
		mIsOpenSweitch.setImageRes(R.drawable.open_yes, R.drawable.open_no,
				R.drawable.open_switch);
		// Starting switched off means an untouched switch sends accessLevel 0.
		mIsOpenSweitch.setSwitchState(false);
		Bitmap bm =Tool.getVideoThumbnail(getContentResolver(), uriStr);
		// When no thumbnail can be made, the default cover image is shown instead.
		if (bm == null) {
			AppLog.d("dingdong", "bm is null uriStr="+uriStr);
			mScreenShot.setImageResource(R.drawable.video_cover);
		}else{
			AppLog.d("dingdong", "bitmap==" + bm.getHeight() + "---witdh=="
					+ bm.getWidth());
			mScreenShot.setImageBitmap(bm);
		}
	}
	
	@Override
	public void onClick(View v) {

	}
	/**
	 * Positive re-checks isEdit so a second confirmation cannot start a parallel attempt; negative
	 * leaves isEdit as the caller left it.
	 */
	private void showNetDialog(Context context){
		CenterDialog centerDialog = new CenterDialog(context,"当前网络为2G/3G,网速较慢,是否上传?");
		centerDialog.setOnCenterDialogListener(new OnCenterDialogListener() {
			@Override
			public void onClickPositiveButton() {
				if(!isEdit){
					return;
				}
				isEdit = false;
				uploadVideo(false);
			}
			
			@Override
			public void onClickNegativeButton() {
			}
		});
		centerDialog.show();
	}
	
	/**
	 * Gate shared by the menu handler, the dialogs and the upload callbacks; false means an
	 * attempt is running.
	 */
	private Boolean  isEdit = true;
	/**
	 * hasCheckedType true sends checktype with a null value, false sends the literal "checktype";
	 * only the 3011 retry path passes true.
	 */
	private void uploadVideo(boolean hasCheckedType){
		final String mDescribeStr = mDescribe.getText().toString();
		if(TextUtils.isEmpty(mDescribeStr.trim())){
			ToastUtil.shortToast(UploadVideoActivity.this, getResources().getString(R.string.video_info_null));
			isEdit = true;
		}else{
			// Length is counted after trimming: "  hello  " counts as 5 and passes, but an
			// 11-character text is rejected. The untrimmed text is what gets sent as content.
			if(mDescribeStr.trim().length()>10){
				ToastUtil.shortToast(UploadVideoActivity.this, getResources().getString(R.string.video_info_max));
				isEdit = true;
				return;
			}
			File file = new File(uriStr);
			// File.length() gives 0 for a missing file, so such a path is sent with fileSize 0.
			final long length = file.length();
			AppLog.d("dingdong", "length===" + length);
			// For "/sdcard/DCIM/a.mp4" this yields "a.mp4"; a path with no slash gives lastIndexOf
			// -1, so the whole string is kept.
			final String fileName = uriStr.substring(uriStr.lastIndexOf("/")+1,uriStr.length());
			String describe = mDescribe.getText().toString();
			final int accessLevel;
			if(mIsOpenSweitch.getSwitchState()){
				accessLevel = 1;
			}else{
				accessLevel = 0;
			}
			final Map<String, String> map = new HashMap<String, String>();
			map.put("content", describe);
			map.put("filename", fileName);
			map.put("sourceid", String.valueOf(95));
			map.put("fileSize", String.valueOf(length));
			map.put("accessLevel", String.valueOf(accessLevel));
			if(hasCheckedType){
				map.put("checktype", null);
			}else{
				map.put("checktype", "checktype");
			}
			
			// Status 2 asks for confirmation first, 1 uploads at once, and any other value reports
			// no network.
			int status = Tool.checkNetStateType(this);
			if(status == 2){//网络类型为wap网时，显示提示框。
				CenterDialog centerDialog = new CenterDialog(context,getResources().getString(R.string.video_network_tip));
				centerDialog.setOnCenterDialogListener(new OnCenterDialogListener() {
					@Override
					public void onClickPositiveButton() {
						// isEdit stays false here until a success or error callback resets it.
						startUpload(map, fileName, mDescribeStr, (int)length);
					}
					
					@Override
					public void onClickNegativeButton() {
						isEdit = true;
					}
				});
				centerDialog.show();
			}else if(status == 1){//网络类型为net网时，直接上传
				startUpload(map, fileName, mDescribeStr, (int)length);
			}else{//网络类型为无网络时，提示用户无网络。
				Tool.showNetErr(context);
				isEdit = true;
			}
		}
	}
	
	/**
	 * Shows a progress dialog, then sends the metadata under UPLOAD_VIDEO. UI work in the
	 * callbacks is posted with runOnUiThread so it runs on the UI thread.
	 */
	private void startUpload(final Map<String, String> map,final String fileName,final String describeStr,final int length){
		Tool.ShowSmallProgressDialog(context, "视频处理过程中，请稍后", true);
		DataManager dm = new UploadDataManager();
		dm.uploadData(this, map, HttpRequestID.UPLOAD_VIDEO, new IUploadDataCallBack() {
			@Override
			public void onUploadDataSuccessCallBack(Object obj,HttpRequestID requestID) {
				if(requestID == HttpRequestID.UPLOAD_VIDEO){
					Map map = (Map) obj;
					// The reply map must hold a String "videoId" and an Integer "position"; other
					// types make these casts throw.
					final String videoId = (String) map.get("videoId");
					AppLog.d("dingdong", "上传时path=====" + uriStr);
					final int position = (Integer) map.get("position");
					VideoBean bean = new VideoBean();
					bean.setPath(uriStr);
					bean.setName(fileName);
					bean.setDescribe(describeStr);
					bean.setPosition(position);
					bean.setUploadPosition(position);
					bean.setVideoId(videoId);
					bean.setVideoSize(length);
					bean.setIsLocal(1);
					bean.setKind(0);
					bean.setUid(UserDaoService.getLoginUser(UploadVideoActivity.this).getUserId());
					bean.setType(0);
					// Status 3 if any upload or download task is queued, else 1; for example 0
					// uploads plus 2 downloads gives 3.
					int taskStatus = (TaskQueue.getAllUploadTaskSize()+DownloadTaskQueue.getAllDownloadTaskSize()) > 0 ? 3
							: 1;
					mPosition = String.valueOf(position);
					mVideoId = videoId;
					bean.setStatus(taskStatus);
					// The record is stored before the UI-thread block starts UploadService with
					// the same position, videoId and path.
					VideoService.addVideo(UploadVideoActivity.this, bean);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(UploadVideoActivity.this,UploadService.class);
							intent.putExtra("position", String.valueOf(position));
							intent.putExtra("videoId", videoId);
							intent.putExtra("uriStr",uriStr);
							startService(intent);
							Tool.closeSMallProgressDialog();
							ToastUtil.shortToast(UploadVideoActivity.this, getResources().getString(R.string.video_upload_already));
							UploadVideoActivity.this.finish();
							UploadVideoActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
					});
					isEdit = true;
				}
			}
			@Override
			public void onUploadDataErrorCallBack(final int code,HttpRequestID requestID) {
				if(requestID == HttpRequestID.UPLOAD_VIDEO){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Tool.closeSMallProgressDialog();
							// Codes 3015, 3014 and -1 each get their own message, 3011 opens a
							// confirmation dialog, and any other code shows the unsupported-format
							// message.
							if(code == 3015){
								ToastUtil.shortToast(UploadVideoActivity.this, "超出单个视频200M的大小限制！");
							}else if(code == 3014){
								ToastUtil.shortToast(UploadVideoActivity.this, "视频空间不足！");
							}else if(code == 3011){
								// The dialog only gets shown here; isEdit is reset just after, so
								// the retry starts from an unlocked state.
								showUploadTipsDialog(context);
							}else if(code == -1){
								ToastUtil.shortToast(UploadVideoActivity.this, "网络不给力!");
							}else{
								ToastUtil.shortToast(UploadVideoActivity.this, "暂不支持该格式");
							}
							isEdit = true;
						}
					});
				}
			}
		});
	}
	
	private void  showUploadTipsDialog(Context context){
		CenterDialog dialog = new CenterDialog(context, "该视频可能无法完成转码，确定上传？");
		dialog.setOnCenterDialogListener(new OnCenterDialogListener() {
			@Override
			public void onClickPositiveButton() {
				// Re-runs validation and the network-state check with checktype sent as null; the
				// menu handler's network-type check is not repeated.
				uploadVideo(true);
			}
			
			@Override
			public void onClickNegativeButton() {
			}
		});
		dialog.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		if ((item.getItemId() == R.id.action_add)) {
			// Type 0 ends the tap with a toast before isEdit is consulted.
			if(Tool.getNetWorkType(this) == 0){
				ToastUtil.shortToast(UploadVideoActivity.this, "网络不给力...");
				return true;
			}
			// isEdit is false while an attempt is in progress, and every path that ends an attempt
			// sets it back to true. While it is false the tap is ignored; when the network type is
			// anything other than 4, the tap opens the slow-network dialog instead of uploading directly.
			if(!isEdit){
				return true;
			}
			if(Tool.getNetWorkType(this) != 4){
				showNetDialog(this);
				return true;
			}
			isEdit = false;
			uploadVideo(false);
			flag = true;
		} else if(item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			flag = true;
		}else{
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	/**
	 * Signature for the static iCallBack: a video record and a byte count.
	 */
	public interface IUploadSizeCallBack {
		public void onUploadSizeCallBack(VideoBean bean,long upLoadSize);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			flag = true;
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reuses an existing menu resource and retitles its action_add item for uploading.
		getSupportMenuInflater().inflate(R.menu.new_note_create_menu, menu);
		menu.findItem(R.id.action_add).setTitle("上传");
		return true;
	}
	
	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {

	}
	
	@Override
	public void HttpResponseError(int httpErrorNo, HttpRequestID requestID) {

	}
	/**
	 * 判断当前服务是否正在运行
	 * @param mContext
	 * @param className 判断的服务名字
	 * @return true 在运行 false 不在运行
	 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context mContext,String className) {
		// Only the first 30 services returned are checked, and names must match exactly. On newer
		// Android versions getRunningServices lists only the caller's own services.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList 
									= activityManager.getRunningServices(30);
		// An empty list returns false without entering the loop.
		if (!(serviceList.size()>0)) {
			return false;
		}
		for (int i=0; i<serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
}
