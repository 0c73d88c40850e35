/*
 * Shows a user's note groups in a slide-expandable list and lets them add, rename and delete
 * groups through dialogs. onCreate finds the views, wires events, then loads the groups from the
 * local database and asks the server for fresh group data, reloading from the database when it
 * answers. Each edit goes to an add, update or delete data manager, and each callback re-enters
 * the UI thread before it touches views. On success the edit refreshes the list and calls
 * NewNoteMain.getInstance().initFragmentAgain(). The shared groups list backs the adapter, and
 * mEditGroupBean decides whether a confirmed dialog renames a group or creates one.
 */
package com.lorranix.ui.newnote;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.data.AddDataManager;
import com.lorranix.data.DataManager;
import com.lorranix.data.DeleteDataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.data.UpdateDataManager;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.dao.service.NoteGroupsService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;
import com.lorranix.view.CenterEditDialog;
import com.lorranix.view.slideexpandable.library.ActionSlideExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewNoteGroupEditActivity extends BaseActivity {
	ImageView mGroupTopTipCancel;
	RelativeLayout mGroupTopTipLayout;
	String uid;
	ActionSlideExpandableListView mGoupslv;
	NewNoteGroupEditAdapter mAdapter;
	/**
	 * This is the list object handed to the adapter in initData, so later refreshes change its
	 * contents in place rather than assigning a new list.
	 */
	List<NoteGroupBean> groups = new ArrayList<NoteGroupBean>();
	List<NoteGroupBean> groupcaches = new ArrayList<NoteGroupBean>();
	SharePreferenceUtil util;
	/**
	 * When non-null, the next confirmed name dialog renames this bean; when null it creates a
	 * group. The edit button sets it, and the add menu item and a successful rename clear it.
	 */
	NoteGroupBean mEditGroupBean;
	NoteGroupBean mAddGroupBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_note_groups_edit);
		initView();
		initEvents();
		// initData runs last because it uses mGroupTopTipLayout and mGoupslv, which initView looks
		// up.
		initData();
	}

	private void initView() {
		mGoupslv = (ActionSlideExpandableListView) findViewById(R.id.new_note_group_list);
		mGroupTopTipCancel = (ImageView) findViewById(R.id.new_note_groups_edit_tip_cancel);
		mGroupTopTipLayout = (RelativeLayout) findViewById(R.id.new_note_groups_edit_tip);
		getSupportActionBar().setTitle("文献分类");

	}

	private void initEvents() {
		onclick(mGroupTopTipCancel);
	}

	private void initData() {
		util = new SharePreferenceUtil(NewNoteGroupEditActivity.this,
				"enternal_user_infos");
		// The tip stays visible on every visit until its cancel button stores false in the
		// preferences.
		if (util.getisIsNoteGroupEditFirst()) {
			mGroupTopTipLayout.setVisibility(View.VISIBLE);
		}
		// The launching intent must carry extras with a "uid" string, since getExtras() is
		// dereferenced directly.
		uid = this.getIntent().getExtras().getString("uid");
		// The local copy is shown at once, and initGroupsAdapter later replaces it after the
		// server replies.
		groups = NoteGroupsService.getAllGroups(this, uid);
		Log.d("dingdongkai", "uid===" + uid + "   groups.size===" + groups.size());
		mAdapter = new NewNoteGroupEditAdapter(context, groups);
		mGoupslv.setAdapter(mAdapter);
		mGoupslv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		mGoupslv.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {

			@Override
			public void onClick(View listView, View buttonview, int position) {
				// When Tool.avoidFastClick(800) returns true, the tap is dropped.
				if (Tool.avoidFastClick(800))
					return;
				if (buttonview.getId() == R.id.new_note_group_edit) {
					// List positions include header views, so the header count is subtracted to
					// index groups. For example, with one header, position 3 maps to
					// groups.get(2).
					mEditGroupBean = groups.get(position
							- mGoupslv.getHeaderViewsCount());
					showDialog("修改文献分类", mEditGroupBean.getGroupName());
				} else if (buttonview.getId() == R.id.new_note_group_delete) {
					showDeleteDialog(position
							- mGoupslv.getHeaderViewsCount());
				}
			}
		}, R.id.new_note_group_edit, R.id.new_note_group_delete);
		initGroupsAdapter();
	}

	/**
	 * Requests the user's "group" data and, on success, reloads from the local database instead of
	 * reading the returned object. Errors and database callbacks are ignored, so the list keeps
	 * what initData loaded.
	 */
	private void initGroupsAdapter() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", uid);
		map.put("userdata", "group");
		DataManager dm = new SearchDataManager();
		dm.getData(this, map, HttpRequestID.CONNECTION_DATA,
				new DataManager.IDataCallBack() {

					@Override
					public void onServerDataErrorCallBack(int error_code,
							HttpRequestID requestID) {

					}

					@Override
					public void onServerDataCallBack(Object data,
							HttpRequestID requestID) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The adapter must be changed on the UI thread, hence
								// runOnUiThread.
								getDataFromDB();
							}
						});

					}

					@Override
					public void onDBDataCallBack(Object data) {

					}
				});

	}

	/**
	 * The position has already had the header count removed. The negative button does nothing and
	 * only the positive button deletes.
	 */
	private void showDeleteDialog(final int position) {
		final CenterDialog centerDialog = new CenterDialog(context, "您确定要删除吗？");
		centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

			@Override
			public void onClickPositiveButton() {
				deleteGroup(position);
			}

			@Override
			public void onClickNegativeButton() {

			}
		});
		centerDialog.show();
	}

	private void deleteGroup(final int position) {
		// This progress dialog is closed in both the success and the error callback.
		Tool.ShowSmallProgressDialog(context, "删除中...", false);
		DataManager dm = new DeleteDataManager();
		dm.deleteData(this, groups.get(position),
				HttpRequestID.DELETE_NOTE_GROUP, new DataManager.IDeleteDataCallBack() {

					@Override
					public void onDeleteDataSuccessCallBack(String message,
							HttpRequestID requestID) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Tool.closeSMallProgressDialog();
								// The row is removed from the local list instead of reloading the
								// database.
								groups.remove(position);
								mAdapter.notifyDataSetChanged();
								ToastUtil.shortToast(context, "删除成功！");
								NewNoteMain.getInstance().initFragmentAgain();
							}
						});

					}

					@Override
					public void onDeleteDataErrorCallBack(final int error_code,
							HttpRequestID requestID) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Tool.closeSMallProgressDialog();
								// Error code 3032 gets its own message and every other code gets
								// the generic network message.
								if (3032 == error_code) {
									ToastUtil.shortToast(context,
											"删除失败，请先将此分类下的内容删除！");
								} else {
									ToastUtil.shortToast(context, "网络不给力！");
								}

							}
						});

					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.new_note_group_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId == R.id.action_add) {
			if (Tool.avoidFastClick(800))
				return result;
			// At ten or more groups the dialog is never opened. createNoteGroup checks the count
			// again.
			if (groups.size() >= 10) {
				ToastUtil.shortToast(context, "文献分类最多10个！");
			} else {
				// a group left over from a cancelled edit must not turn this into a rename
				mEditGroupBean = null;
				showDialog("新建文献分类", "");
			}
		} else if (itemId == android.R.id.home) {
			if (Tool.avoidFastClick(800))
				return result;
			// The screen finishes first and then plays the slide-out animation. The back key in
			// onKeyDown does the same.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is reported as handled even when it is dropped as a fast click.
			if (Tool.avoidFastClick(800))
				return result;
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_note_groups_edit_tip_cancel:
			Tool.avoidFastClick(800);
			mGroupTopTipLayout.setVisibility(View.GONE);
			// This is persisted so the tip stays hidden on later visits.
			util.setIsNoteGroupEditFirst(false);
			break;

		default:
			break;
		}
	}

	/**
	 * Nothing is handled here, because every request on this screen reports through a data manager
	 * callback.
	 */
	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
	}

	@Override
	public void HttpResponseError(int code, HttpRequestID requestID) {
	}

	/**
	 * Validates in this order: group count, empty name, then length over four characters (for
	 * example, a five-character name is rejected). Only then does it create or rename. Every
	 * rejection calls setnotClose so the dialog stays open for correction.
	 */
	private void createNoteGroup(final CenterEditDialog mCenterDialog,
			final String GroupName) {
		if (groups.size() > 10) {
			ToastUtil.shortToast(context, "新建失败，分类记录不允许超过10条！");
			mCenterDialog.setnotClose();
		} else if (TextUtils.isEmpty(GroupName)) {
			ToastUtil.shortToast(context, "分类名称不能为空！");
			mCenterDialog.setnotClose();
		} else if (GroupName.length() > 4) {
			ToastUtil.shortToast(context,
					getResources().getString(R.string.new_group_name_max_length));
			mCenterDialog.setnotClose();
		} else {
			if (mEditGroupBean == null) {
				// Duplicate names are checked only when creating, by exact equals against every
				// current group name.
				for (NoteGroupBean group : groups) {
					if (GroupName.equals(group.getGroupName())) {
						ToastUtil.shortToast(context, "分类名称已存在！");
						mCenterDialog.setnotClose();
						return;
					}
				}
				Tool.ShowSmallProgressDialog(
						context,
						getResources().getString(
								R.string.new_group_nameing), false);
				mAddGroupBean = new NoteGroupBean();
				mAddGroupBean.setCteateTime(System.currentTimeMillis());
				mAddGroupBean.setGroupName(GroupName);
				AddDataManager dm = new AddDataManager();
				dm.addData(this, mAddGroupBean, HttpRequestID.CREATE_NOTE_GROUP,
						new DataManager.IAddDataCallBack() {

							@Override
							public void onAddDataSuccessCallBack(String message,
									HttpRequestID requestID) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										NewNoteMain.getInstance().initFragmentAgain();
										// The list is reloaded from the database rather than
										// adding mAddGroupBean locally.
										getDataFromDB();
										Tool.closeSMallProgressDialog();
										closeImm();
										ToastUtil.shortToast(context, "创建成功！");
										mCenterDialog.setClose();
									}
								});

							}

							@Override
							public void onAddDataErrorCallBack(Object code,
									HttpRequestID requestID) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Tool.closeSMallProgressDialog();
										closeImm();
										ToastUtil.shortToast(context, "创建失败！");
										mCenterDialog.setnotClose();
									}
								});

							}
						});
			} else {
				Tool.ShowSmallProgressDialog(context, "修改分类名称中...", false);
				// The bean is renamed in place before the request so the list shows the new name
				// at once. The bean and its old name are captured so the error path can restore
				// them even if mEditGroupBean changes meanwhile.
				final NoteGroupBean editBean = mEditGroupBean;
				final String oldGroupName = editBean.getGroupName();
				mEditGroupBean.setGroupName(GroupName);
				UpdateDataManager dm = new UpdateDataManager();
				dm.updateData(this, mEditGroupBean,
						HttpRequestID.RENAME_NOTE_GROUP,
						new DataManager.IUpdateDataCallBack() {

							@Override
							public void onUpdateDataSuccessCallBack(
									String message, HttpRequestID requestID) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Cleared so the next dialog defaults to creating a group.
										mEditGroupBean = null;
										NewNoteMain.getInstance().initFragmentAgain();
										getDataFromDB();
										Tool.closeSMallProgressDialog();
										closeImm();
										ToastUtil.shortToast(context, "修改成功！");
										mCenterDialog.setClose();
									}
								});

							}

							@Override
							public void onUpdateDataErrorCallBack(
									int error_code, HttpRequestID requestID) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The old name is restored and the list redrawn.
										// mEditGroupBean stays set, so confirming the still-open
										// dialog again retries the rename.
										editBean.setGroupName(oldGroupName);
										mAdapter.notifyDataSetChanged();
										closeImm();
										Tool.closeSMallProgressDialog();
										ToastUtil.shortToast(context, "修改失败！");
										mCenterDialog.setnotClose();
									}
								});

							}
						});
			}
		}
	}

	/**
	 * The groups are re-read from the local database and copied into the same list instance the
	 * adapter holds, then the adapter is notified.
	 */
	public void getDataFromDB() {
		groupcaches.clear();
		groupcaches = NoteGroupsService.getAllGroups(this, uid);
		groups.clear();
		groups.addAll(groupcaches);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The dialog is prefilled with groupname, which is empty for a new group. When
	 * Tool.getNetWorkType returns 0, only a toast is shown and no request is made.
	 */
	public void showDialog(String titile, String groupname) {
		final CenterEditDialog centerDialog = new CenterEditDialog(
				NewNoteGroupEditActivity.this, groupname, titile, false);
		centerDialog.setOnCenterDialogListener(new CenterEditDialog.OnCenterDialogListener() {

			@Override
			public void onClickPositiveButton(String groupname) {
				if (Tool.getNetWorkType(NewNoteGroupEditActivity.this) == 0) {
					ToastUtil.shortToast(context,
							"网络不给力");
				} else {
					createNoteGroup(centerDialog, groupname);
				}
			}

			@Override
			public void onClickNegativeButton() {

			}
		});
		centerDialog.show();
	}

	public void closeImm() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so it is called only while the input method
		// manager reports it is active.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
}
