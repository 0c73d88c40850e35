/*
 * Edits an existing note passed as the Parcelable "message" extra and saves it through
 * UpdateDataManager, with the same 15 and 10000 character typing caps as the create screen. The
 * note's title and content fill the fields and also act as the baseline for deciding whether
 * leaving needs a discard prompt. Saving changes the bean in place and sends it. The callback
 * posts a code that the handler turns into finish-on-success or an error toast. No draft is
 * stored, and confirming a discard simply finishes.
 */
package com.lorranix.ui.newnote;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.lorranix.data.DataManager;
import com.lorranix.data.UpdateDataManager;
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

/**
 * 修改现有便签
 */
@SuppressLint("HandlerLeak")
public class NewNoteEditActivity extends BaseActivity {

	/**
	 * The note being edited. Its title and content decide whether back or up asks before leaving.
	 */
	private MessageBean mBean;
	private EditText mTitleEt;
	private EditText mContentEt;
	private int groupId;
	private TextView mNoteNumTv;
	private String uid;
	private View mHalftransView;

	final int CONTENT_MAX_COUNT = 10000;
	final int TITLE_MAX_COUNT = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_note_create_edit);
		initView();
		initEvent();
		// initEvent runs before initData, so the loaded text passes through the watchers and the
		// counter shows its length.
		initData();
	}

	private void initView() {
		this.mHalftransView = findViewById(R.id.hanftrans_view);
		mTitleEt = (EditText) findViewById(R.id.new_note_edit_title);
		mContentEt = (EditText) findViewById(R.id.new_note_edit_content);
		mNoteNumTv = (TextView) findViewById(R.id.new_note_edit_content_num);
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

				mNoteNumTv.setText(new StringBuilder(String.valueOf(mContentEt.getText()
						.toString().length())).append("/")
						.append(CONTENT_MAX_COUNT).toString());
			}

		});
	}

	private void initData() {
		// Requires extras holding a "message" bean. uid and groupId come from it rather than from
		// separate extras.
		mBean = getIntent().getExtras().getParcelable("message");
		uid = mBean.getUid();
		groupId = mBean.getGroupId();
		mTitleEt.setText(mBean.getTitle());
		mContentEt.setText(mBean.getContent());
		List<NoteGroupBean> groupss = NoteGroupsService
				.getLastedNoteGroupBeanByGroupId(context, groupId, uid);
		// The title is the first group found for the note's groupId and uid, if there is one.
		if (!groupss.isEmpty()) {
			getSupportActionBar().setTitle(groupss.get(0).getGroupName());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.new_note_create_menu, menu);
		MenuItem menuItem = menu.findItem(R.id.action_add);
		// Relabels the inflated add action as the save button.
		menuItem.setTitle("保存");
		return true;
	}

	@Override
	public void onClick(View v) {
	}

	private void updateNote() {
		String mTitle = mTitleEt.getText().toString().trim();
		String mContent = mContentEt.getText().toString().trim();

		// Same checks as for a new note, applied to trimmed text.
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
			
			Tool.ShowSmallProgressDialog(context, getResources().getString(R.string.new_note_save), false);
				DataManager dm = new UpdateDataManager();
				// mBean is changed before the request. After a failed save, its title and content
				// are put back, so the back check compares against the ones first loaded.
				final String oldTitle = mBean.getTitle();
				final String oldContent = mBean.getContent();
				mBean.setTitle(mTitle);
				mBean.setContent(mContent);
				mBean.setGroupId(groupId);
				mBean.setStatus(3);
				long time = System.currentTimeMillis() ;
				// Milliseconds are dropped, e.g. 1234567 becomes 1234000.
				time = time/1000*1000;
				mBean.setUpdateTime(time);
				mBean.setUid(uid);
				AppLog.d("note", "updateTime====" + mBean.getUpdateTime());
				dm.updateData(this, mBean, HttpRequestID.MODIFY_NOTE,
						new DataManager.IUpdateDataCallBack() {

							@Override
							public void onUpdateDataSuccessCallBack(
									String message, HttpRequestID requestID) {
								handler.sendEmptyMessage(CODE_UPDATE);
							}

							@Override
							public void onUpdateDataErrorCallBack(int code,
									HttpRequestID requestID) {
								mBean.setTitle(oldTitle);
								mBean.setContent(oldContent);
								// Code -1 is shown as a network error. Any other code shows the
								// plain failure toast.
								if(code ==  -1){
									handler.sendEmptyMessage(CODE_UPDATE_ERROR);
								}else
									handler.sendEmptyMessage(CODE_SERVER_ERROR);
							}
						});
		}
	}

	private final int CODE_UPDATE = 1;
	private final int CODE_UPDATE_ERROR = 2;
	private final int CODE_SERVER_ERROR = 3;

	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case CODE_UPDATE:
				// Each branch closes the progress dialog opened in updateNote.
				Tool.closeSMallProgressDialog();
				ToastUtil.shortToast(context, getResources().getString(R.string.new_note_edit_success));
				NewNoteEditActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case CODE_UPDATE_ERROR:
				Tool.closeSMallProgressDialog();
				ToastUtil.shortToast(context, getResources().getString(R.string.network_error));
				break;
			case CODE_SERVER_ERROR:
				Tool.closeSMallProgressDialog();
				ToastUtil.shortToast(context, "修改失败");
				break;
				
			}
		}

	};

	public void setListViewHeight(ListView listView) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = DensityUtil.dip2px(NewNoteEditActivity.this, 140);
		listView.setLayoutParams(params);
	}

	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0);
	}

	public void showDialog(Context context, String text) {
		CenterDialog centerDialog = new CenterDialog(context, text);
		centerDialog
				.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

					@Override
					public void onClickPositiveButton() {
						// Leaves without saving. The bean was not changed, because fields are
						// copied into it only when saving.
						NewNoteEditActivity.this.finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}

					@Override
					public void onClickNegativeButton() {
					}
				});
		centerDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add) {
			if (!Tool.avoidFastClick(800l)) {
				// Network type 0 shows a toast and the save is not attempted.
				if (Tool.getNetWorkType(this) == 0) {
					ToastUtil.shortToast(context, getResources().getString(R.string.network_no));
				} else {
					updateNote();
				}
			}
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			if (!Tool.avoidFastClick(800l)) {
				// Compares the untrimmed field text with the bean's values, so added trailing
				// spaces also count as a change and bring up the prompt.
				if (mBean.getTitle().equals(mTitleEt.getText().toString())
						&& mBean.getContent().equals(
								mContentEt.getText().toString())) {
					NewNoteEditActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					showDialog(context, "您确定要放弃修改吗？");
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and goes through the same change check as the up button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!Tool.avoidFastClick(800l)) {
				if (mBean.getTitle().equals(mTitleEt.getText().toString())
						&& mBean.getContent().equals(
								mContentEt.getText().toString())) {
					NewNoteEditActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					showDialog(context, "您确认要放弃修改吗？");
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Nothing happens here; save results arrive through the UpdateDataManager callback.
	 */
	@Override
	public void HttpResponse(String jsonString,
			com.lorranix.network.HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int code,
			com.lorranix.network.HttpRequestID requestID) {

	}
}
