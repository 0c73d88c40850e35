/*
 * Shows one family member's profile header above a list of that member's stored videos, and lets
 * the user resume, pause or cancel each row or all rows at once. A download looks up the stored
 * record, picks a target path by kind (0 video folder, 1 music folder, otherwise a home-style
 * zip), saves it, starts DownloadService with the record's fields as extras, then saves the record
 * again with its new status. The beans list and the adapter's per-row progress bars, percent
 * labels and operation labels are all indexed by the same list position. initView must run before
 * initData, and initListView before initEvent, because each step uses what the one before created.
 * getInstance exposes the live screen so other code can forward progress through onProgressChange.
 */
package com.lorranix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.adapter.DownloadAdapter;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.service.DownloadService;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.HomeStyleDownloadTool;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class OffLineLoadOtherFailureActivity extends BaseActivity {
	/**
	 * Set to the newest instance in initData and cleared in onDestroy while it is still that
	 * instance, so getInstance returns null before the first onCreate.
	 */
	private static OffLineLoadOtherFailureActivity activity;

	private TextView mOffLineOthersDownloadFailureNum;
	private ImageView mDownloadOthersFailureHead;
	private TextView mDownloadOthersFailureName;
	private ImageView mDownloadOthersFailureSex;
	private TextView mDownloadOthersFailureAge;
	private TextView mDownloadOthersFailureBirthday;
	private TextView mDownloadOthersFailureRelation;
	private TextView mOffLineOthersFailurePauseAll;
	private TextView mOffLineOthersFailureDownloadAll;
	private ListView mListView;
	/**
	 * Created in initTopData from the static instance and used only for the member's head
	 * portrait.
	 */
	private ImageLoader imageLoader;
	/**
	 * Read from the launching intent's extras under the key newfamilymember; initTopData and
	 * initListView use it with no null check, so the extra must be present.
	 */
	public NewFamilyMember mNewFamilyMember;
	/**
	 * Rows shown by mAdapter; a position here must match the same position in the adapter's
	 * progressList, textViews and mOperationTexts.
	 */
	public List<VideoBean> beans;
	/**
	 * yyyyMMdd turns a date into an eight-digit number so that age can be found by subtraction.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	public DownloadAdapter mAdapter;

	/**
	 * Click and HTTP callbacks are no-ops in this screen.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int status, HttpRequestID requestID) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views, and initData then fills those
		// views.
		setContentView(R.layout.off_line_load_others_failure);
		initView();
		initData();

	}

	@Override
	protected void onDestroy() {
		// Clears the static handle only if it still points at this instance, so a newer instance's
		// handle is left in place.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	public void initView() {
		mOffLineOthersDownloadFailureNum = (TextView) findViewById(R.id.off_line_others_download_failure_num);
		mDownloadOthersFailureHead = (ImageView) findViewById(R.id.download_others_failure_head);
		mDownloadOthersFailureName = (TextView) findViewById(R.id.download_others_failure_name);
		mDownloadOthersFailureSex = (ImageView) findViewById(R.id.download_others_failure_sex);
		mDownloadOthersFailureAge = (TextView) findViewById(R.id.download_others_failure_age);
		mDownloadOthersFailureBirthday = (TextView) findViewById(R.id.download_others_failure_birthday);
		mDownloadOthersFailureRelation = (TextView) findViewById(R.id.download_others_failure_relation);
		mOffLineOthersFailurePauseAll = (TextView) findViewById(R.id.off_line_others_failure_pause_all);
		mOffLineOthersFailureDownloadAll = (TextView) findViewById(R.id.off_line_others_failure_download_all);
		mListView = (ListView) findViewById(R.id.download_others_listview);
	}

	/**
	 * uploadSize is set as the bar's progress directly, so it must use the same units as the bar's
	 * max; for example, with a max of 200 and an uploadSize of 50, progress is 0.25 and the label
	 * reads 25%. A position of -1 means no row and is ignored.
	 */
	public void onProgressChange(int position, int uploadSize) {
		AppLog.d("dingdongkai", "position===" + position + "uploadSize==="
				+ uploadSize);
		if (position != -1) {
			ProgressBar pb = mAdapter.progressList.get(position);
			pb.setProgress(uploadSize);
			TextView tv = mAdapter.textViews.get(position);
			float progress = (float) pb.getProgress() / pb.getMax();
			int p = (int) (progress * 100);
			tv.setText(p + "%");
			// Only an exact match with the bar's max counts as finished; the row then gets the
			// completed label and its bean is saved with type 2, isLocal 1 and status 4.
			if (uploadSize == pb.getMax()) {
				mAdapter.mOperationTexts.get(position).setVisibility(
						View.VISIBLE);
				mAdapter.mOperationTexts.get(position).setText("已完成");
				VideoBean bean = beans.get(position);
				bean.setType(2);
				bean.setIsLocal(1);
				AppLog.d("dingdong", "已下载完成！");
				bean.setStatus(4);
				VideoService.updateVideo(OffLineLoadOtherFailureActivity.this,
						bean);

			}

		}

	}

	private void initData() {
		actionBar.setTitle("下载");
		// Assigned before initTopData, which builds its ImageLoader from this static field.
		activity = this;
		// getExtras returns null when the intent has no extras, so this line throws if the screen
		// is opened without the member.
		mNewFamilyMember = (NewFamilyMember) this.getIntent().getExtras()
				.getSerializable("newfamilymember");
		initTopData();
		initListView();
		initEvent();
	}

	public void initTopData() {
		// Depends on the static activity having been set just before in initData.
		imageLoader = new ImageLoader(activity);
		imageLoader.DisplayImage(mNewFamilyMember.getHeadPortrait(),
				mDownloadOthersFailureHead, false);
		mDownloadOthersFailureName.setText(mNewFamilyMember.getName());
		// Sex value 1 selects one icon; every other value, including 0, gets the other.
		if (1 == mNewFamilyMember.getSex()) {
			mDownloadOthersFailureSex
					.setImageResource(R.drawable.off_line_nan);
		} else {
			mDownloadOthersFailureSex
					.setImageResource(R.drawable.off_line_nv);
		}
		// With no death date the age runs to today, otherwise to the death date, in whole years
		// counted by month and day. The birth date must be non-null in both branches.
		if (mNewFamilyMember.getDeathDate() == null) {
			// Example: born 19800615, today 20240301, difference 439686, integer division by 10000
			// gives 43, because the June birthday has not yet come.
			mDownloadOthersFailureAge.setText(""
					+ (Integer.parseInt(sdf.format(System.currentTimeMillis())) - Integer
							.parseInt(sdf
									.format(mNewFamilyMember.getBirthDate()))) / 10000);
		} else {
			mDownloadOthersFailureAge
					.setText(""
							+ (Integer.parseInt(sdf.format(mNewFamilyMember
									.getDeathDate())) - Integer.parseInt(sdf
									.format(mNewFamilyMember.getBirthDate()))) / 10000);
		}

		// Birthday text comes from Tool.getDateStr, not from the yyyyMMdd format used for the age.
		mDownloadOthersFailureBirthday.setText(Tool.getDateStr(mNewFamilyMember
				.getBirthDate()));
		mDownloadOthersFailureRelation.setText(mNewFamilyMember.getNickName());

	}

	public void initListView() {
		// Rows are fetched for the member's associated user id, not for the member's own id.
		beans = VideoService.getServerVideosByUid(this, 1,
				mNewFamilyMember.getAssociateUserId());
		AppLog.d("dingdongkai", "beans.size()==" + beans.size());
		// The header count is the list size and is refreshed only here and in
		// notifyDataByPosition.
		mOffLineOthersDownloadFailureNum.setText("失败列表(" + beans.size() + ")");
		// The adapter holds the same list object, so removals in notifyDataByPosition appear after
		// notifyDataSetChanged.
		mAdapter = new DownloadAdapter(this, beans);
		mListView.setAdapter(mAdapter);
	}

	public void initEvent() {
		// Routes row actions: resume goes to download, pause to pause, and cancel stops the task
		// and then removes the row.
		mAdapter.setOnResumeDownloadListener(new DownloadAdapter.IOnResumeDownloadListener() {

			@Override
			public void onResumeDownload(VideoBean bean, int position,
					int operation) {

				download(position, bean);

			}

			@Override
			public void onPauseDownload(VideoBean bean, int position) {
				pause(position, bean);

			}

			@Override
			public void onCancelDownload(VideoBean bean, int position) {
				// The stop call is picked by kind, as in pause, but with true instead of false.
				if (bean.getKind() == 0) {
					DownloadTaskQueue.stopDownloadTak(bean.getVideoId(), true);
				} else if (1 == bean.getKind()) {
					DownloadTaskQueue.stopMusicDownloadTak(bean.getVideoId(),
							true);
				} else {
					DownloadTaskQueue.stopDownloadStyleTak(bean.getVideoId(), true);
				}

				// Removing a row shifts every later row down one position, so stored positions
				// taken before this call no longer point at the same beans.
				notifyDataByPosition(position);

			}

		});
		mOffLineOthersFailurePauseAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pauses every row in list order, including rows that have no running task.
				for (int i = 0; i < beans.size(); i++) {

					pause(i, beans.get(i));
				}

			}
		});
		mOffLineOthersFailureDownloadAll
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each call on its own checks for an existing task, so rows already queued
						// only produce a toast.
						for (int i = 0; i < beans.size(); i++) {
							download(i, beans.get(i));
						}

					}
				});
	}

	/**
	 * Starts a download for one row unless a task for its video id already exists. When no stored
	 * record matches the id, only a log line is written.
	 */
	public void download(int position, VideoBean bean) {
		if (DownloadTaskQueue.getDownloadTaskUtil(bean.getVideoId()) != null) {
			ToastUtil.shortToast(this, "已添加到下载列表！");
		} else {
			AppLog.d("dingdongkai", "videoId========" + bean.getVideoId());
			VideoBean video = VideoService.getVideoByVideoId(this,
					bean.getVideoId());
			// Status 2 means the download starts now; it changes to 3 when other tasks are already
			// queued.
			int status = 2;
			if (video == null) {
				AppLog.d("dingdong", "video========NULL");
			} else {
				// Counted before this task's service is started, so the first of several tasks
				// gets status 2 and the later ones get 3.
				int mAllTaskSize = DownloadTaskQueue.getAllDownloadTaskSize();
				// other tasks are running, so this one waits
				if (mAllTaskSize > 0) {
					status = 3;
					mAdapter.mOperationTexts.get(position).setText("正在等待...");

				}

				// Kind 0 goes to the user's video folder and kind 1 to the music folder, both
				// named after the record's name; any other kind uses the home-style zip path for
				// its style id.
				if (video.getKind() == 0) {

				File path = new File(new FileDirManager(video.getUid())
						.getVideo(), video.getName());
				video.setPath(path.getAbsolutePath());
				} else if (1 == video.getKind()) {
					File path = new File(new FileDirManager(video.getUid())
							.getMUSIC(), video.getName());
					video.setPath(path.getAbsolutePath());
				} else {
					video.setPath(HomeStyleDownloadTool.getHomeStyleDownloadZipPath(video.getStyleId()));
				}
				
				// The path is saved before the service starts; the record is saved again below
				// with type 1 and the chosen status.
				VideoService.updateVideo(context, video);

				AppLog.d("dingdong", "position===" + video.getPosition());
				Intent intent = new Intent();
				intent.setClass(this, DownloadService.class);
				intent.putExtra("videoId", video.getVideoId());
				// Position and id are sent as strings, while kind is sent as an int.
				intent.putExtra("mPosition", video.getPosition() + "");
				intent.putExtra("mPath", video.getPath());
				intent.putExtra("kind", video.getKind());
				intent.putExtra("mUrl", video.getUrl());
				intent.putExtra("mId", video.getId() + "");
				startService(intent);
				video.setType(1);
				video.setStatus(status);

				VideoService.updateVideo(this, video);

			}
		}
	}

	/**
	 * Stops the row's task without cancelling it (false), chosen by kind as in cancel, then shows
	 * the percentage the bar had reached and the paused label.
	 */
	public void pause(int position, VideoBean bean) {
		AppLog.d("dingdongkai", "暂停处理！");
		AppLog.d("dingdongkai", "stopDownloadTaskUtil 5");
		if (bean.getKind() == 0) {
			DownloadTaskQueue.stopDownloadTak(bean.getVideoId(), false);
		} else if (1 == bean.getKind()) {
			DownloadTaskQueue.stopMusicDownloadTak(bean.getVideoId(), false);
		} else {
			DownloadTaskQueue.stopDownloadStyleTak(bean.getVideoId(), false);
		}

		ProgressBar pb = mAdapter.progressList.get(position);
		// For example, progress 30 of max 120 gives 0.25, shown as 25%.
		float progress = (float) pb.getProgress() / pb.getMax();
		int p = (int) (progress * 100);
		mAdapter.textViews.get(position).setText(p + "%");
		mAdapter.mOperationTexts.get(position).setText("暂停下载");

	}

	/**
	 * Removes the row, redraws the list and updates the failure count; position must be a valid
	 * index, or remove throws.
	 */
	public void notifyDataByPosition(int position) {
		beans.remove(position);
		mAdapter.notifyDataSetChanged();
		mOffLineOthersDownloadFailureNum.setText("失败列表(" + beans.size() + ")");
	}

	/**
	 * Returns null before the first initData and after that instance is destroyed.
	 */
	public static OffLineLoadOtherFailureActivity getInstance() {
		return activity;

	}

}
