/*
 * Lets the user pick a home style from the styles stored by HomeStyleDownloadService, shown as
 * icons in a GalleryFlow carousel. Each time an item is selected, a checkbox is relabelled with
 * that style's name and checked when its id equals the stored home style id. Checking the box
 * saves the style index locally and posts the style id to "style/manageStyle". The reply either
 * shows the chosen name and finishes, or shows a failure toast. onDestroy releases the adapter's
 * images.
 */
package com.lorranix.ui.more;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.adapter.ImageAdapter;
import com.lorranix.db.bean.HomeStyleDownload;
import com.lorranix.db.dao.service.HomeStyleDownloadService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.ui.widget.GalleryFlow;
import com.lorranix.util.AppLog;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeStyleActivity extends BaseActivity {

	private Context context = HomeStyleActivity.this;

	/**
	 * Runs in step with mStyleIconPaths, which is built from this list in the same order, so a
	 * gallery position indexes both lists.
	 */
	private List<HomeStyleDownload> mHomeStyles;
	private List<String> mStyleIconPaths = new ArrayList<String>();
	private ImageAdapter adapter;
	private CheckBox homeStyleCheckBox;
	/**
	 * styleId and homeStyleName are set just before the request is sent. homeStyleName is read by
	 * the success toast.
	 */
	private int styleId;
	private String homeStyleName;
	/**
	 * Preference store named "enternal_user_infos". It provides the current home style id and
	 * receives the chosen style index.
	 */
	private SharePreferenceUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_style);
		initView();
	}

	private void initView() {
		mHomeStyles  = HomeStyleDownloadService.getAllStyleDownloads(context);
		for (HomeStyleDownload s : mHomeStyles) {
			mStyleIconPaths.add(s.getIconPath());
		}
		// Logs the first path only when at least one style has been downloaded.
		if (!mStyleIconPaths.isEmpty()) {
			AppLog.d("HHH", "style path = " + mStyleIconPaths.get(0));
		}
		homeStyleCheckBox = (CheckBox) findViewById(R.id.home_style_chechbox);
		util = new SharePreferenceUtil(context,
				"enternal_user_infos");
		adapter = new ImageAdapter(this, mStyleIconPaths);
		// Reflections are created before setAdapter, so the gallery starts with the reflected
		// images.
		adapter.createReflectedImages();// 创建倒影效果
		GalleryFlow galleryFlow = (GalleryFlow) findViewById(R.id.Gallery01);
		galleryFlow.setFadingEdgeLength(0);
		// Gallery spacing is in pixels, so -200 makes neighbouring items overlap by 200 pixels.
		galleryFlow.setSpacing(-200);

		galleryFlow.setAdapter(adapter);
		galleryFlow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						AppLog.d("HHH","arg2 = "+position +"    util.getHomeStyle() = " + util.getHomeStyleId());
						// position indexes mHomeStyles directly. This holds because the adapter's
						// paths were built from that list in the same order.
						homeStyleCheckBox.setText(mHomeStyles.get(position).getStyleName());
						// Text is set before the check state because the listener finds the style
						// by the checkbox text. The listener is removed before setChecked so the
						// state change here sends no request, and each selection sets it again.
						homeStyleCheckBox.setOnCheckedChangeListener(null);
						homeStyleCheckBox.setChecked(mHomeStyles.get(position).getStyleId() == util
								.getHomeStyleId());
						homeStyleCheckBox
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										String style = buttonView.getText()
												.toString();
										// Only a check, not an uncheck, sends anything. Every
										// style whose name equals the checkbox text is sent, so
										// two styles with the same name would send two requests.
										for (HomeStyleDownload s : mHomeStyles) {
											if (style.equals(s.getStyleName())
													&& isChecked) {
												// The index is stored locally right away, before the
												// server has answered.
												util.setHomeStyleIndex(s.getStyleIndex());
												setHomeStyle(s.getStyleId(),s.getStyleName());
											}
										}
									}

									private void setHomeStyle(int num,String styleName) {
										styleId = num;
										homeStyleName = styleName;
										setHomeStyle2Net(num);
									}
								});
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	@Override
	public void onClick(View v) {
	}

	private void setHomeStyle2Net(int styleId) {
		AppLog.d("HHH","style id = "+styleId);
		WebParameters params = new WebParameters();
		params.add(
				"clienttoken",
				UserDaoService
						.getLoginUser(EternalApp.getInstance()).getClientToken());
		params.add(
				"serverauth",
				UserDaoService
						.getLoginUser(EternalApp.getInstance()).getServerAuth());
		params.add("operation", "set");
		// The server receives the numeric style id, not the index or the name.
		params.add("favoriteStyle", styleId);
		// HttpResponse does not look at requestID, and this is the only request the screen sends.
		HttpRequestByPost("style/manageStyle", params,
				HttpRequestID.SET_HOME_STYLE);
	}

	/**
	 * Message 1 shows the chosen style name and finishes the screen. Message 2 only shows a
	 * failure toast and leaves the screen open.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.shortToast(context, "您选择的家园风格为：" + homeStyleName);
				finish();
				break;
			case 2:
				ToastUtil.shortToast(context, "设置家园风格失败");
				break;
			}
		}
	};

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// Any value other than 1 counts as failure. A missing key throws and is also
			// reported as failure.
			int sucess = jsonObject.getInt("success");
			if (sucess == 1) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			status = true;
		}
		return status;
	}

	@Override
	public void HttpResponseError(int errorType, HttpRequestID requestID) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is released after super.onDestroy, once the gallery is finished with it.
		adapter.release();
		adapter = null;
		System.gc();
	}
}
