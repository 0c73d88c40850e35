/*
 * Lets the user edit one MessageBean received in the launching intent, in one of two modes picked
 * by the integer extra "from": a photo's description, or a collection item's title, author and
 * creation time. onCreate fixes the order of setup: the mode chooses the layout, views are looked
 * up, the bean's values are shown, then listeners are attached, each step relying on the one
 * before. Saving through the action-bar item either returns the unchanged bean at once or posts to
 * "photo/updateContent", whose reply arrives in HttpResponse or HttpResponseError. Outcomes are
 * stored through MessageService, and a finished save goes through the handler, which returns the
 * bean as "messageBean" with RESULT_OK and closes the screen.
 */
package com.lorranix.ui.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.cache.BigImageLoader;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.service.IWheelViewService;
import com.lorranix.util.AppLog;
import com.lorranix.util.ImageUtil;
import com.lorranix.util.JsonUtils;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.wheel.widget.DateWheelView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each view field belongs to one mode; initView assigns only the views of the chosen mode, so the
 * others stay null for the life of the activity.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class ModifyPhotoActivity extends BaseActivity {
	private EditText mDescriptionEt;
	private ImageView mUploadPicIv;
	private String mDescription;
	public static final int PHOTO_EDIT = 1;
	public static final int COLLECTION_EDIT = 2;
	// Bean being edited: read from the "photo" extra, replaced by the server's parsed copy after a
	// successful save, and sent back to the caller as the result.
	private MessageBean mPhotoBean;
	private EditText mNameEt;
	private EditText mAuthorEt;
	private TextView mTimeTv;
	private String mMessage;
	private DateWheelView mYearWheelView;
	private DateWheelView mMonthWheelView;
	private DateWheelView mDayWheelView;
	private String mAuthorStr;
	private String mNameStr;
	// Mode from the "from" extra, compared against PHOTO_EDIT and COLLECTION_EDIT; a value
	// matching neither leaves every mode branch unexecuted, including setContentView.
	private int mFrom;
	// Creation time in milliseconds, parsed from mTimeTv when a collection is saved and reused by
	// the request and by the local fallback paths.
	private Long mTimeLong;
	private LinearLayout mDateLayout;
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setLayout must run first because findViewById in initView only finds views after
		// setContentView; initDate then fills those views and sets mPhotoBean, which the listeners
		// from initEvent read later.
		setLayout();
		initView();
		initDate();
		initEvent();
	}

	private void initEvent() {
		// Collection mode: tapping the time shows the date wheels and stops both text fields from
		// taking focus; tapping a text field gives focus back to it and hides the wheels again.
		if (COLLECTION_EDIT == mFrom) {
			mTimeTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tool.hideSoftInput(mContext, mTimeTv);
					mDateLayout.setVisibility(View.VISIBLE);
					mNameEt.setFocusable(false);
					mNameEt.setFocusableInTouchMode(false);
					mAuthorEt.setFocusable(false);
					mAuthorEt.setFocusableInTouchMode(false);
					IWheelViewService iWheelViewService = new IWheelViewService();
					iWheelViewService.getBirthday(mYearWheelView, mMonthWheelView, mDayWheelView, mTimeTv);
					SimpleDateFormat sdfY = new SimpleDateFormat("yyyy");
					SimpleDateFormat sdfM = new SimpleDateFormat("MM");
					SimpleDateFormat sdfD = new SimpleDateFormat("dd");
					long curTime = System.currentTimeMillis();
					int year;
					int month;
					int day;
					// With no stored write time (0) the wheels start at the current time. Month
					// and day are reduced by one before setDate, so a formatted month "03" and day
					// "05" are passed as 2 and 4.
					if (0 == mPhotoBean.getWritetime()) {
						year = Integer.parseInt(sdfY.format(curTime));
						month = Integer.parseInt(sdfM.format(curTime)) - 1;
						day = Integer.parseInt(sdfD.format(curTime)) - 1;

					} else {
						year = Integer.parseInt(sdfY.format(mPhotoBean.getWritetime()));
						month = Integer.parseInt(sdfM.format(mPhotoBean.getWritetime())) - 1;
						day = Integer.parseInt(sdfD.format(mPhotoBean.getWritetime())) - 1;
					}
					iWheelViewService.setDate(mYearWheelView, mMonthWheelView, mDayWheelView, year, month, day);
				}
			});
			// Restores the focusability that the time listener removed, so the field can be typed
			// into again.
			mNameEt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mNameEt.setFocusable(true);
					mNameEt.setFocusableInTouchMode(true);
					mNameEt.requestFocus();
					mDateLayout.setVisibility(View.GONE);
				}
			});
			mAuthorEt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mAuthorEt.setFocusable(true);
					mAuthorEt.setFocusableInTouchMode(true);
					mAuthorEt.requestFocus();
					mDateLayout.setVisibility(View.GONE);
				}
			});
		}
		if (PHOTO_EDIT == mFrom) {
			// Caps the description at 100 characters: pasting up to 130 deletes characters 100 to
			// 130; that deletion fires afterTextChanged again with length 100, which changes
			// nothing.
			mDescriptionEt.addTextChangedListener(new TextWatcher() {
				private int editEnd;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {
					editEnd = mDescriptionEt.length();
					if (editEnd > 100) {
						s.delete(100, editEnd);
						ToastUtil.shortToast(context, "不能超过100个字！");
					}
				}
			});
		}
	}

	private void setLayout() {
		// The extras bundle must be present at this point, since getExtras() is dereferenced
		// directly.
		mFrom = getIntent().getExtras().getInt("from");
		if (PHOTO_EDIT == mFrom) {
			setContentView(R.layout.modify_photo);
		}
		if (COLLECTION_EDIT == mFrom) {
			setContentView(R.layout.modify_collection);
		}
	}

	private void initDate() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			actionBar.setTitle(R.string.edit_photo_description);
			// Both mode branches below read fields from this bean immediately, so the "photo"
			// extra must be present.
			mPhotoBean = bundle.getParcelable("photo");
			if (PHOTO_EDIT == mFrom) {
				mDescriptionEt.setText(mPhotoBean.getContent());
				// Puts the cursor after the existing text; the collection fields do the same
				// further down.
				mDescriptionEt.setSelection(mDescriptionEt.getText().length());
				BigImageLoader imageLoader = new BigImageLoader(this);
				// Without a message id the image source depends on the two URLs: surl goes through
				// BigImageLoader only when it differs from url, and when url is null surl is also
				// decoded as a local file path with sizes 120 by 120. A FileNotFoundException is
				// only printed.
				if (null == mPhotoBean.getMesgId()) {
					if (!mPhotoBean.getSurl().equals(mPhotoBean.getUrl())) {
						imageLoader.DisplayImage(mPhotoBean.getSurl(), mUploadPicIv, false);
					}
					if (null != mPhotoBean.getSurl() && null == mPhotoBean.getUrl()) {
						try {
							Bitmap bitmap = ImageUtil.getBitmapByUri(Uri.fromFile(new File(mPhotoBean.getSurl())),
									ImageUtil.getOptions(Uri.fromFile(new File(mPhotoBean.getSurl())), this), 120, 120, this);
							mUploadPicIv.setImageBitmap(bitmap);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				} else {
					imageLoader.DisplayImage(mPhotoBean.getSurl(), mUploadPicIv, false);
				}
			}
			if (COLLECTION_EDIT == mFrom) {
				actionBar.setTitle(R.string.edit_photo_description);
				mNameEt.setText(mPhotoBean.getTitle());
				mAuthorEt.setText(mPhotoBean.getAuthor());
				mNameEt.setSelection(mNameEt.getText().length());
				mAuthorEt.setSelection(mAuthorEt.getText().length());
				// A write time of 0 means none was set and is shown as empty text.
				if (0 == mPhotoBean.getWritetime()) {
					mTimeTv.setText("");
				} else {
					mTimeTv.setText(Tool.formatMillionTime(mPhotoBean.getWritetime()));
				}
			}
		}
	}

	private void initView() {
		if (PHOTO_EDIT == mFrom) {
			mDescriptionEt = (EditText) findViewById(R.id.upload_photo_description);
			mUploadPicIv = (ImageView) findViewById(R.id.upload_photo_image);
		}
		if (COLLECTION_EDIT == mFrom) {
			mNameEt = (EditText) findViewById(R.id.collection_name_et);
			mAuthorEt = (EditText) findViewById(R.id.collection_author_et);
			mTimeTv = (TextView) findViewById(R.id.collection_time_tv);
			mYearWheelView = (DateWheelView) findViewById(R.id.modify_colleciton_data_year_select);
			mMonthWheelView = (DateWheelView) findViewById(R.id.modify_colleciton_data_month_select);
			mDayWheelView = (DateWheelView) findViewById(R.id.modify_colleciton_data_day_select);
			mDateLayout = (LinearLayout) findViewById(R.id.modify_colleciton_data_layout);
		}
	}

	// Called from the save item; runs the save routine for the current mode.
	private void Modify() {
		if (PHOTO_EDIT == mFrom) {
			modifyPic();
		}
		if (COLLECTION_EDIT == mFrom) {
			modifyCollection();
		}
	}

	private void modifyCollection() {
		// Inputs are trimmed before both the unchanged check and the length checks.
		mNameStr = mNameEt.getText().toString().trim();
		mAuthorStr = mAuthorEt.getText().toString().trim();
		mTimeLong = Tool.formatTime2Million(mTimeTv.getText().toString().trim());
		long curTime = System.currentTimeMillis();
		AppLog.d("JML", "mTimeLong = " + mTimeLong);
		// When the trimmed name, author and displayed time all match the bean, no request is made
		// and the original bean is returned as the result straight away.
		if (mAuthorStr.equals(mPhotoBean.getAuthor()) && mNameStr.equals(mPhotoBean.getTitle()) && mTimeTv.getText().toString().trim().equals(Tool.formatMillionTime(mPhotoBean.getWritetime()))) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("messageBean", mPhotoBean);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// Validation stops at the first failure with a toast and keeps the screen open: a time
			// later than now, a name over 15 characters, or an author over 20.
			if (mTimeLong > curTime) {
				ToastUtil.shortToast(mContext, "创作时间不能大于当前时间");
				return;
			}
			if (mNameStr.length() > 15) {
				ToastUtil.shortToast(this, getResources().getString(R.string.collecion_name_limited));
				return;
			}
			if (mAuthorStr.length() > 20) {
				ToastUtil.shortToast(this, getResources().getString(R.string.collecion_author_limited));
				return;
			}
			// The request is issued before the progress dialog opens; the dialog is closed either
			// in handler case 3 or in the failure branch of HttpResponse.
			modifyCollectionRequestNet();
			Tool.ShowSmallProgressDialog(mContext, "正在修改...", true);
		}
	}

	private void modifyCollectionRequestNet() {
		WebParameters params = new WebParameters();
		// Both credentials come from the logged-in user, looked up once per parameter.
		params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
		params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
		params.add("blogid", mPhotoBean.getMesgId());
		params.add("title", mNameStr);
		params.add("author", mAuthorStr);
		// A time of 0 is sent as an empty string rather than as the number 0.
		if (0 == mTimeLong.longValue()) {
			params.add("writetime", "");
		} else {
			params.add("writetime", mTimeLong.longValue());
		}
		HttpRequestByPost("photo/updateContent", params, HttpRequestID.UPDATE_CONTENT);
	}

	private void modifyPic() {
		mDescription = mDescriptionEt.getText().toString().trim();
		// An unchanged trimmed description returns the original bean without a request, as in
		// modifyCollection.
		if (mDescription.equals(mPhotoBean.getContent())) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("messageBean", mPhotoBean);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			modifyPicRequestNet();
			Tool.ShowSmallProgressDialog(mContext, "正在修改...", true);
		}
	}

	private void modifyPicRequestNet() {
		WebParameters params = new WebParameters();
		params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
		params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
		params.add("blogid", mPhotoBean.getMesgId());
		params.add("content", mDescription);
		AppLog.d("long", "mDescription:" + mDescription);
		HttpRequestByPost("photo/updateContent", params, HttpRequestID.UPDATE_CONTENT);
	}

	@Override
	public void onClick(View v) {}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the single save item, whose id ACTIONBAR_ITEM_ID_1 is matched in
		// onOptionsItemSelected.
		menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ones not handled, so each selection counts as
		// consumed here.
		switch (item.getItemId()) {
		case Constant.ACTIONBAR_ITEM_ID_1:
			Modify();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	// Only UPDATE_CONTENT replies are acted on. With success 1, the bean is rebuilt from the whole
	// reply using the upload-photo parser, saved through MessageService, and handler message 3
	// finishes the screen. Any other success value keeps the user's edits locally, marks the bean
	// for sync and saves it, then closes the dialog and shows the server's message while the
	// screen stays open. A JSONException is only printed.
	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			int success = jsonObject.getInt("success");
			if (success == 1) {
				if (requestID == HttpRequestID.UPDATE_CONTENT) {
					mMessage = jsonObject.getString("message");
					jsonObject.getJSONObject("data");
					if (PHOTO_EDIT == mFrom) {
						mPhotoBean = (MessageBean) JsonUtils.parsBean(HttpRequestID.UPLOAD_PHOTO, jsonString);
						// In photo mode the reply's meta.versions becomes the album's local
						// version, with the album looked up by the new bean's group id and the
						// logged-in user's id, so the stored album follows the server's count.
						JSONObject meta = jsonObject.getJSONObject("meta");
						String versions = meta.getString("versions");
						int groupId = mPhotoBean.getGroupId();
						AlbumBean albumBean = AlbumBeanService.getAlbumBean(mContext, groupId, UserDaoService
								.getLoginUser(EternalApp.getInstance()).getUserId());
						albumBean.setLocalVersions(Integer.valueOf(versions));
						AlbumBeanService.updateAlbumBean(mContext, albumBean);
					}
					if (COLLECTION_EDIT == mFrom) {
						mPhotoBean = (MessageBean) JsonUtils.parsBean(HttpRequestID.UPLOAD_PHOTO, jsonString);
					}
					MessageService.updateMessage(mContext, mPhotoBean);
					handler.sendEmptyMessage(3);
				}
			} else {
				if (requestID == HttpRequestID.UPDATE_CONTENT) {
					if (PHOTO_EDIT == mFrom) {
						mPhotoBean.setContent(mDescription);
					}
					if (COLLECTION_EDIT == mFrom) {
						mPhotoBean.setAuthor(mAuthorStr);
						mPhotoBean.setTitle(mNameStr);
						mPhotoBean.setWritetime(mTimeLong);
					}
					// Status stays ADD for a bean already marked ADD and becomes UPDATE otherwise;
					// together with needSyn set to 1 and the current user as uid, the saved record
					// keeps the edit pending for a later sync.
					mPhotoBean
							.setStatus(MessageBean.MESSAGEBEAN_STATUS_ADD == mPhotoBean.getStatus() ? MessageBean.MESSAGEBEAN_STATUS_ADD : MessageBean.MESSAGEBEAN_STATUS_UPDATE);
					mPhotoBean.setNeedSyn(1);
					mPhotoBean.setUid(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
					MessageService.updateMessage(mContext, mPhotoBean);
				}
				Tool.closeSMallProgressDialog();
				// The toast needs a Looper, so like the success path it goes through the handler.
				handler.obtainMessage(2, jsonObject.getString("message")).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Only status code 999 on UPDATE_CONTENT is handled: the edits are applied and flagged for
	// sync exactly as in the failure branch of HttpResponse, but the user then sees the
	// save-success toast and the screen finishes through message 3. Other codes are ignored here.
	@Override
	public void HttpResponseError(int statusCode, HttpRequestID requestID) {
		if (statusCode == 999) {
			if (requestID == HttpRequestID.UPDATE_CONTENT) {
				if (PHOTO_EDIT == mFrom) {
					mPhotoBean.setContent(mDescription);
				}
				if (COLLECTION_EDIT == mFrom) {
					mPhotoBean.setAuthor(mAuthorStr);
					mPhotoBean.setTitle(mNameStr);
					mPhotoBean.setWritetime(mTimeLong);
				}
				mPhotoBean
						.setStatus(MessageBean.MESSAGEBEAN_STATUS_ADD == mPhotoBean.getStatus() ? MessageBean.MESSAGEBEAN_STATUS_ADD : MessageBean.MESSAGEBEAN_STATUS_UPDATE);
				mPhotoBean.setNeedSyn(1);
				mPhotoBean.setUid(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
				MessageService.updateMessage(mContext, mPhotoBean);
				mMessage = "修改成功";
				handler.sendEmptyMessage(3);
			}
		}
	}

	// Created while the activity is constructed, so its messages run on the thread that built the
	// activity; the response callbacks send their UI work through it.
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Returns the bean under "messageBean" with RESULT_OK, the same key the unchanged-save
			// paths use, so the caller reads one key either way.
			case 3:
				Tool.closeSMallProgressDialog();
				ToastUtil.shortToast(mContext, getResources().getString(R.string.save_ok));
				Bundle bundle = new Bundle();
				bundle.putParcelable("messageBean", mPhotoBean);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				break;
			// msg.obj carries the message string from the server reply.
			case 2:
				ToastUtil.shortToast(mContext, (String) msg.obj);
				break;
			case 1:
				Bitmap bm = (Bitmap) msg.obj;
				mUploadPicIv.setImageBitmap(bm);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 点击返回键的方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first back event (repeat count 0) closes the screen, with a slide-right
			// transition; other keys and repeated back events return false without calling super.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return false;
	}

}
