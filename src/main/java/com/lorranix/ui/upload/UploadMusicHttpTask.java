/*
 * Uploads a local music file to the server as a raw HTTP POST over a plain socket, resuming from a
 * given byte offset, and runs as an AsyncTask. doInBackground first marks the stored VideoBean as
 * uploading. It then streams the remaining bytes in 128-byte chunks, publishing the running byte
 * count, and reads the reply until the text ends with a closing brace. If the transfer fails or is
 * stopped, the byte count reached is written back to the VideoBean so a later task can resume.
 * onPostExecute removes the task from TaskQueue, stops UploadMusicService when the queue is empty,
 * and on success stores the server's record, copies the file and updates the upload screens.
 */
package com.lorranix.ui.upload;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lorranix.Addresses;
import com.lorranix.EternalApp;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.service.UploadMusicService;
import com.lorranix.ui.more.NewBackgroundMusicActiviy;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.JsonUtils;
import com.lorranix.util.ScreenManager;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMusicHttpTask extends AsyncTask<String, Integer, String> {
	private String json = "";
	/**
	 * Absolute file offset reached so far, not bytes sent in this run: it starts at the resume
	 * position and grows by each chunk written.
	 */
	public int count = 0;
	private String musicname;
	private int id;
	private VideoBean videoBean;
	private String filePath;
	/**
	 * Sentinel result; onPostExecute matches it with equals to choose the error branch.
	 */
	private String ERROR = "error";
	/**
	 * Set to 1 once the bean is marked uploading and to 2 in onPostExecute, and read through
	 * getRunStatus.
	 */
	private int runStatus = 0;
	/**
	 * Read once when the task is built; its client token and server auth values are sent as
	 * request headers.
	 */
	UserBean userBean = UserDaoService.getLoginUser(EternalApp.getInstance());
	
	/**
	 * Cleared by onCancelled and by failure replies; both the send loop and the finally block test
	 * it.
	 */
	private volatile boolean running = true;
	
	/**
	 * Set by onCancel; ends the send loop and makes onPostExecute skip all result handling.
	 */
	public volatile boolean isCancel = false;
	
	private int position;
	
	public UploadMusicHttpTask(){
		
	}

	private Context context;

	public UploadMusicHttpTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... args) {
		// Arguments are path, name, database id and resume offset; the two numbers are parsed
		// before the try block, so a non-numeric value escapes its handler.
		filePath = args[0];
		musicname = args[1];
		id = Integer.parseInt(args[2]);
		position = Integer.parseInt(args[3]);
		AppLog.d("dingdong", "filePath==" + filePath + "  musicname==" + musicname + "  id==" + id + " position===" + position );
		videoBean = VideoService.getVideoBeanById(context, id);
		if(videoBean==null){
			return ERROR;
		}
		// Status 1 marks the row as uploading; the database is written only when the value
		// changes.
		if (1 != videoBean.getStatus()) {
			videoBean.setStatus(1);
			VideoService.updateVideo(context, videoBean);
		}
		runStatus = 1;
		File file = new File(filePath);
		// Example: resuming at 4096 and sending one full chunk makes count 4224.
		count = position;
		Socket so = null;
		RandomAccessFile ras = null;
		try {
			// set time out to 60s
			so = new Socket(Addresses.DST_NAME, 80);
			so.setSoTimeout(60 * 1000);
			long total = file.length();
			StringBuffer post = new StringBuffer(
					"POST /api/music/socketuploadMusic HTTP/1.1\r\n");
			post.append("Host: " + Addresses.DST_NAME + "\r\n");
			post.append("Accept: text/html\r\n");
			post.append("Connection: Close\r\n");
			// Declares only the unsent part, e.g. a 10000-byte file resumed at 4096 gives 5904,
			// while the position and filesize headers place that part in the whole file.
			post.append("Content-Length: " + (total - position) + "\r\n");
			post.append("Content-Type: multipart/form-data\r\n");
			post.append("position: " + position + "\r\n");
			post.append("filesize: " + total + "\r\n");
			post.append("clienttoken: "+userBean.getClientToken()+"\r\n");
			post.append("serverauth: "+userBean.getServerAuth()+"\r\n");
			post.append("musicname: "+URLEncoder.encode(musicname, "UTF-8")+"\r\n");
			post.append("flag:breakupload\r\n");
			post.append("sourceid: "+ videoBean.getVideoId() + "\r\n");
			AppLog.d("video", "post==== position: " + position + " filesize: " + total);
			OutputStream os = so.getOutputStream();
			PrintStream out = new PrintStream(os, true, "UTF-8");
			// println adds a line break after the last header's CRLF, closing the header block
			// before the body bytes follow.
			out.println(post);
			ras = new RandomAccessFile(file, "r");
			// Skips the bytes the server already holds, so the body matches the declared length.
			ras.seek(position);
			byte[] b = new byte[128];
			while (!isCancel && running) {
				int len = ras.read(b);
				 if (-1 == len) {

				 break;
				 }
				// A file removed during the upload returns ERROR; the finally block still closes
				// the file and socket.
				if (!file.exists()) {
					return ERROR;
				}
				os.write(b,0,len);
				count+=len;
				publishProgress(count);
			}
			if (running && !isCancel) {
				Scanner sc = new Scanner(so.getInputStream());
				// Lines are joined without separators, so reading stops at the first line that
				// leaves the text ending in a closing brace.
				while (sc.hasNextLine()) {
					String line = sc.nextLine();
					AppLog.d("long", "video line:" + line + "=====System.currentTimeMillis()===" + System.currentTimeMillis());
					json+=line;
					if (json.endsWith("}")) {
						break;
					}
				}
				sc.close();
				AppLog.d("long", "json===" + json);
				if (json == null || "".equals(json))
					return null;
				// The text starts with the status line, e.g. "HTTP/1.1 200 OK", whose characters 9
				// to 11 are the code "200".
				int status = Integer.parseInt(json.substring(9, 12));
				if (status >= 200 && status < 300) {
					AppLog.d("long", "status===" + status);
					// Keeps only the JSON body, from the first opening brace to the last closing
					// brace.
					int startIndex = json.indexOf("{");
					int lastIndex = json.lastIndexOf("}");
					json = json.substring(startIndex, lastIndex + 1);
					JSONObject jo;
					try {
						jo = new JSONObject(json);
						int success = Integer.parseInt(jo.getString("success"));
						// A success value of 1 updates the login user's used space, but only while
						// a network is available.
						if (1 == success) {
							JSONObject meta = jo.getJSONObject("meta");
							Long spaceUsed = Long.valueOf(meta.getString("spaceused"));
							if (Tool.isHaveInternet(context)) {
								UserBean user = UserDaoService.getLoginUser(EternalApp.getInstance());
								user.setSpaceUsed(spaceUsed);
								UserDaoService.updateLoginUser(context, user);
							}
						}else{
							// A rejection shows the server message on the UI thread and clears
							// running, so the finally block saves the position and onPostExecute
							// takes the stopped branch.
							final String message = jo.getString("message");
							ScreenManager.getActivityManager().currentActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtil.shortToast(context,
											message);
									running =false;
								}
							});
							running = false;
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return ERROR;
					}

				}else if (status>=400&&status<500) {
					ScreenManager.getActivityManager().currentActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtil.shortToast(context,
									"无法访问资源，上传失败...");
						}
					});
					running = false;
				}else if (status>=500&&status<600) {
					ScreenManager.getActivityManager().currentActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtil.shortToast(context,
									"服务器繁忙，上传失败...");
						}
					});
					running = false;
				}
			}
			// Reached only without an exception; the finally block closes the file and socket on
			// every path.
			os.flush();
			out.close();
			os.close();
			so.close();
		} catch (Exception e) {
			// Any exception, such as a failed connect or 60 seconds without data, saves count as
			// the resume point and returns ERROR.
			e.printStackTrace();
			AppLog.d("dingding", "position   pause===" + count);
			videoBean.setPosition(count);
			videoBean.setPausePosition(count);
			VideoService.updateVideo(context, videoBean);
			return ERROR;
		} finally {
			try {
				if (ras != null) ras.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (so != null) so.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// when the upload was stopped, keep the reached position and reset the state
			if ((running&&!isCancel) || running) {
				
			}else{
				AppLog.d("dingdong", "running===false" + "videoBean.getId()==" + videoBean.getId());
				// Saved positions only move forward: a stored 8192 stays when count is 4224.
				if(count>videoBean.getPausePosition()){
					videoBean.setUploadHttpPausePosition(count);
					videoBean.setPosition(count);
					videoBean.setPausePosition(count);
					}
				// Status and type 0 mark the row as no longer uploading.
				videoBean.setStatus(0);
				videoBean.setType(0);
				VideoService.updateVideo(context, videoBean);
				
			}
		}
		return json;
	}

	@Override
	protected void onPostExecute(String json) {
		runStatus = 2;
		if (videoBean != null) {
			// Tasks are keyed by the bean's database id as a string.
			TaskQueue.removeUploadMusicHttpTask(videoBean.getId()+"");
			AppLog.d("dingdong", "=UploadMusicHttpTask==TaskQueue.getUploadMusicHttpTaskSize()===" + TaskQueue.getUploadMusicHttpTaskSize());
			if(TaskQueue.getUploadMusicHttpTaskSize() == 0){
				AppLog.d("dingdong", "=UploadMusicHttpTask==stopService");
				//上传歌曲的service停止
				Intent intent = new Intent(context, UploadMusicService.class);
				context.stopService(intent);
			}
			if (isCancel) {

			} else {
				if (ERROR.equals(json)) {
					Tool.closeSMallProgressDialog();
					// A network type of 0 picks the network toast; any other value picks the
					// general error toast.
					if (Tool.getNetWorkType(context) == 0) {
						ToastUtil.shortToast(context, "网络不给力！");
					} else {
						ToastUtil.shortToast(context, "上传出现异常！");
					}
					if (NewBackgroundMusicActiviy.getInstance() != null) {
						NewBackgroundMusicActiviy.getInstance().setTop();
					}
					if (UploadFragment.getInstance() != null) {
						if(UploadFragment.getInstance().mAdapter != null){
							UploadFragment.getInstance().mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					if (running) {
						if (json != null && !isCancel) {
							// Parses the field, which holds the trimmed body on a 2xx reply.
							VideoBean workVideoBean = (VideoBean) JsonUtils.parsBean(HttpRequestID.UPLOAD_MUSIC, this.json);
							if (workVideoBean != null) {
								List<VideoBean> musicBeansCache = new ArrayList<VideoBean>();
								workVideoBean.setUid(
										UserDaoService
										.getLoginUser(context)
										.getUserId());
								musicBeansCache.add(workVideoBean);
								// Taking the local id makes updateVideo overwrite the row being
								// uploaded; type 2, isLocal 1 and a path in the user's music
								// folder describe the finished copy.
								workVideoBean.setId(videoBean.getId());
								FileDirManager fileDirManager = new FileDirManager(
										UserDaoService
												.getLoginUser(
														EternalApp
																.getInstance())
												.getUserId());
								File copy = new File(fileDirManager.getMUSIC(),
										workVideoBean.getName());
								String path = copy.getAbsolutePath();
								workVideoBean.setPath(path);
								workVideoBean.setIsLocal(1);
								workVideoBean
										.setType(2);
								VideoService.updateVideo(context,
										workVideoBean);
								// Copies the source file into that folder after the database row
								// already points there.
								Tool.copyFile(filePath, path);
								if (NewBackgroundMusicActiviy.getInstance() != null) {
									NewBackgroundMusicActiviy.getInstance()
											.setUploadSuccess(musicBeansCache);
									NewBackgroundMusicActiviy.getInstance()
											.setTop();
								}
							}
							if (UploadFragment.getInstance() != null) {
								int position = UploadFragment.getInstance().mAdapter.getPositionById(videoBean.getId());
								// Checks the row index against the adapter's beans before touching
								// its operation text.
								if(position >= 0 && UploadFragment.getInstance().mAdapter.beans.size() > position){
									UploadFragment.getInstance().mAdapter.mOperationTexts.get(position).setText("已完成");
									UploadFragment.getInstance().notifyDataByPosition(videoBean, position);
								}
							}
							ToastUtil
									.shortToast(context, "上传成功");
						}
					} else {
						// A stopped upload only refreshes the lists and closes the progress
						// dialog.
						if (NewBackgroundMusicActiviy.getInstance() != null) {
							NewBackgroundMusicActiviy.getInstance().setTop();
						}
						if (UploadFragment.getInstance() != null) {
							if(UploadFragment.getInstance().mAdapter != null){
								UploadFragment.getInstance().mAdapter.notifyDataSetChanged();
							}
						}
						Tool.closeSMallProgressDialog();
					}
				}
			}
		}
	}
	
	public int getRunStatus(){
		return runStatus;
	}
	
	@Override
	protected void onCancelled() {
		running = false;
	}
	
	/**
	 * Not an AsyncTask callback; setting the flag lets the send loop stop while onPostExecute
	 * still runs.
	 */
	protected void onCancel(){
		this.isCancel = true;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) { 
		super.onProgressUpdate(values);
		// The value is an absolute byte offset, passed on only when the fragment exists and its
		// progress list is non-empty.
		if(!isCancelled()){
			int curPostion =values[0];
			if(UploadFragment.getInstance() != null){
				if(UploadFragment.getInstance().mAdapter.progressList.size() != 0){
					int position = UploadFragment.getInstance().mAdapter.getPositionById(id);
					UploadFragment.getInstance().onProgressChange(position, curPostion);
				}
			}
		}
	}
}
