/*
 * Shows the logged-in user's points status. onCreate binds the views and draws once from the
 * locally stored user. requestUser then asks the server for user data and, on success or error
 * alike, calls initData again on the UI thread, which redraws from the local store. initData picks
 * one of three displays: member, volunteer, or a taller non-member layout with fixed experience
 * texts.
 */
package com.lorranix.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.DensityUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.RoundedImageView;

public class MyPointActivity extends BaseActivity {
	private RelativeLayout mPointTop;
	private RoundedImageView mPointHead;
	private TextView mPointName;
	private TextView mPointStatus;
	private TextView mPointPoints;
	private TextView mPointYears;
	private UserBean user;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_point);
		initView();
		initData();
		requestUser();
	}

	public void initView() {
		mPointTop = (RelativeLayout) findViewById(R.id.point_top);
		mPointHead = (RoundedImageView) findViewById(R.id.point_head);
		mPointName = (TextView) findViewById(R.id.point_name);
		mPointStatus = (TextView) findViewById(R.id.point_status);
		mPointPoints = (TextView) findViewById(R.id.point_points);
		mPointYears = (TextView) findViewById(R.id.point_years);
		actionBar.setTitle(getResources().getString(R.string.point_mine));
	}

	public void requestUser() {
		DataManager dataManager = new SearchDataManager();
		// No parameters are sent, and both callbacks ignore the result object; only the stored
		// user is read back.
		dataManager.getData(this, null, HttpRequestID.MODIFY_PERSONAL_INFO,
				new DataManager.IDataCallBack() {

					@Override
					public void onServerDataErrorCallBack(int nErrorType,
							HttpRequestID requestID) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initData();
							}
						});
					}

					@Override
					public void onServerDataCallBack(Object object,
							HttpRequestID requestID) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initData();
							}
						});
					}

					@Override
					public void onDBDataCallBack(Object object) {

					}
				});
	}

	public void initData() {
		// Assumes a logged-in user is stored.
		user = UserDaoService.getLoginUser(this);
		mPointName.setText(user.getUserName());
		// Membership is tested first, so a user flagged as both member and volunteer gets the
		// member display.
		if (user.isMember()) {
			mPointHead.setImageResource(R.drawable.point_vip_icon);
			mPointStatus.setText(getResources().getString(
					R.string.point_now_status_vip));
			// The score and retention period are joined with fixed Chinese labels written in the
			// code rather than taken from string resources.
			mPointPoints.setText("累计积分：" + user.getScore() + "分");
			mPointYears.setText("保存年限：" + user.getSavetimeinfo());
		} else if (user.isVolunteer()) {
			mPointHead.setImageResource(R.drawable.point_volunteer_icon);
			mPointStatus.setText(getResources().getString(
					R.string.point_now_status_volunteer));
			mPointPoints.setText("累计积分：" + user.getScore() + "分");
			mPointYears.setText("保存年限：" + user.getSavetimeinfo());
		} else {
			// For non-members only, the top area is resized to the full width and a height of 220
			// dp, converted to pixels for the current screen.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					DensityUtil.dip2px(context, 220));
			mPointTop.setLayoutParams(param);
			mPointHead.setImageResource(R.drawable.point_normal_icon);
			mPointStatus.setText(getResources().getString(
					R.string.point_experience_join));
			mPointPoints.setText(getResources().getString(
					R.string.point_experience_points));
			mPointYears.setText(getResources().getString(
					R.string.point_experience_years));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// When avoidFastClick(800) reports true, the home press is consumed and nothing else
			// happens.
			if (Tool.avoidFastClick(800)) {
				return true;
			}
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void HttpResponse(String response, HttpRequestID id) {

	}

	@Override
	public void HttpResponseError(int nErrorType, HttpRequestID id) {

	}

	@Override
	public void onClick(View v) {

	}

}
