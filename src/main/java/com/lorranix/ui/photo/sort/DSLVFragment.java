/*
 * Shows an album's photo messages as a drag-sortable list in which each caption can be edited or
 * cleared, and manages one voice recording for the album. Edits go straight into the MessageBean
 * objects, which the adapter and the list field share, so the confirm action reads the reordered,
 * edited list and posts it to photo/sort. Network callbacks reach the UI only through the Handler
 * built in initDate, using message codes 1 to 6. A recording that has not been sent yet lives in
 * localPath and duration; after a successful sort it is saved on the album and uploaded, and
 * EternalApp.isLoadingUpAlbumVoice blocks deleting it while that upload runs.
 */
package com.lorranix.ui.photo.sort;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.CartoonBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.CartoonService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.AsyncWebRunner;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.RequestListener;
import com.lorranix.network.WebParameters;
import com.lorranix.network.WeiboException;
import com.lorranix.ui.photo.AlbumActivity;
import com.lorranix.ui.photo.TestRecordActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.JsonUtils;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;
import com.lorranix.view.PopupWindowUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List fragment for the photo sort screen; its actions and record controls are looked up in the
 * hosting activity's layout, and several callbacks cast that activity to PhotoSortActivity to
 * report that something was edited.
 */
public class DSLVFragment extends SherlockListFragment {

	/**
	 * Request code for the recording activity started from the record area; onActivityResult does
	 * not check it and acts on the result code alone.
	 */
	protected static final int REQUESTCODE = 1;
	/**
	 * Same value as Activity.RESULT_CANCELED; a cancelled recording resets duration to zero.
	 */
	private static final int RESULTCODE_CANCLE = 0x00;
	/**
	 * Same value as Activity.RESULT_OK; only this result carries the new duration and local file
	 * path.
	 */
	private static final int RESULTCODE_OK = -1;
	private DragSortListView mDslv;
	private DragSortController mController;
	ArrayAdapter<MessageBean> adapter;
	/**
	 * The same list object is given to MyAdapter, so the adapter's remove and insert calls reorder
	 * this field as well.
	 */
	private List<MessageBean> list;
	private int groupId;
	private AlbumBean albumBean;
	private InputMethodManager imm;
	private RelativeLayout rl_add_record, rl_option;
	private ImageView iv_state;
	/**
	 * Recording length in seconds as passed to Tool.getRecordTime; zero together with an empty
	 * localPath means the album has no voice.
	 */
	private int duration;
	private Handler handler;
	private TextView tv_record_duration, title;
	private LinearLayout ll_record_state;
	private Button delete_record, test_record, record_cancel;
	/**
	 * Path or URL of the album voice; handler code 4 takes its last path segment to find and
	 * delete the cached copy.
	 */
	private String voiceUrl;
	private UserBean userBean;
	private long voiceSize;
	private ImageLoader imageLoader;
	private Intent noticeIntent;

	// custom list items (layout ids)
	protected int getLayout() {
		return R.layout.dslv_fragment_main;
	}

	protected int getItemLayout() {
		return R.layout.list_item_bg_handle;
	}

	// fragment instantiation
	public static DSLVFragment newInstance(int headers, int footers) {
		// The header and footer counts are stored only as fragment arguments.
		DSLVFragment f = new DSLVFragment();

		Bundle args = new Bundle();
		args.putInt("headers", headers);
		args.putInt("footers", footers);
		f.setArguments(args);

		return f;
	}

	// expose controller to activities using this fragment
	public DragSortController getController() {
		return mController;
	}

	public void setListAdapter() {
		// Setup the adapter
		adapter = new MyAdapter(list);
		setListAdapter(adapter);
	}

