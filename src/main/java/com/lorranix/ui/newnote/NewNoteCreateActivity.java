/*
 * Lets a user write a new note for one group and sends it through AddDataManager when the publish
 * action is chosen, capping the title at 15 and the content at 10000 characters while typing.
 * Setup reads uid and groupId from the intent, titles the action bar with the group's name, and
 * refills the fields from any draft kept in the "unfinish" preferences. The data-layer callbacks
 * post a result code to the handler. On success the handler refreshes NewNoteMain's counts, clears
 * drafts and finishes. Leaving with text in either field opens a CenterDialog that either drops
 * the draft or keeps it.
 */
package com.lorranix.ui.newnote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.data.AddDataManager;
import com.lorranix.data.DataManager;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.dao.service.NoteGroupsService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.AppLog;
import com.lorranix.util.DensityUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.util.List;

@SuppressLint("HandlerLeak")
public class NewNoteCreateActivity extends BaseActivity {

	private String uid;
	private int groupId;
	private EditText mTitleEt;
	private EditText mContentEt;
	private TextView mNoteNumTv;
	private SharedPreferences sp;
	/**
	 * Preferences file for drafts. Keys are uid + "title", uid + "content" and uid + "groupId", so
	 * drafts of several users can sit in the same file.
	 */
	private final String mSPNAME = "unfinish";

	final int CONTENT_MAX_COUNT = 10000;
	final int TITLE_MAX_COUNT = 15;

	/**
	 * initView must run first because initEvent and initData use the fields. initEvent runs before
	 * initData, so restoring a draft through setText already updates the counter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_note_create);
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		mTitleEt = (EditText) findViewById(R.id.new_note_create_title);
		mContentEt = (EditText) findViewById(R.id.new_note_create_content);
		mNoteNumTv = (TextView) findViewById(R.id.new_note_create_content_num);
	}

	private void initEvent() {
		mTitleEt.addTextChangedListener(new TextWatcher() {
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs again after its own delete, but then the length is 15 and nothing happens.
				// For example, pasting to 20 characters deletes positions 15 to 20, leaving 15.
				editEnd = mTitleEt.length();
				if (editEnd > TITLE_MAX_COUNT) {
					s.delete(TITLE_MAX_COUNT, editEnd);
					ToastUtil.shortToast(context, getResources().getString(
							R.string.title_lenght_tip));
				}
			}

		});
		mContentEt.addTextChangedListener(new TextWatcher() {

			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editEnd = mContentEt.length();
				if (editEnd > CONTENT_MAX_COUNT) {
					s.delete(CONTENT_MAX_COUNT, editEnd);
					ToastUtil.shortToast(context, getResources().getString(
							R.string.content_lenght_tip));
				}
				// Shows the content length against the cap, e.g. "42/10000", after any trimming
				// above.
				mNoteNumTv.setText(new StringBuilder(String.valueOf(mContentEt.getText()
						.toString().length())).append("/")
						.append(CONTENT_MAX_COUNT).toString());
			}

		});
	}

	private void initData() {
		// Requires the launching intent to carry extras. getInt gives 0 when "groupId" is absent.
		uid = getIntent().getExtras().getString("uid");
		groupId = getIntent().getExtras().getInt("groupId");
		List<NoteGroupBean> groupss = NoteGroupsService
				.getLastedNoteGroupBeanByGroupId(context, groupId, uid);
		// The first group returned for groupId and uid names the screen.
		getSupportActionBar().setTitle(groupss.get(0).getGroupName());
		initLastTimeSaveContent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.note_create_menu, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
	}

	private void createNote() {
		String mTitle = mTitleEt.getText().toString().trim();
		String mContent = mContentEt.getText().toString().trim();
		// Both values were trimmed, so a field holding only spaces counts as empty and nothing is
		// sent.
		if (TextUtils.isEmpty(mTitle) || TextUtils.isEmpty(mContent)) {
			ToastUtil.shortToast(context, getResources().getString(
					R.string.new_note_title_content_not_null));
		} else if (mTitle.length() > 30) {
			ToastUtil.shortToast(context,
					getResources().getString(R.string.toast_title_word));
		} else if (mContent.length() > CONTENT_MAX_COUNT) {
			ToastUtil.shortToast(context,
					getResources().getString(R.string.toast_content_word));
		} else {
			// The progress dialog opens before the asynchronous call, and each handler branch
			// closes it.
			Tool.ShowSmallProgressDialog(context, getResources().getString(R.string.new_note_submit), false);
			MessageBean messageBean = new MessageBean();
			messageBean.setType(0);
			messageBean.setTitle(mTitle);
			messageBean.setContent(mContent);
			messageBean.setGroupId(groupId);
			long time = System.currentTimeMillis();
			// The message id is the raw millisecond time. The create time drops the milliseconds,
			// e.g. 1234567 becomes 1234000.
			messageBean.setMesgId("" + time);
			time =  (time / 1000) * 1000;
			messageBean.setCreateTime(time);
			messageBean.setUpdateTime(-1); 
			messageBean.setUid(uid);

			DataManager addManager = new AddDataManager();
			addManager.addData(this, messageBean,
					HttpRequestID.CREATE_NEW_NOTE,
					new DataManager.IAddDataCallBack() {

						/**
						 * 成功添加
						 */
						@Override
						public void onAddDataSuccessCallBack(String message,
								HttpRequestID requestID) {
							handler.sendEmptyMessage(CODE_CREATE);
						}

