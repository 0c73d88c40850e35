/*
 * Shows one collection category (painting or curio, picked by the "type" argument) as a photo
 * grid, and lets the user select photos in edit mode to move them to the other category or delete
 * them, or start a camera or album upload. onCreateView starts an asynchronous load through
 * SearchDataManager: the local database result builds a new adapter over mMessageBeans, and the
 * server result appends beans not already in the list. onResume then reloads the list from the
 * local database through MessageService. mMessageBeans backs the grid adapter, mTempMessageBeans
 * holds the current selection, and the static isEdit flag decides whether a grid tap browses or
 * toggles selection. Move and delete update the local database directly when offline, and
 * otherwise go through UpdateDataManager or DeleteDataManager and finish in their callbacks on the
 * UI thread.
 */
package com.lorranix.ui.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.adapter.EditAdpter;
import com.lorranix.adapter.PhotoListAdapter;
import com.lorranix.data.DataManager;
import com.lorranix.data.DataManager.IDataCallBack;
import com.lorranix.data.DataManager.IDeleteDataCallBack;
import com.lorranix.data.DataManager.IUpdateDataCallBack;
import com.lorranix.data.DeleteDataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.data.UpdateDataManager;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.SudokuActivity;
import com.lorranix.ui.register.FragmentManagerActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;
import com.lorranix.view.CenterDialog.OnCenterDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 */
public class CollectionFragment extends SherlockFragment {

