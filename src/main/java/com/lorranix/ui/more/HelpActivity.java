/*
 * Help menu screen with three rows that open the operating guide, the feedback screen and the
 * about screen. The home item only finishes this screen. The back key first starts SudokuActivity
 * and then finishes, with the same right-slide transition.
 */
package com.lorranix.ui.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.SudokuActivity;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.util.Map;

/**
 * 帮助界面
 * 
 */
public class HelpActivity extends BaseActivity {
	private RelativeLayout mGuidanceLayout;
	private RelativeLayout mFeedBackLayout;
	private RelativeLayout mAboutUsLayout;
	/**
	 * Refers to this activity and is used as the start context in onKeyDown.
	 */
	private Context mContext = HelpActivity.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_eternalmemory);

		// initView must run before initEvent, because initEvent passes the three row fields, which
		// are null until findViewById has set them.
		initView();
		initEvent();
	}

	private void initEvent() {
		onclick(mGuidanceLayout, mFeedBackLayout, mAboutUsLayout);
	}

	private void initView() {
		actionBar.setTitle(R.string.help_new);
		mGuidanceLayout = (RelativeLayout) findViewById(R.id.guidance_layout);
		mFeedBackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		mAboutUsLayout = (RelativeLayout) findViewById(R.id.about_us_layout);
	}

	@Override
	public void onClick(View v) {
		// Chooses the target screen by the id of the tapped row. Unknown ids do nothing.
		switch (v.getId()) {
		case R.id.guidance_layout:
			startActivity(HelpActivity.this, OperatingGuideActivity.class);
			break;
		case R.id.feedback_layout:
			startActivity(HelpActivity.this, FeedBackActivity.class);
			break;
		case R.id.about_us_layout:
			startActivity(HelpActivity.this, AboutUs.class);
			break;
		default:
			break;
		}
	}

	private void checkAppUpdate() {
		DataManager dm = new SearchDataManager();
		final String version = Tool.getVersionName();
		dm.getData(HelpActivity.this, version, HttpRequestID.CHECK_UPDATE,
				new DataManager.IDataCallBack() {
					@Override
					public void onServerDataErrorCallBack(int errorCode,
							HttpRequestID requestID) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.shortToast(getApplicationContext(),
										"检查更新失败");
							}
						});
					}

					@Override
					public void onServerDataCallBack(final Object obj,
							HttpRequestID requestID) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								Map<String, String> map = (Map<String, String>) obj;
								String versions = map.get("versions");
								if (version.equals(versions)) {
									ToastUtil.shortToast(
											getApplicationContext(), "当前版本已是最新版本");
								} else {
									showUpdateDialog(map.get("fullURL"),
											versions);
								}

							}
						});
					}

					@Override
					public void onDBDataCallBack(Object obj) {

					}
				});
	}

	/**
	 * Builds and shows a two-button dialog. The "立即更新" button opens url with an ACTION_VIEW
	 * intent, and the other button cancels.
	 */
	private void showUpdateDialog(final String url, String versions) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本升级提示");
		builder.setMessage("最新版本为" + versions + "是否更新?");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				builder.create().cancel();
			}
		}).setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				builder.create().cancel();
			}
		});
		builder.create().show();
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
			
	}

	@Override
	public void HttpResponseError(int errorType, HttpRequestID requestID) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for every item, so no item reaches the base class handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();

			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			break;

		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = false;
		// On the first back press SudokuActivity is started before this screen finishes, which the
		// home item does not do. Repeats and other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			startActivity(mContext, SudokuActivity.class);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			status = true;
		}
		return status;
	}
}