						/**
						 * 添加失败
						 */
						@Override
						public void onAddDataErrorCallBack(Object message,
								HttpRequestID requestID) {
							// A null error message is reported as a network error. Any other
							// message is reported as a failed submission.
							if (message == null) {
								handler.sendEmptyMessage(NETWORK_ERROR);
							}else
								handler.sendEmptyMessage(CODE_CREATE_ERROR);
						}
					});
		}
	}

	/**
	 * These codes link the data callbacks to the handler below, which switches on msg.what.
	 */
	private final int CODE_CREATE = 1;
	private final int CODE_CREATE_ERROR = 2;
	private final int NETWORK_ERROR = 3;

	/**
	 * Built with the no-argument constructor while the activity is constructed, so posted messages
	 * are handled on the main thread, where the toasts and finish() run.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case CODE_CREATE:
				// NewNoteMain is refreshed only when an instance exists.
				if (NewNoteMain.getInstance() != null) {
					NewNoteMain.getInstance().initGroupsNoteCount();
				}
				// Drafts are cleared before finishing, so the next visit does not restore the note
				// that was just sent.
				clearUnfinishNote();
				Tool.closeSMallProgressDialog();
				ToastUtil.shortToast(context, getResources().getString(
						R.string.new_note_submit_success));
				NewNoteCreateActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case CODE_CREATE_ERROR:
				Tool.closeSMallProgressDialog();
				ToastUtil.shortToast(context, getResources().getString(
						R.string.new_note_submit_failure));
				break;
			case NETWORK_ERROR:
				Tool.closeSMallProgressDialog();
				ToastUtil.shortToast(context, getResources().getString(
						R.string.network_error));
				break;
			default:
				break;
			}
		}

	};

	public void setListViewHeight(ListView listView) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Sets a fixed height of 140 dp, converted to pixels for this screen's density.
		params.height = DensityUtil.dip2px(NewNoteCreateActivity.this, 140);
		listView.setLayoutParams(params);
	}


	/**
	 * Restores a draft saved by saveUnfinishNote for the same uid. Content is handled after the
	 * title, so when both are non-blank the content field ends with focus and the cursor at its
	 * end.
	 */
	private void initLastTimeSaveContent() {
		this.sp = getSharedPreferences(this.mSPNAME, MODE_APPEND);
		if (sp == null) {

			AppLog.d("xinxin", "上次没有保存任何内容");
		} else {
			String title = sp.getString(uid + "title", null);
			if (!TextUtils.isEmpty(title)) {
				mTitleEt.setText(title);
				if (title.trim().length() > 0) {
					mTitleEt.requestFocus();
					mTitleEt.setSelection(title.length());
				}
			}
			String content = sp.getString(uid + "content", null);
			if (!TextUtils.isEmpty(content)) {
				mContentEt.setText(content);
				if (content.trim().length() > 0) {
					mContentEt.requestFocus();
					mContentEt.setSelection(content.length());
				}
			}

		}
	}

	private void saveUnfinishNote() {
		this.sp = getSharedPreferences(mSPNAME, MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		// Stores the untrimmed field text. commit() writes before returning, ahead of the finish()
		// that follows.
		edit.putString(uid + "title", mTitleEt.getText().toString());
		edit.putString(uid + "content", mContentEt.getText().toString());
		edit.putInt(uid + "groupId", groupId);
		edit.commit();
	}

	/**
	 * Opens the file if sp was not set yet. clear() removes every key in the file, not only this
	 * uid's.
	 */
	private void clearUnfinishNote() {
		if (sp == null)
			sp = getSharedPreferences(mSPNAME, MODE_APPEND);
		sp.edit().clear().commit();
	}

	/*
	 * 隐藏软键盘
	 */
	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the content field's window token to hide the keyboard.
		imm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0);
	}

	public void showDialog(Context context, String text) {
		CenterDialog centerDialog = new CenterDialog(context, text);
		centerDialog
				.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

					@Override
					public void onClickPositiveButton() {
						// Drops the draft and leaves.
						clearUnfinishNote();
						NewNoteCreateActivity.this.finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}

					@Override
					public void onClickNegativeButton() {
						// Clears first and then saves, so afterwards the file holds only this
						// user's current draft.
						clearUnfinishNote();
						saveUnfinishNote();
						NewNoteCreateActivity.this.finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				});
		centerDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_publish) {
			// The action runs only when Tool.avoidFastClick(800l) returns false.
			if (!Tool.avoidFastClick(800l)) {
				// Network type 0 shows the network error toast and sends nothing.
				if (Tool.getNetWorkType(this) == 0) {
					ToastUtil.shortToast(context, getResources().getString(
							R.string.network_error));
				} else {
					createNote();
				}
			}
			return true;
		}
		// The up button follows the same path as the back key below: finish straight away when
		// both fields are empty, otherwise ask.
		if (item.getItemId() == android.R.id.home) {
			if (!Tool.avoidFastClick(800l)) {
				if (!TextUtils.isEmpty(mTitleEt.getText().toString())
						|| !TextUtils.isEmpty(mContentEt.getText().toString())) {
					showDialog(
							context,
							getResources().getString(
									R.string.new_note_cancel_submit));
				} else {
					NewNoteCreateActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish happens only through the
		// paths here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!Tool.avoidFastClick(800l)) {
				if (!TextUtils.isEmpty(mTitleEt.getText().toString())
						|| !TextUtils.isEmpty(mContentEt.getText().toString())) {
					showDialog(
							context,
							getResources().getString(
									R.string.new_note_cancel_submit));
				} else {
					NewNoteCreateActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Nothing happens here; creation results arrive through the DataManager callback in
	 * createNote.
	 */
	@Override
	public void HttpResponse(String jsonString, com.lorranix.network.HttpRequestID requestID) {
		
	}

	@Override
	public void HttpResponseError(int code, com.lorranix.network.HttpRequestID requestID) {
		
	}
}