	/**
	 * Request code that fromCamera passes to startActivityForResult; it is the only code
	 * onActivityResult handles.
	 */
	private static final int PHOTO_FROM_CAMERA = 1;
	private static final int PHOTO_FROM_ALBUM = 2;
	public static boolean isNeedRefresh = false;
	/**
	 * Static, so it is shared by every instance of this fragment. The edit menu item toggles it,
	 * restoringEditState and the home button clear it, and the grid click listener reads it to
	 * choose between browsing and selecting.
	 */
	public static boolean isEdit = false;
	/**
	 * Set to true after a move succeeds, on both the offline and the online path; nothing in this
	 * class sets it back to false.
	 */
	public static boolean isMove = false;
	private GridView mGridView;
	private PhotoListAdapter mAdapter;
	/**
	 * Panel shown only in edit mode; it holds mEditLv, the list of move, delete and cancel
	 * actions.
	 */
	private LinearLayout mEditLayout;
	private ListView mEditLv;
	private FrameLayout mEmptyLayout;
	// 全部数据
	private List<MessageBean> mMessageBeans;
	// 临时数据，用于存放，选中的数据进行填入，类似缓存
	private List<MessageBean> mTempMessageBeans;
	/**
	 * Full path of the file the camera app is asked to write. It is saved in onSaveInstanceState
	 * and restored in onCreate, so onActivityResult can still find it if the fragment is recreated
	 * while the camera is in front.
	 */
	private String mImagePath;
	private Uri mImageFileUri;
	/**
	 * Collection category read from the arguments; it chooses which category getData asks for and
	 * which specialtype string onResume queries.
	 */
	private int mType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			mImagePath = savedInstanceState.getString("mImagePath");
		}
		// Must run here, before onCreateView, because getData reads mType and the data callbacks
		// fill the two lists created in initDate.
		initDate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate.
		outState.putString("mImagePath", mImagePath);
	}

	private void initDate() {
		// Requires arguments to be set; if "type" is missing, Bundle.getInt returns 0.
		mType = getArguments().getInt("type");
		mMessageBeans = new ArrayList<MessageBean>();
		mTempMessageBeans = new ArrayList<MessageBean>();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt from the local database on every resume, so changes made on other
		// screens, such as uploads or moves into this category, appear here.
		mMessageBeans.clear();
		// Any type other than painting maps to the curio string.
		String type = (MessageBean.MESSAGEBEAN_COLLECITON_PAINTING == mType) ? MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR
				: MessageBean.MESSAGEBEAN_COLLECITON_CURIO_STR;
		// The extra condition is appended to MessageService's query: rows with type 1 and this
		// category's specialtype, for the logged-in user's id.
		List<MessageBean> messagebeans = MessageService.getMessagesByTypeSQL(
				getActivity(), " AND m.type = 1 AND m.specialtype = '" + type + "'",
						UserDaoService.getLoginUser(EternalApp.getInstance())
								.getUserId());
		mMessageBeans.addAll(messagebeans);
		mAdapter.notifyDataSetChanged();
		// Here the empty layout is shown or hidden to match the list.
		showEmptyLayout();
		// The options menu is rebuilt so the edit icon reflects whether the list is empty.
		initMemu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.collection, container, false);
		mGridView = (GridView) v.findViewById(R.id.collection_gridview);
		mEditLayout = (LinearLayout) v.findViewById(R.id.collection_edit_layout);
		mEmptyLayout = (FrameLayout) v.findViewById(R.id.collection_empty_layout);
		mEditLv = (ListView) v.findViewById(R.id.edit_lv);
		mEditLv.setAdapter(new EditAdpter(getActivity()));
		// The grid gets no adapter here; the adapter is created when the database callback reaches
		// setDateFromDB.
		getData();
		initEvent();
		return v;
	}

	@SuppressLint("NewApi")
	public void initMemu() {
		// Guards against calls made after the fragment has detached. The cast assumes the host is
		// a FragmentManagerActivity, and invalidateOptionsMenu makes onCreateOptionsMenu run
		// again.
		if (getActivity() != null)
			((FragmentManagerActivity) getActivity()).invalidateOptionsMenu();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only camera results arrive here, because fromAlbum uses startActivity rather than
		// startActivityForResult.
		switch (requestCode) {
		case PHOTO_FROM_CAMERA:
			// Every result code except cancel goes ahead, not only RESULT_OK.
			if (resultCode != Activity.RESULT_CANCELED) {
				// With no stored path, it shows a failure toast but still opens
				// UploadPhotosActivity, with from=3 and no items, and finishes the host.
				if (TextUtils.isEmpty(mImagePath)) {
					ToastUtil.shortToast(
							getActivity(),
							getActivity().getResources().getString(
									R.string.get_photo_failed));
					Intent intent = new Intent(getActivity(),
							UploadPhotosActivity.class);
					intent.putExtra("from", 3);
					startActivity(intent);
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					return;
				}
				List<String> items = new ArrayList<String>();
				// Whatever path Tool.changeOrientation returns is sent to the upload screen as a
				// one-item "items" list, together with from=4 and this collection's type.
				items.add(Tool.changeOrientation(mImagePath, getActivity()));
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("items", (ArrayList<String>) items);
				Intent intent = new Intent(getActivity(),
						UploadPhotosActivity.class);
				intent.putExtra("from", 4);
				intent.putExtra("type", mType);
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing the host removes it from the back stack once the upload screen is
				// open.
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The edit icon is dimmed when the list is empty; onOptionsItemSelected also ignores the
		// press in that case.
		menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0, R.string.edit)
				.setIcon(mMessageBeans.size() == 0 ? R.drawable.more_dark : R.drawable.more)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, Constant.ACTIONBAR_ITEM_ID_2, 0, R.string.source).setIcon(R.drawable.camera)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case Constant.ACTIONBAR_ITEM_ID_1:
			// The whole action is skipped when Tool.avoidFastClick(500) returns true.
			if (!Tool.avoidFastClick(500)) {
				// A network connection is needed even to enter edit mode, although move and delete
				// have offline branches.
				if (!Tool.isHaveInternet(getActivity())) {
					ToastUtil.shortToast(getActivity(),"无网络，请检查网络连接");
					return result;
				}
				if (mMessageBeans.size() == 0) {
					return result;
				}
				// Entering edit mode switches the adapter to selection display and slides the
				// panel in with push_up_in; leaving hides the panel and plays push_up_out. Only
				// entering clears any leftover selection.
				isEdit = !isEdit;
				mAdapter.showDelState(isEdit ? true : false);
				mEditLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
				Animation in = AnimationUtils.loadAnimation(getActivity(),
						R.anim.push_up_in);
				Animation out = AnimationUtils.loadAnimation(getActivity(),
						R.anim.push_up_out);
				mEditLayout.startAnimation(isEdit ? in : out);
				if (isEdit) {
					clearEditState();
				}
			}
			break;
		case Constant.ACTIONBAR_ITEM_ID_2:
			if (!Tool.avoidFastClick(800)) {
				if (!Tool.isHaveInternet(getActivity())) {
					ToastUtil.shortToast(getActivity(),"无网络，请检查网络连接");
					return result;
				}
				// Picking a new source is refused while UploadPhotosActivity.uploadList still
				// holds entries.
				if (UploadPhotosActivity.uploadList != null
						&& UploadPhotosActivity.uploadList.size() > 0) {
					ToastUtil.shortToast(getActivity(),"有图片正在上传，请稍后选择图片上传");
					return result;
				}
				initPopWindow();
				// Opening the source picker also leaves edit mode and drops the selection.
				restoringEditState();
			}
			break;
		case android.R.id.home:
			// Clears the static flag so the next screen that shows a collection does not start in
			// edit mode.
			isEdit = false;
			Intent intent = new Intent(getActivity(), SudokuActivity.class);
			startActivity(intent);
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
		// The cases above leave result false; it becomes true only when the superclass reports
		// that it handled the item.
		if (super.onOptionsItemSelected(item)) {
			result = true;
		}
		return result;
	}

	private void initEvent() {
		mEditLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Tool.avoidFastClick(800)) {
					return;
				}
				// Rows are mapped by position: 0 does nothing, 1 moves, 2 deletes and 3 leaves
				// edit mode. The rows themselves come from EditAdpter.
				if (position == 0) {
					return;
				}
				if (1 == position) {
					moveCollections();
				}
				if (2 == position) {
					deleteCollections();
				}
				if (3 == position) {
					restoringEditState();
				}
			}
		});
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			/**
			 * 点击事件：非编辑状态下浏览图片，编辑状态下切换选中状态
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Selection is read from, and written to, the icon visibility of the tapped cell
				// itself.
				ImageView transparencyIcon = (ImageView) view
						.findViewById(R.id.gridview_item_transparency_icon);
				ImageView greenIcon = (ImageView) view
						.findViewById(R.id.gridview_item_green_icon);
				// The position indexes mMessageBeans directly, because the adapter is built on
				// that same list.
				MessageBean choosenPhoto = mMessageBeans
						.get(position);
				if (!isEdit) {
					if (!Tool.avoidFastClick(800)) {
						Intent intent = new Intent(getActivity(),
								BrowsingPhotosActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("photos",
								(ArrayList<? extends Parcelable>) mMessageBeans);
						// The whole list and the tapped position are passed to the browser;
						// groupId is taken from the first item.
						bundle.putInt("groupId", mMessageBeans.get(0).getGroupId());
						bundle.putInt("position", position);
						bundle.putInt("from", 2);
						intent.putExtras(bundle);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				} else {
					// A visible transparency icon means the cell is unselected, so the tap selects
					// it, and the other way round. The bean's iconState is kept in step with the
					// cell.
					if (transparencyIcon.isShown()) {
						transparencyIcon.setVisibility(View.GONE);
						greenIcon.setVisibility(View.VISIBLE);
						choosenPhoto.setIconState(true);
					} else {
						transparencyIcon.setVisibility(View.VISIBLE);
						greenIcon.setVisibility(View.GONE);
						choosenPhoto.setIconState(false);
					}

					// mTempMessageBeans is synced to the green icon's new visibility. The contains
					// checks stop a bean from being added twice or removed when it is absent.
					if (greenIcon.isShown()
							&& !mTempMessageBeans.contains(choosenPhoto)) {
						mTempMessageBeans.add(choosenPhoto);
					}
					if (!greenIcon.isShown()
							&& mTempMessageBeans.contains(choosenPhoto)) {
						mTempMessageBeans.remove(choosenPhoto);
					}
				}
			}
		});
		mGridView.setOnScrollListener(new OnScrollListener() {

			/**
			 * scrollState有三种状态，分别是OnScrollListener.SCROLL_STATE_IDLE、
			 * OnScrollListener.SCROLL_STATE_TOUCH_SCROLL（手指触屏拉动）、
			 * OnScrollListener.
			 * SCROLL_STATE_FLING（手指快速滑动后松开，listView由于惯性继续滑动）。
			 * 
			 * @param view
			 * @param scrollState
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is marked busy only while the grid flings. When scrolling stops,
				// downloadImage is called so cells that came into view during the fling get their
				// images.
				switch (scrollState) {
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					mAdapter.setFlagBusy(false);
					mAdapter.downloadImage();
					break;
				// 当用户手指触屏拉动时，
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

					mAdapter.setFlagBusy(false);
					break;
				// 当用户手指快速滑动后松开，listView由于惯性继续滑动时。
				case OnScrollListener.SCROLL_STATE_FLING:

					mAdapter.setFlagBusy(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
	}

	public void getData() {
		// Both branches differ only in the category constant; if mType is neither constant,
		// nothing is requested. Server errors are ignored, so whatever the database gave stays on
		// screen.
		DataManager dataManager = new SearchDataManager();
		if (MessageBean.MESSAGEBEAN_COLLECITON_PAINTING == mType) {
			dataManager.getData(getActivity(),
					MessageBean.MESSAGEBEAN_COLLECITON_PAINTING,
					HttpRequestID.GET_COLLECTION, new IDataCallBack() {

						@Override
						public void onServerDataErrorCallBack(int state_code,
								HttpRequestID reqID) {
						}

						@Override
						public void onServerDataCallBack(Object object,
								HttpRequestID reqID) {
							setDateFromNet(object);
						}

						@Override
						public void onDBDataCallBack(Object object) {
							setDateFromDB(mGridView, object);
						}

					});
		}
		if (MessageBean.MESSAGEBEAN_COLLECITON_CURIO == mType) {
			dataManager.getData(getActivity(),
					MessageBean.MESSAGEBEAN_COLLECITON_CURIO,
					HttpRequestID.GET_COLLECTION, new IDataCallBack() {
						@Override
						public void onServerDataErrorCallBack(int state_code,
								HttpRequestID reqID) {
						}

						@Override
						public void onServerDataCallBack(Object object,
								HttpRequestID reqID) {
							setDateFromNet(object);
						}

						@Override
						public void onDBDataCallBack(Object object) {
							setDateFromDB(mGridView, object);
						}
					});
		}
	}

	/**
	 * Replaces the list contents and builds a new adapter over the same list object, so later
	 * notifyDataSetChanged calls made through mAdapter refresh this grid. Results that arrive
	 * after the fragment has detached are dropped.
	 */
	private void setDateFromDB(final GridView gridView, final Object object) {
		if (getActivity() == null) return;
		getActivity().runOnUiThread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				mMessageBeans.clear();
				mMessageBeans.addAll((List<MessageBean>) object);
				mAdapter = new PhotoListAdapter(getActivity(), mMessageBeans);
				gridView.setAdapter(mAdapter);
				showEmptyLayout(mMessageBeans);
			}
		});
	}

	private void setDateFromNet(final Object object) {
		if (getActivity() == null) return;
		getActivity().runOnUiThread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// Merges server results into the list instead of replacing it, and skips beans the
				// list already contains by equals. For example, local [A, B] plus server [B, C]
				// gives [A, B, C]. The cast expects an ArrayList.
				List<MessageBean> newList = (ArrayList<MessageBean>) object;
				for (MessageBean bean : newList) {
					if (!mMessageBeans.contains(bean)) {
						mMessageBeans.add(bean);
					}
				}
				mAdapter.notifyDataSetChanged();
				showEmptyLayout(mMessageBeans);
			}
		});
	}

	private void moveCollections() {
		// The dialog text depends on the first selected bean: painting gives move_to_an, anything
		// else move_to_cp.
		if (mTempMessageBeans.size() > 0) {
			String message = mTempMessageBeans.get(0).getSpecialtype()
					.equals(MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR) ? getResources()
					.getString(R.string.move_to_an) : getResources()
					.getString(R.string.move_to_cp);
			CenterDialog dialog = new CenterDialog(getActivity(), message);
			dialog.setOnCenterDialogListener(new OnCenterDialogListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClickPositiveButton() {
					// The progress dialog opens before the branch; the offline path and both
					// network callbacks close it.
					Tool.ShowSmallProgressDialog(getActivity(), "移动中...", true);
					// Offline branch: the move is applied locally. The beans leave this grid and
					// switch to the other category, and they are written to the database with
					// needSyn and isMove set to 1.
					if (!Tool.isHaveInternet(getActivity())) {
						isMove = true;
						ToastUtil.shortToast(getActivity(),"移动成功");
						mMessageBeans.removeAll(mTempMessageBeans);
						mAdapter.notifyDataSetChanged();
						// 更新数据库里的记录
						String groupName = mTempMessageBeans.get(0).getSpecialtype()
								.equals(MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR) ? MessageBean.MESSAGEBEAN_COLLECITON_CURIO_STR
								: MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR;
						AppLog.d("JML", "groupName = " + groupName);
						for (MessageBean bean : mTempMessageBeans) {
							bean.setSpecialtype(groupName);
							// A bean still in the ADD state stays ADD; every other bean becomes
							// UPDATE.
							bean.setStatus(MessageBean.MESSAGEBEAN_STATUS_ADD == bean.getStatus() ? 
									MessageBean.MESSAGEBEAN_STATUS_ADD : MessageBean.MESSAGEBEAN_STATUS_UPDATE);
							bean.setNeedSyn(1);
							bean.setIsMove(1);
							bean.setIconState(false);
						}
						MessageService.updateMessages(getActivity(),
								mTempMessageBeans);
						((FragmentManagerActivity)getActivity()).refreshFragmentAdpter(groupName, mTempMessageBeans);
						restoringEditState();
						mTempMessageBeans.clear();
						Tool.closeSMallProgressDialog();
						initMemu();
						return;
					}
					// Online branch: UpdateDataManager sends the selection with MOVE_COLLECTION.
					// The success callback supplies the target category string, which is then
					// applied to each moved bean.
					DataManager dataManager = new UpdateDataManager();
					dataManager.updateData(getActivity(), mTempMessageBeans,
							HttpRequestID.MOVE_COLLECTION,
							new IUpdateDataCallBack() {

								@Override
								public void onUpdateDataSuccessCallBack(
										final String type, HttpRequestID reqID) {
									if (getActivity() == null) return;
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											isMove = true;
											mMessageBeans
													.removeAll(mTempMessageBeans);
											mAdapter.notifyDataSetChanged();
											for (MessageBean bean : mTempMessageBeans) {
												bean.setSpecialtype(type);
												bean.setIconState(false);
											}
											((FragmentManagerActivity)getActivity()).refreshFragmentAdpter(type, mTempMessageBeans);
											restoringEditState();
											Tool.closeSMallProgressDialog();
											ToastUtil.shortToast(getActivity(),"移动成功");
										}
									});
								}

								@Override
								public void onUpdateDataErrorCallBack(
										int state_code, HttpRequestID reqID) {
									if (getActivity() == null) return;
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// On failure, edit mode and the selection stay in
											// place, so the user can try again.
											Tool.closeSMallProgressDialog();
											ToastUtil.shortToast(getActivity(),"移动失败");
										}
									});
								}
							});
				}

				@Override
				public void onClickNegativeButton() {
				}
			});
			dialog.show();
		} else {
			ToastUtil.shortToast(getActivity(), "您未选择任何收藏图片");
		}
	}

	private void deleteCollections() {
		if (mTempMessageBeans.size() > 0) {
			CenterDialog dialog = new CenterDialog(getActivity(), getResources()
					.getString(R.string.is_delete));
			dialog.setOnCenterDialogListener(new OnCenterDialogListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClickPositiveButton() {
					Tool.ShowSmallProgressDialog(getActivity(), "正在删除...", true);
					// Offline delete: beans with no mesgId are removed from the database outright.
					// Every other bean is kept as a DELETE row with needSyn set to 1, and all of
					// them leave the grid.
					if (!Tool.isHaveInternet(getActivity())) {
						ToastUtil.shortToast(getActivity(),"删除成功");
						mMessageBeans.removeAll(mTempMessageBeans);
						//本地删除
						for(MessageBean messageBean:mTempMessageBeans){
							messageBean.setStatus(MessageBean.MESSAGEBEAN_STATUS_DELETE);
							messageBean.setNeedSyn(1);
							if(TextUtils.isEmpty(messageBean.getMesgId())){
								MessageService.deleteMessage(getActivity(), messageBean);
							}else{
									MessageService.updateMessage(getActivity(), messageBean);
							}
						}
						mAdapter.notifyDataSetChanged();
						mTempMessageBeans.clear();
						restoringEditState();
						Tool.closeSMallProgressDialog();
						return;
					}
					// Online delete goes through DeleteDataManager with DEL_PHOTO; on success the
					// toast shows the message the callback returns.
					DataManager dataManager = new DeleteDataManager();
					// get(0) is safe here because the enclosing check ensures at least one bean is
					// selected.
					AppLog.d("JML", "mTempMessageBeans = " + mTempMessageBeans.get(0).getSpecialtype());
					dataManager.deleteData(getActivity(), mTempMessageBeans,
							HttpRequestID.DEL_PHOTO, new IDeleteDataCallBack() {

								@Override
								public void onDeleteDataSuccessCallBack(
										final String Msg, HttpRequestID reqID) {
									if (getActivity() == null) return;
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											AppLog.d("JML", "=============");
											ToastUtil.shortToast(getActivity(),Msg);
											mMessageBeans
													.removeAll(mTempMessageBeans);
											mAdapter.notifyDataSetChanged();
											mTempMessageBeans.clear();
											restoringEditState();
											Tool.closeSMallProgressDialog();
										}
									});
								}

								@Override
								public void onDeleteDataErrorCallBack(
										int state_code, HttpRequestID reqID) {
									if (getActivity() == null) return;
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											ToastUtil.shortToast(getActivity(),"删除失败");
											Tool.closeSMallProgressDialog();
										}
									});

								}
							});
				}

				@Override
				public void onClickNegativeButton() {
				}
			});
			dialog.show();
		} else {
			ToastUtil.shortToast(getActivity(), getResources().getString(R.string.choose_del_photos_first));
		}
	}

	private void fromCamera() {
		// Builds the file name by appending the current time in milliseconds and ".jpg" directly
		// to the user's upload directory string; for example, a time of 1700000000000 gives that
		// directory followed by 1700000000000.jpg.
		mImagePath = new FileDirManager(UserDaoService.getLoginUser(
				getActivity()).getUserId()).getUploadDir()
				+ System.currentTimeMillis() + ".jpg";
		mImageFileUri = Uri.fromFile(new File(mImagePath));
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT tells the camera app where to write the photo, so the result is read from
		// mImagePath, not from the returned intent.
		i.putExtra(MediaStore.EXTRA_OUTPUT, mImageFileUri);
		startActivityForResult(i, PHOTO_FROM_CAMERA);

	}

	private void fromAlbum() {
		// Sends the same from=4 and type extras as the camera upload, but no result comes back to
		// this fragment.
		Intent intent = new Intent(getActivity(), AlbumListActivty.class);
		intent.putExtra("from", 4);
		intent.putExtra("type", mType);
		startActivity(intent);
	}

	/**
	 * Reuses the edit_photo layout as a source picker. The delete row becomes "from camera" and
	 * the description row "from album", while the voice row and its divider are hidden.
	 */
	private void initPopWindow() {
		View content = View.inflate(getActivity(), R.layout.edit_photo, null);
		TextView titleTv = (TextView) content.findViewById(R.id.title_tv);
		TextView delPhoto = (TextView) content.findViewById(R.id.del_photo);
		TextView editDescription = (TextView) content.findViewById(R.id.edit_photo_description);
		TextView editCancel = (TextView) content.findViewById(R.id.edit_photo_cancel);
		TextView deleteVoice = (TextView) content.findViewById(R.id.delete_voice);
		View edit_photo_divder_line = (View) content.findViewById(R.id.edit_photo_divder_line);
		titleTv.setText(getResources().getString(R.string.source));
		delPhoto.setText(getResources().getString(R.string.from_camera));
		editDescription.setText(getResources().getString(R.string.from_album));
		deleteVoice.setVisibility(View.GONE);
		edit_photo_divder_line.setVisibility(View.GONE);
		final PopupWindow popupWindow = new PopupWindow(content,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Gives the popup a background drawable that holds no bitmap, so that touching outside the
		// popup can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(mGridView, Gravity.BOTTOM | Gravity.RIGHT, 0,
				0);
		delPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fromCamera();
				popupWindow.dismiss();
			}
		});
		editDescription.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fromAlbum();
				popupWindow.dismiss();
			}
		});
		editCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * The parameter hides the field of the same name; the callers pass mMessageBeans. Unlike the
	 * no-argument overload, this one also rebuilds the options menu.
	 */
	private void showEmptyLayout(List<MessageBean> mMessageBeans) {
		mEmptyLayout.setVisibility(mMessageBeans.size() == 0 ? View.VISIBLE
				: View.GONE);
		initMemu();
	}
	
	/**
	 * Leaves edit mode and clears the selection. An empty list makes the empty layout visible, but
	 * this method never hides it.
	 */
	@SuppressLint("NewApi")
	public void restoringEditState() {
		isEdit = false;
		mAdapter.showDelState(false);
		mEditLayout.setVisibility(View.GONE);
		if (mMessageBeans.size() == 0) {
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
		clearEditState();
		initMemu();
	}

	public void clearEditState() {
		if (mTempMessageBeans.size() > 0) {
			// Resetting iconState makes the adapter draw these beans as unselected the next time
			// their cells are bound.
			for (MessageBean bean : mTempMessageBeans) {
				bean.setIconState(false);
			}
		}
		mTempMessageBeans.clear();
	}
	
	public PhotoListAdapter getAdpter() {
		return mAdapter;
	}
	
	public int getType() {
		return mType;
	}
	
	/**
	 * These getters return the live lists, so callers that change them change what this fragment
	 * and its adapter use.
	 */
	public List<MessageBean> getMessageBeans(){
		return mMessageBeans;
	}
	
	public List<MessageBean> getTempMessageBeans(){
		return mTempMessageBeans;
	}
	
	/**
	 * Unlike the overload that takes a list, this one does not rebuild the menu; onResume calls
	 * initMemu separately.
	 */
	public void showEmptyLayout() {
		mEmptyLayout.setVisibility(mMessageBeans.size() == 0 ? View.VISIBLE
				: View.GONE);
	}
}