	/**
	 * Builds the controller from the public drag-sort option fields, so those fields must be set
	 * before onCreateView runs, because that is the only place the controller is built.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	// drag-sort options
	public int dragStartMode = 0;
	public boolean removeEnabled = false;
	public int removeMode = 1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout's root is the DragSortListView itself, so it is both the returned view and
		// the list view.
		mDslv = (DragSortListView) inflater.inflate(getLayout(), container,
				false);
		mController = buildController(mDslv);
		// The controller creates the floating view during a drag and also reads the raw touches
		// that start a drag or a removal.
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(dragEnabled);
		// Posting delays the popup until the list has been attached and laid out, after
		// onCreateView has returned.
		mDslv.post(new Runnable() {
			public void run() {
				new PopupWindowUtil(getActivity(), 4).show();
			}
		});
		// Any scroll state change hides the soft keyboard, so an edited caption does not keep the
		// keyboard open while rows move; imm is set in onActivityCreated, which runs before the
		// user can scroll.
		mDslv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mDslv.getWindowToken(), 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return mDslv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The login user supplies the user id for album lookups and the tokens sent with every
		// request.
		userBean = UserDaoService.getLoginUser(EternalApp.getInstance());
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			groupId = bundle.getInt("groupId");
			list = bundle.getParcelableArrayList("list");
			// The stored album gives the current voice length and URL, which are the starting
			// values for the record area.
			albumBean = AlbumBeanService.getAlbumBean(getActivity(), groupId,
					userBean.getUserId());
			if (albumBean != null) {
				duration = albumBean.getDuration();
				voiceUrl = albumBean.getVoiceURL();
			}
		}
		// Order matters: views must exist before initEvents attaches listeners, and initDate must
		// create the ImageLoader and Handler before setListAdapter lets getView call setImage.
		initViews();
		initEvents();
		initDate();
		mDslv = (DragSortListView) getListView();
		mDslv.setDropListener(onDrop);
		mDslv.setRemoveListener(onRemove);
		setListAdapter();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Shows the add-record state only when there is no stored duration, no unsent local
		// recording and no upload in progress; otherwise the play icon and the formatted length
		// are shown. This also runs right after onActivityResult, so a new recording appears at
		// once.
		if (duration == 0 && "".equals(localPath) && !EternalApp.isLoadingUpAlbumVoice) {
			iv_state.setImageResource(R.drawable.add_record);
			tv_record_duration.setText(R.string.add_record);
		} else {
			iv_state.setImageResource(R.drawable.play_record);
			tv_record_duration.setText(Tool.getRecordTime(duration));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Adapter that inflates a new row on each call and wires caption editing and photo removal
	 * directly to the row's MessageBean.
	 */
	private class MyAdapter extends ArrayAdapter<MessageBean> {

		private List<MessageBean> messageBeans;
		private LayoutInflater inflater;
		/**
		 * Index of the row whose caption was tapped last; -1 until a tap. Because rows are rebuilt
		 * when the list redraws, this restores focus to that caption while the keyboard is up.
		 */
		private int pos = -1;

