/*
 * Shows the logged-in user's pending uploads (records queried with type 0) in a list and lets the
 * user resume, pause or delete each one. onCreateView loads the rows and wires the adapter's
 * button callbacks to resumeServer, pauseServer and showCancelDialog. Resuming asks the server for
 * the offset to continue from, then either marks the record finished or starts UploadService or
 * UploadMusicService at that offset. Other code reaches the fragment through the static
 * getInstance and pushes progress into onProgressChange, which writes into the adapter's per-row
 * progress bars; resume, pause and failure paths read those bars back to save a pause position.
 * Kind 0 rows use the video task map keyed by videoId, and kind 1 rows use the music task map
 * keyed by the record id as a string.
 */
package com.lorranix.ui.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.adapter.UploadAdapter;
import com.lorranix.data.DataManager;
import com.lorranix.data.DeleteDataManager;
import com.lorranix.data.UploadDataManager;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.service.UploadMusicService;
import com.lorranix.service.UploadService;
import com.lorranix.ui.more.NewBackgroundMusicActiviy;
import com.lorranix.ui.video.NewVideoListActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: UploadFragment
 * @Description: 待上传列表fragment
 */
public class UploadFragment extends SherlockFragment {


    /**
     * Rows behind the adapter; the same list instance is handed to UploadAdapter, so later code
     * mutates it in place with remove, clear and addAll instead of reassigning it, and adapter
     * positions index into it.
     */
    public List<VideoBean> beans;
    public UploadAdapter mAdapter;
    private ListView mListView;
    private LinearLayout none;
    /**
     * Static reference used by getInstance; set in initData and cleared in onDestroy.
     */
    private static UploadFragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_view, null);
        mListView = (ListView) view.findViewById(R.id.list);
        none = (LinearLayout) view.findViewById(R.id.none);
        // initData needs mListView and none assigned first, so it must stay after the two
        // findViewById calls.
        initData();
        return view;
    }




    /**
     * @Description: 初始化数据
     */
    private void initData() {
        // Published here so getInstance returns this fragment once its list exists.
        fragment = this;
        // Type 0 selects pending records; a finished upload is updated to type 2, which keeps it
        // out of this query on later reloads.
        beans = VideoService.getAllVideosByType(getActivity(), 0,UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());

        // The "none" view is the empty-list placeholder, shown only when the query returns no
        // rows.
        if (beans.size() == 0) {
            none.setVisibility(View.VISIBLE);
        } else
            none.setVisibility(View.GONE);
        mAdapter = new UploadAdapter(getActivity(), beans);
        mListView.setAdapter(mAdapter);
        // 设置上传回调监听
        mAdapter.setOnResumeUploadListener(new UploadAdapter.IOnResumeUploadListener() {

            @Override
            public void onResumeUpload(VideoBean bean, int position) {//点击开始上传按钮
                resumeServer(bean, position);
            }

            @Override
            public void onPauseUpload(VideoBean bean, int position) {//点击暂停上传按钮
                pauseServer(bean, position);
            }

            @Override
            public void onCancelUpload(VideoBean bean, int position) {//点击删除上传按钮
                showCancelDialog(bean, position);
            }
        });
    }

    /**
     * Re-reads the record by id, so a missing record does nothing at all. The server reply's
     * string form is parsed as the offset to resume from; kind 0 goes through REUPLOAD_VIDEO and
     * kind 1 through REUPLOAD_MUSIC, each handling success and error on the UI thread.
     */
    public void resumeServer(final VideoBean bean, final int position) {
        final VideoBean videoBean = VideoService.getMusicById(getActivity(), bean.getId());
        if (videoBean != null) {
            Tool.ShowSmallProgressDialog(getActivity(), "重新上传中,请稍后！", true);
            Map<String, String> map = new HashMap<String, String>();
            map.put("videoId", videoBean.getVideoId());
            // The saved position is sent so the server can report how much of the file it already
            // holds.
            map.put("position", videoBean.getPosition() + "");
            if(videoBean.getKind() == 0){
				DataManager dm = new UploadDataManager();
				dm.uploadData(getActivity(), map, HttpRequestID.REUPLOAD_VIDEO, new DataManager.IUploadDataCallBack() {

					@Override
					public void onUploadDataSuccessCallBack(final Object obj, HttpRequestID requestID) {
						if (requestID == HttpRequestID.REUPLOAD_VIDEO) {
							// A detached fragment has no activity, so the result is dropped;
							// otherwise the UI work is posted with runOnUiThread.
							if (getActivity() == null) return;
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Status 3 when any upload or download task is queued, else 1;
									// for example one queued upload plus zero downloads gives 1 >
									// 0, so 3.
									int status;
									if (TaskQueue.getAllUploadTaskSize()
											+ DownloadTaskQueue.getAllDownloadTaskSize() > 0) {
										status = 3;
									} else {
										status = 1;
									}

									videoBean.setStatus(status);
									ProgressBar progressBar = mAdapter.progressList.get(position);
									int progress = progressBar.getProgress();
									AppLog.d("ddk", "音乐progress===" + progress);
									// Only a positive bar value is saved, so a bar still at 0
									// cannot overwrite a stored pause position.
									if (progress > 0) {// 防止progress值变了但没保存的情况
										videoBean.setPausePosition(progress);
										VideoService.updateVideo(getActivity(), videoBean);
									}
									// obj's toString must be plain integer text; anything else
									// makes Integer.parseInt throw NumberFormatException.
									int startPosition = Integer.parseInt(obj.toString());
									AppLog.d("ddk", "startPosition===" + startPosition
											+ "videoBean.getVideoSize()===" + videoBean.getVideoSize());
									// When the server already holds the whole file the record is
									// marked done (status 0, type 2) and the row removed; e.g.
									// size 1048576 with a reported offset of 1048576 takes this
									// branch, while 524288 restarts the service at 524288.
									if (startPosition >= videoBean.getVideoSize()) {
										videoBean.setStatus(0);
										videoBean.setType(2);
										VideoService.updateVideo(getActivity(), videoBean);
										Tool.closeSMallProgressDialog();
										// Removes by index, using the position captured when the
										// button was pressed.
										beans.remove(position);
										mAdapter.notifyDataSetChanged();
										// The video list screen, when alive, is told about the
										// finished upload so it can refresh.
										if (NewVideoListActivity.getInstance() != null) {
											AppLog.d("dingding","NewVideoListActivity！=null");
											NewVideoListActivity.getInstance().setTopUpDown();
											NewVideoListActivity.getInstance().setUI(videoBean);
										}else{
											AppLog.d("dingding","NewVideoListActivity==null");
										}
										ToastUtil.shortToast(getActivity(), "视频上传成功！");

									} else {
										// UploadService is started only when no task for this
										// videoId is already in the map, so an active upload does
										// not get a second task.
										if (TaskQueue.uploadTaskMap.get(videoBean.getVideoId()) == null) {
											AppLog.d("dingdong", "重新开启   position===" + startPosition);
											videoBean.setUploadPosition(startPosition);
											videoBean.setPausePosition(startPosition);
											VideoService.updateVideo(getActivity(), videoBean);
											// All extras are passed as strings, including the
											// numeric start offset.
											Intent intent = new Intent(getActivity(), UploadService.class);
											intent.putExtra("position", startPosition + "");
											intent.putExtra("videoId", videoBean.getVideoId());
											intent.putExtra("uriStr", videoBean.getPath());
											getActivity().startService(intent);
										}
										AppLog.d("dingdong","续传一次！bean.getVideoid === " + videoBean.getVideoId());
									}
								}
							});
						}
					}

					@Override
					public void onUploadDataErrorCallBack(final int code, final HttpRequestID requestID) {
						if (requestID == HttpRequestID.REUPLOAD_VIDEO) {
							if (getActivity() == null) return;
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Tool.closeSMallProgressDialog();
									ProgressBar progressBar = mAdapter.progressList.get(position);
									int progress = progressBar.getProgress();
									AppLog.d("ddk", "视频progress===" + progress);
									if (progress > 0) {// 防止progress值变了但没保存的情况
										videoBean.setPausePosition(progress);
										VideoService.updateVideo(getActivity(), videoBean);
									}
									// Removing then reinserting at the same index keeps the
									// selection list's size unchanged while resetting this row's
									// flag to false before redrawing.
									mAdapter.selected.remove(position);
									mAdapter.selected.add(position, false);
									mAdapter.notifyDataSetChanged();
									// Codes -1, 3049 and 5050 each get their own message; every
									// other code tells the user to delete and upload again.
									if (code == -1 ) {
										ToastUtil.shortToast(getActivity(), "网络不给力");
									}else if (code == 3049){
										ToastUtil.shortToast(getActivity(), "服务器正在处理中，请稍后再试");
									}else if (code == 5050){
										ToastUtil.shortToast(getActivity(), "服务器繁忙，请稍后再试");
									} else{
										ToastUtil.shortToast(getActivity(), "上传失败，请删除后重新上传！");
									}
								}
							});
						}
					}
				});
            }else if(videoBean.getKind() == 1){
            	// The music request additionally carries the name and the file size.
            	map.put("musicname",videoBean.getName());
				map.put("filesize",videoBean.getVideoSize()+"");
            	DataManager dm = new UploadDataManager();
				dm.uploadData(getActivity(), map, HttpRequestID.REUPLOAD_MUSIC, new DataManager.IUploadDataCallBack() {
					
					@Override
					public void onUploadDataSuccessCallBack(final Object obj, HttpRequestID requestID) {
						// Unlike the video callbacks, these do not check requestID before acting.
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int status;
								if (TaskQueue.getAllUploadTaskSize()
										+ DownloadTaskQueue.getAllDownloadTaskSize() > 0) {
									status = 3;
								} else {
									status = 1;
								}
								videoBean.setStatus(status);
								ProgressBar progressBar = mAdapter.progressList
										.get(position);

								int progress = progressBar.getProgress();
								AppLog.d("ddk", "音乐progress===" + progress);
								if (progress > 0) {// 防止progress值变了但没保存的情况
									videoBean.setPausePosition(progress);
									VideoService.updateVideo(getActivity(), videoBean);
								}
								
								int startPosition = Integer.parseInt(obj.toString());
								if (startPosition >= videoBean.getVideoSize()) {
									videoBean.setStatus(0);
									videoBean.setType(2);
									VideoService.updateVideo(getActivity(), videoBean);
									// 上传完成，把数据传给音乐页面，让其自动刷新上传数据
									if (NewBackgroundMusicActiviy.getInstance() != null) {
										List<VideoBean> musicBeansCache = new ArrayList<VideoBean>();
										// The uid is filled from the logged-in user before the
										// record is handed to the music screen.
										videoBean.setUid(UserDaoService.getLoginUser(getActivity()).getUserId());
										musicBeansCache.add(videoBean);
										NewBackgroundMusicActiviy.getInstance().setUploadSuccess(musicBeansCache);
										NewBackgroundMusicActiviy.getInstance().setTop();
									}
									Tool.closeSMallProgressDialog();
									beans.remove(position);
									mAdapter.notifyDataSetChanged();
									ToastUtil.shortToast(getActivity(), "音乐上传成功！");
									
								} else {
									// The music service is started with the record id, path, start
									// offset and display name; no existing-task check is made
									// here.
									Intent intent = new Intent(getActivity(), UploadMusicService.class);
									intent.putExtra("id", videoBean.getId() + "");
									intent.putExtra("path", videoBean.getPath());
									intent.putExtra("position", startPosition + "");
									intent.putExtra("displayName", videoBean.getName());
									getActivity().startService(intent);
									AppLog.d("ddk", "music  开始续传了么？");

								}
							}
						});
					}
					
					@Override
					public void onUploadDataErrorCallBack(final int code, HttpRequestID requestID) {
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Tool.closeSMallProgressDialog();
								ProgressBar progressBar = mAdapter.progressList
										.get(position);
								int progress = progressBar.getProgress();
								AppLog.d("ddk", "音乐progress===" + progress);
								if (progress > 0) {//防止progress值变了但没保存的情况
									videoBean.setPausePosition(progress);
									VideoService.updateVideo(getActivity(), videoBean);
								}
								mAdapter.selected.remove(position);
								mAdapter.selected.add(position, false);
								mAdapter.notifyDataSetChanged();
								// Only 3049 gets a distinct message; all other codes share the
								// generic failure text.
								if(code == 3049){
									ToastUtil.shortToast(getActivity(), "服务器繁忙，请稍后续传...");
								}else
								ToastUtil.shortToast(getActivity(), "音乐续传失败...");
							}
						});
					}
				});
            }
        }
    }

    /**
     * Pausing needs a network connection; offline it only shows a toast.
     */
    public void pauseServer(VideoBean bean, int position) {
        AppLog.d("dingdong","暂停上传！bean.getVideoid === " + bean.getVideoId());
        if (!Tool.isHaveInternet(getActivity())) {
            ToastUtil.shortToast(getActivity(), "网络不给力！");
        }else{
            pauseUpload(bean, position);
        }
    }

    /**
     * Saves the bar's value as the pause position, then pauses only a task whose run status is 1;
     * any other status is reported as waiting and left alone.
     */
    public void pauseUpload(VideoBean bean, int position) {
    	//暂停保存进度
		ProgressBar progressBar = mAdapter.progressList
				.get(position);
		int progress = progressBar.getProgress();
		if (progress > 0) {//防止progress值变了但没保存的情况
			bean.setPausePosition(progress);
			VideoService.updateVideo(getActivity(), bean);
		}
    	if (bean.getKind() == 0) {//视频
    		// Video tasks are looked up by videoId.
    		if (TaskQueue.uploadTaskMap.get(bean.getVideoId()).getRunStatus() == 1) {
    			Tool.ShowSmallProgressDialog(getActivity(), "暂停上传中,请稍后！", true);
    			TaskQueue.pauseUploadTask(bean.getVideoId());
    			AppLog.d("dingdong","运行过程中===TaskQueue.uploadTaskMap.get(bean.getVideoId())==="+TaskQueue.uploadTaskMap.get(bean.getVideoId()));
    		}else {
    			ToastUtil.shortToast(getActivity(), "该任务正在等待，请稍后再试");
			}
		}else if (bean.getKind() == 1) {//音乐
			AppLog.d("dingdong","bean.getId()=="+bean.getId()+"=="+"TaskQueue.uploadMusicHttpTaskMap.get(bean.getId()).getRunStatus()=="
					+TaskQueue.uploadMusicHttpTaskMap.get(bean.getId()+"").getRunStatus());
			// Music tasks are looked up by the record id converted to a string.
			if (TaskQueue.uploadMusicHttpTaskMap.get(bean.getId()+"").getRunStatus() == 1) {
				Tool.ShowSmallProgressDialog(getActivity(), "暂停上传中,请稍后！", true);
    			TaskQueue.pauseUploadMusicHttpTask(bean.getId()+"");
    		}else {
    			ToastUtil.shortToast(getActivity(), "该任务正在等待，请稍后再试");
			}
		}
    }

    /**
     * Integer percentage, truncated: progress 512 of max 2048 gives 0.25, so "25%"; 2047 of 2048
     * gives 99.95, which the int cast cuts to "99%".
     */
    public String getProgress(int position) {
        ProgressBar progressBar = mAdapter.progressList
                .get(position);

        float progress = ((float) progressBar.getProgress())
                / progressBar.getMax();

        int p = (int) (progress * 100);

        return p + "%";
    }


    /**
     * Confirm dialog; the positive button deletes, the negative button does nothing.
     */
    public void showCancelDialog(final VideoBean bean, final int position) {
        CenterDialog mDialog = new CenterDialog(getActivity(), "您确定要删除吗？");
        mDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

            @Override
            public void onClickPositiveButton() {//删除上传按钮
                // Deletes only if the adapter still finds this videoId, since the row may have
                // gone while the dialog was open.
                if (-1 != mAdapter.getPosition(bean.getVideoId())) {
                    AppLog.d("dingding", "cancelServer  !=null");
                    cancleServer(bean, position);
                } else {
                    AppLog.d("dingding", "cancelServer   ==null");
                }
            }

            @Override
            public void onClickNegativeButton() {
                //什么都不干
            }
        });
        mDialog.show();
    }

    /**
     * Needs a network connection. Video rows ask the server to delete the temporary upload, and
     * both its success and error callbacks run the local delete, so the local record is removed
     * either way. Music rows skip the server and are removed locally at once.
     */
    public void cancleServer(final VideoBean bean, final int position) {
        if (!Tool.isHaveInternet(getActivity())) {
            ToastUtil.shortToast(getActivity(), "网络不给力！");
        } else {
        	if (bean.getKind() == 0){//视频
        		Tool.ShowSmallProgressDialog(getActivity(), "删除中，请稍后！", true);
        		DataManager dm = new DeleteDataManager();
    			dm.deleteData(getActivity(), bean, HttpRequestID.DELETE_TEMP_VIDEO, new DataManager.IDeleteDataCallBack() {
    				
    				@Override
    				public void onDeleteDataSuccessCallBack(String message,
    						HttpRequestID requestID) {
    					if (requestID == HttpRequestID.DELETE_TEMP_VIDEO) {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    delete(bean, position);
                                }
                            });
                        }
    				}
    				
    				@Override
    				public void onDeleteDataErrorCallBack(int code,
    						HttpRequestID requestID) {
    					if (requestID == HttpRequestID.DELETE_TEMP_VIDEO) {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                	delete(bean, position);
                                }
                            });
                        }
                        
    				}
    			});
			}else {//音乐
				Tool.ShowSmallProgressDialog(getActivity(), "处理过程中，请稍后！", true);
				// Returns the affected row count, which is only logged.
				int row = VideoService.deleteVideo(getActivity(), bean);
				AppLog.d("ddk","删除了row==="+row);
				TaskQueue.stopUploadMusicHttpTask(bean.getId()+"");

				// Each service is stopped once its own queue is empty, so deleting a music row can
				// also stop an idle video service.
				if (TaskQueue.getUploadMusicHttpTaskSize() == 0) {
					Intent intent = new Intent(getActivity(), UploadMusicService.class);
					getActivity().stopService(intent);
				}
				if (TaskQueue.getUploadTaskSize() == 0) {
					Intent intent = new Intent(getActivity(), UploadService.class);
	                getActivity().stopService(intent);
				}
				// Reloads from the database instead of removing one row, so the list matches the
				// stored records.
				List<VideoBean> beansCache = VideoService.getAllVideosByType(getActivity(), 0,UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
	            beans.clear();
	            beans.addAll(beansCache);
	            if (beans.size() == 0) {
	                none.setVisibility(View.VISIBLE);
	            } else
	                none.setVisibility(View.GONE);
	            Tool.closeSMallProgressDialog();
	            mAdapter.notifyDataSetChanged();
			}
		}
    }

    /**
     * Stops the task for the row's kind, stops any service whose queue is now empty, deletes the
     * record, then refreshes. The passed position is not used; the current position is looked up
     * by videoId because the list may have shifted since the click.
     */
    public void delete(VideoBean bean, int position) {
        // 移除请求
        AppLog.d("dingdong","bean.getViedeoId=="+bean.getVideoId());
        if (bean.getKind() == 0) {//视频任务停止
			TaskQueue.stopUploadTask(bean.getVideoId());
		}else if (bean.getKind() == 1) {//音乐任务停止
			TaskQueue.stopUploadMusicHttpTask(bean.getId()+"");
		}
        // 服务查看
        if (TaskQueue.getUploadMusicHttpTaskSize() == 0) {//如果音乐上传服务上没任务了就停止服务
			Intent intent = new Intent(getActivity(), UploadMusicService.class);
			getActivity().stopService(intent);
		}
		if (TaskQueue.getUploadTaskSize() == 0) {//如果视频上传服务上没任务了就停止服务
			Intent intent = new Intent(getActivity(), UploadService.class);
            getActivity().stopService(intent);
		}

        // 数据库删除
        VideoService.deleteVideo(getActivity(), bean);
        ToastUtil.shortToast(getActivity(), "删除成功！");

        // 界面更新
        notifyDataByPosition(bean, mAdapter.getPosition(bean.getVideoId()));
        Tool.closeSMallProgressDialog();
    }

    public void notifyDataByPosition(VideoBean bean, int position) {
        // The list is refreshed only if the row at position still holds the same videoId. A
        // position of -1 (no such row) does nothing.
        if (position >= 0 && beans.get(position) != null && bean.getVideoId()
                .equals(beans.get(position).getVideoId())) {
            // Reloads the whole pending list from the database so every index matches the stored
            // records after the deletion.
            List<VideoBean> beansCache = VideoService.getAllVideosByType(getActivity(), 0,UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
            beans.clear();
            beans.addAll(beansCache);
            if (beans.size() == 0) {
                none.setVisibility(View.VISIBLE);
            } else
                none.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();

        }
    }

    /*
    * @Description:当上传进度改变时调用此方法
    */
    public void onProgressChange(int position, int uploadSize) {
        if (position == -1) {//没有上传时此处position为-1
            return;
        }
        // Requires at least one registered bar; position must also be a valid index into the
        // adapter's row lists.
        if (mAdapter.progressList.size() >= 1) {
            mAdapter.mOperationTexts.get(position).setText("正在上传");
            ProgressBar progressBar = mAdapter.progressList.get(position);
            if (progressBar != null) {
                progressBar.setProgress(uploadSize);
                TextView tv = mAdapter.textViews.get(position);
                tv.setText(getProgress(position));
                // Reaching exactly the bar's maximum (e.g. 2048 of 2048) shows "100%", makes the
                // row's check unclickable and shows the processing text.
                if (uploadSize == progressBar.getMax()) {
                    tv.setText("100%");
                    mAdapter.mOperationChecks.get(position).setClickable(false);//上传item不可暂停或取消
                    mAdapter.mOperationTexts.get(position).setVisibility(View.VISIBLE);
                    mAdapter.mOperationTexts.get(position).setText("正在处理中");
                }
            }
        }
    }

    /**
     * Returns null before initData runs and after onDestroy, so callers must check.
     */
    public static UploadFragment getInstance() {
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Cleared so getInstance stops returning a destroyed fragment.
        fragment = null;
        super.onDestroy();
    }


}