		@SuppressLint("NewApi")
		public MyAdapter(List<MessageBean> beans) {
			super(getActivity(), getItemLayout(), R.id.text, beans);
			messageBeans = beans;
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AppLog.i("TT", "--getView--");
			// convertView is never reused, so each row gets new views and new listeners; no
			// listener from an earlier row can stay attached.
			View v = inflater.inflate(R.layout.list_item_bg_handle, null);
			final ImageView iv_del = (ImageView) v.findViewById(R.id.iv_del);
			final EditText text = (EditText) v.findViewById(R.id.text);
			final ImageView albumIcon = (ImageView) v.findViewById(R.id.drag_handle);
			final MessageBean messageBean = messageBeans.get(position);
			if (position == pos && imm.isActive()) {
				text.setFocusable(true);
				text.setFocusableInTouchMode(true);
				text.requestFocus();
			}

			// The tag lets the click listener compare the tapped row with pos to decide whether
			// focus must be requested again.
			text.setTag(position);

			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps within 800 ms of the previous guarded click are ignored.
					if (Tool.avoidFastClick(800))
						return;
					int secPos = (Integer) v.getTag();
					if (secPos != pos) {
						text.setFocusable(true);
						text.setFocusableInTouchMode(true);
						text.requestFocus();
					}
					pos = position;
					Tool.autoShowSoftInput(getActivity(), text);
				}
			});

			// Type 3 marks a row whose photo was removed; its delete button and caption are
			// disabled and a grey hint is shown.
			if (messageBean.getType() == 3) {
				iv_del.setImageResource(R.drawable.del_unable);
				iv_del.setClickable(false);
				iv_del.setFocusable(false);
				iv_del.setEnabled(false);
				text.setHintTextColor(Color.parseColor("#D1D1D1"));
				text.setHint(R.string.tv_no_photo_hint);
				text.setFocusable(false);
				text.setEnabled(false);
			}

			// Rows that are not removed and have no text show the caption hint; all other rows
			// show their text cut to its first 100 characters, for example a 130-character caption
			// shows characters 0 to 99, with the cursor placed at the end.
			if (messageBean.getType() != 3 && TextUtils.isEmpty( messageBean.getContent())) {
				text.setHint(R.string.tv_photo_hint);
			} else {
				String contentStr = messageBean.getContent() == null ? "" : messageBean.getContent();
				if (contentStr.length() > 100) {
					contentStr = contentStr.substring(0, 100);
				}
				text.setText(contentStr);
				text.setSelection(contentStr.length());
			}
			albumIcon.setImageResource(R.drawable.photo_mr);
			setImage(albumIcon, messageBean.getSurl());

			// The watcher is added after the initial setText, so filling the row does not count as
			// an edit; only typing marks the activity as edited.
			text.addTextChangedListener(new TextWatcher() {
				String str = "";

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Writing into the shared bean means the confirm action sends the typed text
					// without reading any views.
					messageBean.setContent(s.toString());
					((PhotoSortActivity) getActivity()).setEdite(true);
				}
			});

			iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removal needs confirmation; only the positive button changes the bean.
					CenterDialog centerDialog = new CenterDialog(getContext(), getResources().getString(R.string.is_delete));
					centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
						@Override
						public void onClickPositiveButton() {
							// A photowall value above -1 points to a stored cartoon: its small
							// image replaces the thumbnail and its id becomes the message id, so
							// the submitted blog id refers to that cartoon.
							if (messageBean.getPhotowall() > -1) {
								String blogId = String.valueOf(messageBean.getPhotowall());
								CartoonBean cartoon = CartoonService.getCartoon(getActivity(), blogId);
								if (cartoon != null) {
									messageBean.setSurl(cartoon.getSurl());
								}
								messageBean.setMesgId(String.valueOf(messageBean.getPhotowall()));
							}
							// The row is turned into the type 3 state in place instead of being
							// removed, so the list keeps its length and order.
							messageBean.setType(3);
							messageBean.setContent("");
							albumIcon.setImageResource(R.drawable.photo_mr);
							setImage(albumIcon, messageBean.getSurl());
							text.setText("");
							text.setHintTextColor(Color.parseColor("#D1D1D1"));
							text.setHint(R.string.tv_no_photo_hint);
							text.setEnabled(false);
							iv_del.setImageResource(R.drawable.del_unable);
							iv_del.setClickable(false);
							((PhotoSortActivity) getActivity()).setEdite(true);
						}

						@Override
						public void onClickNegativeButton() {
						}

					});
					centerDialog.show();

				}
			});
			return v;
		}

	}

	/**
	 * Marks the screen as edited on every drop, even one at its starting position; for [A, B, C] a
	 * drop from 0 to 2 removes A to give [B, C] and inserts it at 2 to give [B, C, A].
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			flag = true;
			((PhotoSortActivity) getActivity()).setEdite(flag);
			if (from != to) {
				MessageBean item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
			}
		}
	};

	/**
	 * Only used when removal is enabled in the controller; removeEnabled is false by default.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			adapter.remove(adapter.getItem(which));
		}
	};

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// Confirm action: collects walls and blog ids in list order as comma-joined strings, for
		// example photowall values 4 and 7 give "4,7", and maps each photowall value to its
		// caption; a repeated photowall value keeps the caption of its last row.
		if (item.getItemId() == Constant.ACTIONBAR_ITEM_ID_1) {
			AppLog.i("TT", "-----DSLVFragment---");
			// Hides the keyboard first so that no caption is still being typed while the list is
			// read.
			hideUpWindow(getActivity().getCurrentFocus());
			String blogIds = "";
			String walls = "";
			String contents = "";
			String[] conStr = new String[list.size()];
			MessageBean bean;
			Map<Integer, String> map = new HashMap<Integer, String>();
			for (int i = 0; i < list.size(); i++) {
				bean = list.get(i);
				conStr[i] = bean.getContent();
				map.put(bean.getPhotowall(), bean.getContent());
				walls += bean.getPhotowall() + ",";
				blogIds += bean.getMesgId() + ",";
				contents += bean.getContent() + " . ";
			}
			// Each loop pass adds a trailing comma, so the last character is cut off.
			walls = walls.substring(0, walls.length() - 1);
			blogIds = blogIds.substring(0, blogIds.length() - 1);
			if (Tool.isHaveInternet(getActivity())) {
				// A second confirm within 1000 ms is ignored, which keeps a fast double tap from
				// sending the sort twice.
				if (!Tool.avoidFastClick(1000)) {
					Tool.ShowSmallProgressDialog(getActivity(), "数据提交中...", true);
					submitPhotoSort(blogIds, walls, map);
					AppLog.i("TT", "提交-- blogIds --" + blogIds);
					AppLog.i("TT", "提交-- walls --" + walls);
					AppLog.i("TT", "提交-- contents " + contents);
				}
			} else {
				ToastUtil
						.shortToast(getActivity(), getResources().getString(R.string.network_error));
			}
		} else if (item.getItemId() == android.R.id.home) {
			if (Tool.avoidFastClick(800)) {
				AppLog.i("TT", "-onOptionsItemSelected-avoidFastClick ");
				return true;
			} else {
				hideUpWindow(getActivity().getCurrentFocus());
				if (wetherEdit()) {
					AppLog.i("TT", "-fragment-edite--");
					((PhotoSortActivity) getActivity()).setEdite(true);
				}
			}
		}

		// Both branches end here, so the superclass still sees every item, including the confirm
		// action.
		return super.onOptionsItemSelected(item);
	}

	private void initEvents() {
		// Tapping the record area starts the recorder only when there is no recording and no
		// upload in progress; otherwise it opens the panel for test, delete and cancel. Clicks
		// within 1500 ms of the previous one are dropped.
		ll_record_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLog.i("TT", "开始拦截0.9秒之内");
				if (Tool.avoidFastClick(1500)) {
					AppLog.i("TT", "开始拦截0.9秒，拦截完成");
				} else {
					AppLog.i("TT", "开始拦截0.9秒，拦截失败");
					if (!getActivity().isFinishing())
						Tool.hideSoftInput(getActivity(), ll_record_state);
					if (duration == 0 && !EternalApp.isLoadingUpAlbumVoice) {
						Intent intent = new Intent(getActivity(),
								LifeTimeRecordActivity.class);
						// The result is handled in onActivityResult, which stores the new duration
						// and file path.
						startActivityForResult(intent, REQUESTCODE);
						getActivity().overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
					} else {
						showUpWindow();
					}
				}
			}
		});

		// Toggles the option panel, sliding it in or out depending on whether it is showing.
		rl_option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getActivity().isFinishing())
					Tool.hideSoftInput(getActivity(), rl_option);
				if (Tool.avoidFastClick(800))
					return;
				if (rl_option.isShown()) {
					rl_option.setVisibility(View.GONE);
					rl_option.setAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.push_up_out_2));
				} else {
					rl_option.setVisibility(View.VISIBLE);
					rl_option.setAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.push_up_in_2));
				}

			}
		});

		delete_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLog.i("TT", "--delete_record--");
				if (Tool.avoidFastClick(800))
					return;
				hideUpWindow(delete_record);
				// Delete has three outcomes after confirmation: refused while an upload runs, a
				// server request when there is no local file, or deleting the local file and
				// resetting the record area when the recording was never uploaded.
				CenterDialog centerDialog = new CenterDialog(getActivity(), getResources().getString(R.string.del_voice_notice));
				centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
					@Override
					public void onClickPositiveButton() {
						if (EternalApp.isLoadingUpAlbumVoice) {
							ToastUtil.shortToast(getActivity(), "音频上传中,暂时无法删除");
						} else if (TextUtils.isEmpty(localPath)) {
							if (Tool.isHaveInternet(getActivity())) {
								Tool.ShowSmallProgressDialog(getActivity(), "数据提交中...",
										true);
								// The server outcome comes back as handler code 4 on success or
								// code 2 on failure, and both close the progress dialog.
								submitDeleteVoice();
							} else {
								ToastUtil.shortToast(getActivity(), "请检查网络...");
							}
						} else {
							File file = new File(localPath);
							if (file.exists()) {
								file.delete();
							}
							iv_state.setImageResource(R.drawable.add_record);
							tv_record_duration.setText(R.string.add_record);
							// Clearing duration and localPath makes onResume and wetherEdit treat
							// the album as having no recording.
							duration = 0;
							localPath = "";
							ToastUtil.shortToast(getActivity(), "录音已删除");
							AppLog.i("TT", "-- 本地 未上传--");
						}
					}

					@Override
					public void onClickNegativeButton() {
					}

				});

				centerDialog.show();
			}
		});

		test_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLog.i("TT", "--test_record--");
				if (Tool.avoidFastClick(800))
					return;
				hideUpWindow(test_record);
				// Plays the local recording when the album has no stored voice URL, otherwise
				// whatever Tool.getVoiceIsLocal chooses for the album; a null choice falls back to
				// the album's stored URL.
				if (albumBean == null || "".equals(albumBean.getVoiceURL())) {
					voiceUrl = localPath;
				} else {
					voiceUrl = Tool.getVoiceIsLocal(albumBean);
					duration = albumBean.getDuration();
				}

				voiceUrl = voiceUrl != null ? voiceUrl : albumBean
						.getVoiceURL();
				Bundle bundle = new Bundle();
				bundle.putString("mRecordName", voiceUrl);
				// The recording path and its length in seconds are passed to the test player under
				// the keys it reads.
				bundle.putInt("mSecond", duration);
				Intent intent = new Intent(getActivity().getApplicationContext(), TestRecordActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		record_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLog.i("TT", "--cancle--");
				hideUpWindow(record_cancel);
			}
		});
	}

	/**
	 * Hides the keyboard for the given view's window, unless the activity is finishing, and slides
	 * the option panel out only if it is showing.
	 */
	public void hideUpWindow(View view) {
		if (!getActivity().isFinishing())
			Tool.hideSoftInput(getActivity(), view);
		if (rl_option.isShown()) {
			rl_option.setVisibility(View.GONE);
			rl_option.setAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_up_out_2));
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is checked without the request code, so any result coming back to this
		// fragment updates the recording state.
		if (resultCode == RESULTCODE_CANCLE) {
			duration = 0;
		}
		if (RESULTCODE_OK == resultCode) {
			// A successful recording returns a "data" bundle holding duration and localPath; a
			// non-empty localPath makes wetherEdit true, so the activity is told the screen
			// changed.
			Bundle bundle = data.getBundleExtra("data");
			if (bundle != null) {
				duration = bundle.getInt("duration");
				localPath = bundle.getString("localPath");
				if (wetherEdit()) {
					((PhotoSortActivity) getActivity()).setEdite(true);
				}
			}
		}
	}

	/**
	 * Reports an edit when an item was dropped or a recording is waiting to be uploaded; caption
	 * changes are reported to the activity directly by the text watcher instead.
	 */
	public boolean wetherEdit() {
		if (flag || !TextUtils.isEmpty(localPath)) {
			return true;
		} else {
			return false;
		}
	}

	private void initDate() {
		// Broadcast used by the voice upload callbacks to report their result after this screen
		// may already have finished.
		noticeIntent = new Intent();
		noticeIntent.setAction("com.lorranix.receiver.UPLOAD_NOTICE");
		imageLoader = new ImageLoader(getActivity());
		// Built on the main thread during onActivityCreated, so network callbacks that send
		// messages to it update views on that thread. Codes: 1 toast, 2 close dialog and toast, 3
		// sort saved, 4 voice deleted on the server, 5 submit failed, 6 close dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ToastUtil.shortToast(getActivity().getApplicationContext(), (String) msg.obj);
				}
				if (msg.what == 2) {
					Tool.closeSMallProgressDialog();
					ToastUtil.shortToast(EternalApp.getInstance().getApplicationContext(), (String) msg.obj);
				}
				if (msg.what == 3) {
					// After a saved sort, a pending local recording is first written to the stored
					// album with its duration and then uploaded; the screen then returns to
					// AlbumActivity with CLEAR_TOP and finishes while the upload goes on.
					Tool.closeSMallProgressDialog();
					if(!TextUtils.isEmpty(localPath) && duration != 0){
						AlbumBean albumBean = AlbumBeanService.getAlbumBean(getActivity(), groupId, userBean.getUserId());
						albumBean.setVoiceURL(localPath);
						albumBean.setDuration(duration);
						AlbumBeanService.updateAlbumBean(getActivity(), albumBean);
						submitUploadAlbumVoice(localPath, duration);
						AppLog.i("TT", "-- UploadVoice --");
					}
					ToastUtil.shortToast(EternalApp.getInstance(), (String) msg.obj);
					Intent intent = new Intent(getActivity(), AlbumActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
				if (msg.what == 4) {
					// Resets the record area after the server deleted the voice.
					duration = 0;
					iv_state.setImageResource(R.drawable.add_record);
					tv_record_duration.setText(R.string.add_record);
					ToastUtil.shortToast(EternalApp.getInstance().getApplicationContext(), (String) msg.obj);
					if (voiceUrl != null
							&& !"".equals(voiceUrl)) {
						// Finds the cached copy by the last path segment of voiceUrl in the user's
						// voice directory; for "a/b/c.amr" the file checked is the voice directory
						// plus "c.amr". voiceUrl is cleared before the delete.
						int start = voiceUrl.lastIndexOf("/") + 1;
						String voiceName = voiceUrl.substring(start);
						String localPath = new FileDirManager(UserDaoService
								.getLoginUser(EternalApp.getInstance())
								.getUserId()).getVoice()
								+ voiceName;
						File file = new File(localPath);
						voiceUrl = "";
						AppLog.i("TT", "-- fileExit1 --" + file.exists());
						if (file.exists()) {
							file.delete();
						}
						AppLog.i("TT", "-- fileExit2 --" + file.exists());
					}
				}
				if (msg.what == 5) {
					// Covers IO errors, server errors and unreadable JSON from the sort request.
					Tool.closeSMallProgressDialog();
					ToastUtil.shortToast(getActivity(), "提交数据失败请重试");
				}
				if (msg.what == 6) {
					Tool.closeSMallProgressDialog();
				}
			}
		};
	}

	private void initViews() {
		rl_add_record = (RelativeLayout) getActivity().findViewById(R.id.rl_add_record);
		ll_record_state = (LinearLayout) getActivity().findViewById(R.id.ll_record_state);
		iv_state = (ImageView) getActivity().findViewById(R.id.iv_state);
		tv_record_duration = (TextView) getActivity().findViewById(R.id.tv_record_duration);
		rl_option = (RelativeLayout) getActivity().findViewById(R.id.rl_option);
		delete_record = (Button) getActivity().findViewById(R.id.delete_record);
		test_record = (Button) getActivity().findViewById(R.id.test_record);
		record_cancel = (Button) getActivity().findViewById(R.id.record_cancel);
	}

	private void showUpWindow() {
		if (!getActivity().isFinishing())
			Tool.hideSoftInput(getActivity(), ll_record_state);
		rl_option.setVisibility(View.VISIBLE);
		rl_option.setAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_up_in_2));
	}

	/**
	 * Chooses the last argument of ImageLoader.DisplayImage in setImage; only setFlagBusy changes
	 * it.
	 */
	private boolean mBusy = false;
	/**
	 * Set by any drop and never cleared, so once a row has been dragged wetherEdit stays true.
	 */
	private boolean flag = false;
	/**
	 * Path of a recording that has not been sent yet; the empty string means none, and the
	 * recorder result, delete and upload code all test for it.
	 */
	private String localPath = "";

	/**
	 * The image call differs only in its third argument, which follows mBusy.
	 */
	private void setImage(final ImageView imageView, final String imageUrl) {
		if (!mBusy) {// 在非滚动时
			imageLoader.DisplayImage(imageUrl, imageView, false);
		} else {// 在滚动时
			imageLoader.DisplayImage(imageUrl, imageView, true);
		}
	}

	public void setFlagBusy(boolean flag) {
		mBusy = flag;
	}

	// ------------------------- 网络数据提交--------------------------------

	private void submitPhotoSort(String blogids, String walls, Map<Integer, String> contents) {
		// Sends the login tokens, the comma-joined blog ids and walls, and one contentN parameter
		// per map entry.
		WebParameters params = new WebParameters();
		params.add("platform", "android");
		params.add("clienttoken", userBean.getClientToken());
		params.add("serverauth", userBean.getServerAuth());
		params.add("blogids", blogids);
		params.add("walls", walls);
		params.add("count", "count");
		// Reads the map by the keys 1 to its size, so contentN carries the caption whose photowall
		// value is N; with map {1: "a", 2: "b"} this sends content1 = "a" and content2 = "b".
		for (int i = 1; i <= contents.size(); i++) {
			params.add("content" + i, contents.get(i));
		}

		// Every callback runs off the UI thread, so results are forwarded to the handler instead
		// of touching views.
		AsyncWebRunner.request("photo/sort", params, "POST",
				new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						handler.sendMessage(handler.obtainMessage(5));
					}

					@Override
					public void onError(final WeiboException e) {
						handler.sendMessage(handler.obtainMessage(5));
					}

					@Override
					public void onDoubleLogin() {
					}

					@Override
					public void onComplete(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject != null
										&& "1".equals(jsonObject.getString("success"))) {
									List<MessageBean> messageBeans = JsonUtils
											.parserJson(response);
									MessageService.deleteMessageByGroupId(
											getActivity(), groupId,
											userBean.getUserId());
									MessageService.addMessages(getActivity(),
											messageBeans);
									list = messageBeans;
									String message = jsonObject
											.getString("message");
									Message msg = handler.obtainMessage(3);
									msg.obj = message;
									handler.sendMessage(msg);
								} else if (jsonObject != null
										&& "0".equals(jsonObject.getString("success"))) {
									String message = jsonObject.getString("message");
									Message msg = handler.obtainMessage(2);
									msg.obj = message;
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(5));
							}
						}
					}
				});
	}

	/**
	 * Asks the server to drop the album voice for groupId; the UI is updated later through handler
	 * code 4 on success or code 2 on failure.
	 */
	public void submitDeleteVoice() {
		WebParameters params = new WebParameters();
		params.add("platform", "android");
		params.add("clienttoken", UserDaoService.getLoginUser(
				EternalApp.getInstance()).getClientToken());
		params.add("serverauth", UserDaoService.getLoginUser(
				EternalApp.getInstance()).getServerAuth());
		params.add("groupid", groupId);
		AsyncWebRunner.request("group/deleteVoice", params, "POST",
				new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						// IO failures send code 2, and handling that code closes the progress
						// dialog.
						Message msg = handler.obtainMessage(2);
						msg.obj = "删除失败,请重试";
						handler.sendMessage(msg);
					}

					@Override
					public void onError(final WeiboException e) {
						Tool.closeSMallProgressDialog();
						Message msg = handler.obtainMessage(2);
						msg.obj = "删除失败,请重试";
						handler.sendMessage(msg);
						AppLog.i("TT", "-- 删除失败 --");
					}

					@Override
					public void onDoubleLogin() {
					}

					@Override
					public void onComplete(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject != null
										&& "1".equals(jsonObject
												.getString("success"))) {
									Tool.closeSMallProgressDialog();
									String message = jsonObject
											.getString("message");
									// The album returned by the server replaces both the field and
									// the stored copy, so its voice URL and duration reflect the
									// deletion.
									albumBean = (AlbumBean) JsonUtils.parsBean(
											HttpRequestID.ALBUM_DEL_VOICE,
											response);
									AlbumBeanService.updateAlbumBean(
											getActivity(), albumBean);
									Message msg = handler.obtainMessage(4);
									msg.obj = message;
									handler.sendMessage(msg);
								} else {
									Tool.closeSMallProgressDialog();
									String message = jsonObject.getString("message");
									Message msg = handler.obtainMessage(2);
									msg.obj = message;
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Uploads the recording for the album, setting the app-wide upload flag first so that delete
	 * and re-record are blocked until one of the callbacks clears it.
	 */
	public void submitUploadAlbumVoice(String path, int duration) {
		EternalApp.isLoadingUpAlbumVoice = true;
		WebParameters params = new WebParameters();
		params.add("platform", "android");
		params.add("clienttoken", UserDaoService.getLoginUser(
				EternalApp.getInstance()).getClientToken());
		params.add("serverauth", UserDaoService.getLoginUser(
				EternalApp.getInstance()).getServerAuth());
		params.add("audio", path);
		params.add("duration", duration);
		params.add("groupid", groupId);
		params.add("flag", "add");
		AsyncWebRunner.request("group/uploadVoice", params, "POST",
				new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						// IO failures run the same cleanup as server errors, with no exception
						// object.
						onError(null);
					}

					@Override
					public void onError(final WeiboException e) {
						EternalApp.isLoadingUpAlbumVoice = false;
						AppLog.i("TT", "error--group-id" + groupId);
						// On failure the stored album's voice URL and duration are cleared, so
						// later screens show no recording; groupId 0 means no album was loaded, so
						// the lookup is skipped.
						if (groupId != 0) {
							AlbumBean temp = AlbumBeanService.getAlbumBean(
									EternalApp.getInstance()
											.getApplicationContext(), groupId,
									UserDaoService.getLoginUser(
											EternalApp.getInstance())
											.getUserId());
							temp.setVoiceURL("");
							temp.setDuration(0);
							AlbumBeanService.updateAlbumBean(EternalApp
									.getInstance().getApplicationContext(), temp);
						}
						// Results are sent as broadcasts through the application context because
						// the fragment may already be gone when the upload ends.
						noticeIntent.putExtra("message", "网络不给力,上传失败...");
						EternalApp.getInstance().sendBroadcast(noticeIntent);
					}

					@Override
					public void onDoubleLogin() {
					}

					@Override
					public void onComplete(String response) {
						if (response != null&& !"".equals(response)) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject != null && "1".equals(jsonObject.getString("success"))) {
									EternalApp.isLoadingUpAlbumVoice = false;
									String message = jsonObject.getString("message");
									AlbumBean albumBean = (AlbumBean) JsonUtils.parsBean(
											HttpRequestID.UPLOAD_ALBUM_VOICE,response);
									AlbumBeanService.updateAlbumBean(EternalApp
											.getInstance().getApplicationContext(),
											albumBean);
									// Renames the local file to the server's file name in the same
									// directory; with localPath "/x/rec.amr" and a returned URL
									// ending in "/y/abc.amr", the file becomes "/x/abc.amr".
									String url = albumBean.getVoiceURL();
									int start = url.lastIndexOf("/") + 1;
									int nStart = localPath.lastIndexOf("/") + 1;
									String desPath = localPath.substring(0,
											nStart) + url.substring(start);
									new File(localPath).renameTo(new File(desPath));
									noticeIntent.putExtra("message", message);
									EternalApp.getInstance()
											.sendBroadcast(noticeIntent);
									AppLog.i("TT", "-- uploadVoice success --");
								} else if (jsonObject != null
										&& "0".equals(jsonObject
												.getString("success"))) {
									String message = jsonObject
											.getString("message");
									EternalApp.isLoadingUpAlbumVoice = false;
									// A "0" result runs the same reset of the stored album as a
									// failure, then broadcasts the server message.
									if (groupId != 0) {
										AlbumBean temp = AlbumBeanService
												.getAlbumBean(
														EternalApp
																.getInstance()
																.getApplicationContext(),
														groupId,
														UserDaoService
																.getLoginUser(
																		EternalApp
																				.getInstance())
																.getUserId());
										temp.setVoiceURL("");
										temp.setDuration(0);
										AlbumBeanService
												.updateAlbumBean(
														EternalApp
																.getInstance()
																.getApplicationContext(),
														temp);
									}
									noticeIntent
											.putExtra("message", message);
									EternalApp.getInstance().sendBroadcast(noticeIntent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
