/*
 * Shows the photos of one album in a grid and lets the user select photos to delete or move to
 * another album. initView binds the views, initData reads the album from the intent and calls
 * fetchAlbumPhotos, and each data callback posts message 1 to handler, which rebuilds the adapter
 * on the UI thread. The options menu toggles edit mode; grid taps in edit mode add or remove
 * photos in delList, and the edit list starts a move, a delete or a cancel. A move appends a
 * placeholder bean carrying the target group to delList, and each exit path of movePhotos removes
 * it again. isEdit, photos, mAdapter and isRefresh are static, so every instance of this activity
 * shares them.
 */
package com.lorranix.ui.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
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
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.DensityUtil;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;
import com.lorranix.view.CenterDialog.OnCenterDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The HandlerLeak warning is suppressed because handler is an anonymous Handler subclass that
 * keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class NewPhotoListActivity extends BaseActivity {
	
	private Context mContext = NewPhotoListActivity.this;
	private GridView mPhotosGridView;
	private FrameLayout  mEmptyFrameLayout;
	
	//底部编辑布局
	private View mEditLayout;
	private ListView mEditLv;
	
	/**
	 * Static, so the edit state outlives a single instance; setDelState is the usual way it
	 * changes, and leaving the screen resets it to false.
	 */
	private static boolean isEdit = false;
	
	/**
	 * Photos selected in edit mode. During a move its last element is the placeholder bean that
	 * getList appends, not a real photo.
	 */
	private ArrayList<MessageBean> delList = new ArrayList<MessageBean>();
	
	
	/**
	 * Replaced by a new PhotoListAdapter each time handler receives message 1 and in the offline
	 * delete path. Any method that calls setDelState or clearDelList needs it to exist first.
	 */
	public static  PhotoListAdapter mAdapter;
	/**
	 * Backing list for the grid; it is also passed whole to BrowsingPhotosActivity.
	 */
	public static ArrayList<MessageBean> photos = new ArrayList<MessageBean>();
	/**
	 * When true at onResume, the album is fetched again and the flag is reset.
	 */
	public static boolean isRefresh = false;
	
	/**
	 * Stays 0 when the intent carries no extras.
	 */
	private int groupId = 0;
	private AlbumBean mAlbumBean;
	
	//移组布局
	private FrameLayout mMoveGroupLayout;
	private ListView mMoveGroupListView;
	private TextView mMoveGroupCancel; // 取消
	/**
	 * Albums offered as move targets; a row position in mMoveGroupListView indexes into this list.
	 */
	private List<AlbumBean> mAlbumBeans;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_photo_list);
		
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(isRefresh){
			isRefresh = false;
			// Same two-element request as initData: index 0 is the group id, index 1 the album's
			// local version read from the database.
			List<Integer> lists = new ArrayList<Integer>();
			lists.add(groupId);
			lists.add(AlbumBeanService.getAlbumBean(mContext, groupId, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId()).getLocalVersions());
			fetchAlbumPhotos(lists);
		}
	}
	
	private void initData() {
		String title = null;
		// Without extras, mAlbumBean stays null and the title is null.
		if(getIntent().getExtras() != null){
			mAlbumBean = (AlbumBean) getIntent().getExtras().getSerializable("album");
			groupId = mAlbumBean.getGroupId();
			title = mAlbumBean.getTitle();
		}
		
		// The edit list rows are handled by position in initEvent: 1 moves, 2 deletes, 3 cancels,
		// and 0 does nothing.
		mEditLv.setAdapter(new EditAdpter(mContext));
		actionBar.setTitle(title);
		List<Integer> list = new ArrayList<Integer>();
		list.add(groupId);
		list.add(AlbumBeanService.getAlbumBean(mContext, groupId, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId()).getLocalVersions());
		fetchAlbumPhotos(list);
	}

	private void initEvent() {
		mPhotosGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long arg3) {
				
				// The transparent icon is visible on an unselected cell and the green one on a
				// selected cell, so their visibility is the selection state.
				ImageView green_icon = (ImageView) view.findViewById(R.id.gridview_item_green_icon);
				ImageView trans_icon = (ImageView) view.findViewById(R.id.gridview_item_transparency_icon);
				MessageBean bean = photos.get(position);
				
				if(!isEdit){
					// The browser opens only when Tool.avoidFastClick(800) returns false; a true
					// result means the tap came too soon after the previous one.
					if(!Tool.avoidFastClick(800)){
						Intent intent = new Intent(mContext,BrowsingPhotosActivity.class);
						Bundle extras = new Bundle();
						extras.putParcelableArrayList("photos",photos);
						extras.putInt("groupId", groupId);
						extras.putInt("position", position);
						// The browser gets the whole list, the group, the tapped index and a from
						// value of 1.
						extras.putInt("from", 1);
						intent.putExtras(extras);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}else{
					if(trans_icon.isShown()){
						trans_icon.setVisibility(View.GONE);
						green_icon.setVisibility(View.VISIBLE);
						// iconState is stored on the bean so that the adapter can draw the same
						// selection again when the grid is rebuilt or scrolled.
						bean.setIconState(true);
					}else{
						trans_icon.setVisibility(View.VISIBLE);
						green_icon.setVisibility(View.GONE);
						bean.setIconState(false);
					}
					// Membership follows the green icon after the swap, and the contains checks
					// keep delList free of duplicates.
					if(green_icon.isShown() && !delList.contains(bean)){
						delList.add(bean);
					}
					if(!green_icon.isShown() && delList.contains(bean)){
						delList.remove(bean);
					}
				}
			}
		});
		
		//移动布局点击cancel
		mMoveGroupCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideMoveLayout();
				// Closing the move panel brings the edit panel back only if edit mode is still on;
				// otherwise the out animation plays on the hidden panel.
				mEditLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
				Animation animationIn = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
				Animation animationOut = AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
				mEditLayout.startAnimation(!isEdit ? animationOut : animationIn);
			}
		});
		
		mPhotosGridView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				switch (scrollState) {
				// The adapter is flagged busy only while the grid flings. Touch scrolling clears
				// the flag, and reaching idle clears it and calls downloadImage.
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mAdapter.setFlagBusy(false);
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					mAdapter.setFlagBusy(false);
					mAdapter.downloadImage();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					mAdapter.setFlagBusy(true);
					break;
				default:
					break;
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		
		mEditLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				switch (position) {
				case 1://移组
					if(1 == position){
						// An empty selection only shows a toast; the panels stay as they are.
						if(delList.size()==0){
							ToastUtil.shortToast(mContext, "请先选择需要移动的照片");
							break;
						}
						
						// Loads the target albums before the move panel is shown, so the panel
						// lists fresh data.
						initGroup();
						hideEditLayout();
						showMoveLayout();
					}
					break;
				case 2://删除
					if(2 == position){
						if(delList.size()==0){
							ToastUtil.shortToast(mContext, "请先选择需要删除的照片");
							break;
						}
						// Opens a confirmation dialog; the deletion itself happens in the dialog
						// callbacks.
						delPhotos();
						break;
					}
				case 3://取消
					if(3 == position){
						// Clears the selection first, while mAdapter still shows the selection,
						// then leaves edit mode.
						clearDelList();
						hideEditLayout();
						setDelState(false);
					}
					break;
					
				default:
					break;
				}
			}
		});
		
		mMoveGroupListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				// getList appends the placeholder for the tapped target album and returns delList
				// itself, so movePhotos receives the selection with the target at the end.
				movePhotos(getList(position));
			}
		});
		
		//移动布组，点击空白
		mMoveGroupLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the dimmed area outside the move list does the same as the cancel
				// button.
				hideMoveLayout();
				mEditLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
				Animation animationIn = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
				Animation animationOut = AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
				mEditLayout.startAnimation(!isEdit ? animationOut : animationIn);
			}
		});
		
		
	}

	private void initView() {
		mPhotosGridView = (GridView) findViewById(R.id.photos_gridview); 
		mEmptyFrameLayout = (FrameLayout) findViewById(R.id.photos_list_empty);
		mEditLayout = findViewById(R.id.edit_layout);
		mEditLv = (ListView) mEditLayout.findViewById(R.id.edit_lv);
		
		mMoveGroupLayout = (FrameLayout) findViewById(R.id.move_group_layout);
		mMoveGroupListView = (ListView) findViewById(R.id.move_group_lv);
		mMoveGroupCancel = (TextView) findViewById(R.id.move_group_cancel);
	}
	
	/**
	 * 获取该分组下的所有照片
	 */
	private void fetchAlbumPhotos(List<Integer> list){
		// The request list holds the group id and then the local version. A -1 error code means a
		// timeout. Server results are merged into photos and skip items that are already there by
		// equals, while database results replace photos. Both then post message 1.
		DataManager mDataManager = new SearchDataManager();
		mDataManager.getData(mContext, list, HttpRequestID.GET_ALBUM_PHOTOS, new IDataCallBack() {
			
			@Override
			public void onServerDataErrorCallBack(int responceCode,HttpRequestID requestID) {
				if(responceCode==-1){
					ToastUtil.shortToast(mContext, "网络连接超时,请检查网络");
				}

			}
			
			@Override
			public void onServerDataCallBack(Object result,HttpRequestID requestID) {
				
				if(requestID==HttpRequestID.GET_ALBUM_PHOTOS){
					List<MessageBean> tempPhotos = (ArrayList<MessageBean>)result;
					for(MessageBean mb:tempPhotos){
						if(!photos.contains(mb)){
							photos.add(mb);
						}
					}
					handler.sendEmptyMessage(1);
				} 
			}
			
			@Override
			public void onDBDataCallBack(Object result) {
				ArrayList<MessageBean> tempPhotos = (ArrayList<MessageBean>)result;
				photos.clear();
				photos.addAll(tempPhotos);
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	
	@Override
	public void HttpResponse(String ResponseString, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int responceCode, HttpRequestID requestID) {

	}

	@Override
	public void onClick(View arg0) {
		
	}
	
	/**
	 * The no-argument Handler binds to the thread that builds the activity, so handleMessage
	 * touches views on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A fresh adapter is created for each load; setDelState follows because it calls
				// mAdapter and reapplies the current edit state to the new grid.
				mAdapter = new PhotoListAdapter(mContext, photos);
				mPhotosGridView.setAdapter(mAdapter);
				setDelState(isEdit);
				showEmptyLayout();
				break;
				
			default:
				break;
			}
		};
	};
	
	/**
	 * 根据照片是否为空来确定右上角菜单的图标
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Rebuilt by each invalidateOptionsMenu call in setDelState and showEmptyLayout, so the
		// dark icon appears whenever photos is empty.
		menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0, R.string.edit)
		.setIcon((photos.size()==0||photos==null)?R.drawable.more_dark:R.drawable.more)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean isSuccess = false;
		switch (item.getItemId()) {
		case Constant.ACTIONBAR_ITEM_ID_1:
			// Edit mode can be toggled only when the 500 ms debounce passes, a network is
			// available and the album has photos.
			if (Tool.avoidFastClick(500)) {// 防连点 
				return isSuccess;
			}
			
			if (!Tool.isHaveInternet(this)) {// 网络状态 
				ToastUtil.shortToast(this, "无网络，请检查网络连接");
				return isSuccess;
			}
			
			if(photos.size()==0)
				return isSuccess;
			
			hideMoveLayout();
			// A second press leaves edit mode, clears the selection and hides the panels.
			if(isEdit){
				isEdit = false;
				clearDelList();
				setDelState(false);
				hideEditLayout();
				return isSuccess;
			}
			
			// isEdit is false here, so this turns edit mode on, and the next lines show the edit
			// panel with the push-up-in animation.
			setDelState(!isEdit);
			
			mEditLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
			
			Animation animationIn = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
			Animation animationOut = AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
			mEditLayout.startAnimation(!isEdit ? animationOut : animationIn);
			break;
			
		// Up navigation works like back: in edit mode it only leaves edit mode, otherwise it
		// finishes with a slide-right transition.
		case android.R.id.home:
			if (Tool.avoidFastClick(800))
				return isSuccess;
			
			hideMoveLayout();
			clearDelList();
			if(isEdit){
				setDelState(false);
				hideMoveLayout();
				hideEditLayout();
				return isSuccess;
			}
			
			isEdit = false;
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
		isSuccess = super.onOptionsItemSelected(item);
		return isSuccess;
	}
	
	@Override
	public void onBackPressed() {
		// Presses that the 800 ms debounce rejects are ignored.
		if (Tool.avoidFastClick(800)){
			return;
		}
		
		hideMoveLayout();
		clearDelList();
		if(isEdit){
			setDelState(false);
			hideMoveLayout();
			hideEditLayout();
		}else{
			isEdit = false;
			finish();
		}
		
	}
	
	/** 
	 * 删除照片
	 */
	private void delPhotos() {
		
		// The confirm button deletes either offline, in the local database, or through the server
		// when a network is present. The cancel button clears the selection.
		CenterDialog mCenterDialog = new CenterDialog(mContext,getResources().getString(R.string.is_delete));
		mCenterDialog.setOnCenterDialogListener(new OnCenterDialogListener() {
			
			@Override
			public void onClickPositiveButton(){
				Tool.ShowSmallProgressDialog(mContext, "正在删除...", true);
				// Offline branch: this path runs when no network is available, and the toast
				// reports success before the database is changed.
				if(!Tool.isHaveInternet(mContext)){
					ToastUtil.shortToast(mContext, getResources().getString(R.string.delete_sucess));
					
					photos.removeAll(delList);
					int gId = 0;
					for(MessageBean bean:delList){
						gId = bean.getGroupId();
						bean.setStatus(MessageBean.MESSAGEBEAN_STATUS_DELETE);
						bean.setNeedSyn(1);
						// A bean with no message id is deleted from the database. Any other bean
						// is kept and updated with the delete status and needSyn set to 1.
						if(TextUtils.isEmpty(bean.getMesgId())){
							MessageService.deleteMessage(mContext, bean);
						}else{
							MessageService.updateMessage(mContext, bean);
						}
					}
					// gId holds the group of the last bean in delList; if delList were empty it
					// would stay 0.
					AlbumBean mAlbumBean = AlbumBeanService.getAlbumBean(mContext, gId, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
					// Example: blogcount 5 with 2 deleted gives 3, and the cover becomes the first
					// photo row still in that group; 2 with 3 deleted gives -1, which is clamped
					// to 0 and sets the fixed placeholder cover URL.
					int albumCount = mAlbumBean.getBlogcount()-delList.size();
					
					mAlbumBean.setBlogcount(albumCount<0?0:albumCount);
					if(albumCount<0||albumCount==0){
						mAlbumBean.setLatestPhotoURL("http://photos.example:80/upload/photo/null");
					}else{
						List<MessageBean> beans = MessageService.getMessagesByTypeSQL(getApplicationContext()," AND m.type = 1 AND m.groupId = "+gId, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
						mAlbumBean.setLatestPhotoURL(beans.get(0).getSurl());
					}
					
					AlbumBeanService.updateAlbumBean(mContext, mAlbumBean);
					
					showEmptyLayout();
					
					// A new adapter is set, not notifyDataSetChanged, so the grid is rebuilt from
					// the trimmed photos list.
					mAdapter = new PhotoListAdapter(NewPhotoListActivity.this, photos);
					mPhotosGridView.setAdapter(mAdapter);
					delList.clear();
					setDelState(false);
					
					// Tells AlbumActivity, through its static flag, that album data changed.
					AlbumActivity.isNeedRefresh = true;
					hideEditLayout();
					Tool.closeSMallProgressDialog();
					return;
				}
				
				/**
				* 删除接口
				*/
				DataManager mDataManager = new DeleteDataManager();
				// Callbacks are posted with runOnUiThread because they change views and shared
				// lists. On success the deleted photos leave photos; on error photos is left as it
				// was and only the selection is reset.
				mDataManager.deleteData(mContext, delList, HttpRequestID.DEL_PHOTO, new IDeleteDataCallBack() {
					
					@Override
					public void onDeleteDataSuccessCallBack(final String succeed,
							HttpRequestID requestID) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								AlbumActivity.isNeedRefresh = true;
								photos.removeAll(delList);
								showEmptyLayout();
								mAdapter.notifyDataSetChanged();
								delList.clear();
								setDelState(false);
								hideEditLayout();
								
								Tool.closeSMallProgressDialog();
								// The toast text comes from the server success callback.
								ToastUtil.shortToast(mContext, succeed);
							}
						});
						
						
					}
					
					@Override
					public void onDeleteDataErrorCallBack(int responceCode,HttpRequestID requestID) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mAdapter.notifyDataSetChanged();
								clearDelList();
								setDelState(false);
								hideEditLayout();
								
								Tool.closeSMallProgressDialog();
								ToastUtil.shortToast( mContext, "删除失败");
							}
						});
						
						
					}
				});
				
			}
			
			@Override
			public void onClickNegativeButton() {
				// Cancelling the dialog drops the selection and leaves edit mode.
				clearDelList();
				setDelState(false);
				hideEditLayout();
			}
		});
		mCenterDialog.show();
	}
	
	/**
	 * 移组
	 * @param movePhotosList
	 */
	private void movePhotos(final List<MessageBean> movePhotosList) {
		// movePhotosList is delList itself, with the target placeholder as its last element.
		CenterDialog mCenterDialog = new CenterDialog(mContext,getResources().getString(R.string.is_move));
		mCenterDialog.setOnCenterDialogListener(new OnCenterDialogListener() {
			
			@Override
			public void onClickPositiveButton() {
				Tool.ShowSmallProgressDialog(mContext, "移动中...", true);
				
				if(!Tool.isHaveInternet(mContext)){
					ToastUtil.shortToast(mContext,getResources().getString(R.string.move_sucess));
					
					// Taking off the placeholder first leaves only real photos for removeAll and
					// the update loop, and the placeholder gives the target group.
					MessageBean groupTem = delList.remove(delList.size() - 1);
					photos.removeAll(delList);
					int gId = groupTem.getGroupId();
					
					for(MessageBean bean:delList){
						bean.setGroupId(gId);
						// Beans still waiting to be added keep the add status, and all others
						// become updates. All are flagged for sync and marked as moved.
						bean.setStatus(MessageBean.MESSAGEBEAN_STATUS_ADD == bean.getStatus() ? MessageBean.MESSAGEBEAN_STATUS_ADD : MessageBean.MESSAGEBEAN_STATUS_UPDATE);
						bean.setNeedSyn(1);
						bean.setIsMove(1);
						
						MessageService.updateMessage(mContext, bean);
					}
					
					AlbumBean oldAlbumBean = AlbumBeanService.getAlbumBean(mContext, groupId, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
					// Example: moving 2 photos out of an album of 5 leaves 3 here, and a target
					// album of 3 becomes 5. The target cover is taken from the first photo row in
					// that group.
					int oldAlbumCount = oldAlbumBean.getBlogcount()-delList.size();
					
					oldAlbumBean.setBlogcount(oldAlbumCount<0?0:oldAlbumCount);
					if(oldAlbumCount<0||oldAlbumCount==0){
						oldAlbumBean.setLatestPhotoURL("http://photos.example:80/upload/photo/null");
					}else{
						List<MessageBean> beans = MessageService.getMessagesByTypeSQL(getApplicationContext()," AND m.type = 1 AND m.groupId = "+groupId, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
						oldAlbumBean.setLatestPhotoURL(beans.get(0).getSurl());
					}
					AlbumBeanService.updateAlbumBean(mContext, oldAlbumBean);
					
					
					AlbumBean mAlbumBean = AlbumBeanService.getAlbumBean(mContext, gId, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
					mAlbumBean.setBlogcount(mAlbumBean.getBlogcount()+delList.size());
					List<MessageBean> beans = MessageService.getMessagesByTypeSQL(getApplicationContext()," AND m.type = 1 AND m.groupId = "+gId, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
					mAlbumBean.setLatestPhotoURL(beans.get(0).getSurl());
					AlbumBeanService.updateAlbumBean(mContext, mAlbumBean);
					
					showEmptyLayout();
					mAdapter.notifyDataSetChanged();
					delList.clear();
					setDelState(false);
					
					hideEditLayout();
					hideMoveLayout();
					AlbumActivity.isNeedRefresh = true;
					Tool.closeSMallProgressDialog();
					
					return;
				}
				
				DataManager mDataManager = new UpdateDataManager();
				// The list sent to the server still ends with the placeholder that carries the
				// target group id. The success and error callbacks each remove it.
				mDataManager.updateData(mContext, movePhotosList, HttpRequestID.MOVE_PHOTOS, new IUpdateDataCallBack() {
					
					@Override
					public void onUpdateDataSuccessCallBack(String succeed, HttpRequestID requestID) {
						runOnUiThread(new Runnable() {
				
							@Override
							public void run() {
								AlbumActivity.isNeedRefresh = true;
								// The placeholder is removed before removeAll so that only the
								// moved photos leave the grid.
								delList.remove(delList.size() - 1);
								photos.removeAll(delList);
								showEmptyLayout();
								mAdapter.notifyDataSetChanged();
								hideMoveLayout();
								hideEditLayout();
								
								delList.clear();
								setDelState(false);
								
								// The current album's local version is set from the version in the
								// user preferences, so the next fetch uses it.
								mAlbumBean.setLocalVersions(new SharePreferenceUtil(mContext, "enternal_user_infos").getVersion());
								AlbumBeanService.updateAlbumBean(mContext, mAlbumBean);
								
								Tool.closeSMallProgressDialog();
								ToastUtil.shortToast(mContext, getResources().getString(R.string.move_sucess));
							}
						});
						
					}
					
					@Override
					public void onUpdateDataErrorCallBack(int responceCode,HttpRequestID requestID) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								hideMoveLayout();
								hideEditLayout();
								// The placeholder is removed before clearDelList because
								// clearDelList looks up each bean's index in photos, and the
								// placeholder is not a grid photo.
								delList.remove(delList.size() - 1);
								clearDelList();
								setDelState(false);
								
								Tool.closeSMallProgressDialog();
								ToastUtil.shortToast(mContext, "移动失败");
							}
						});
						
					}
				});
			}
			
			@Override
			public void onClickNegativeButton() {
				// The placeholder is removed here too, so a later selection does not start with a
				// leftover target.
				delList.remove(delList.size() - 1);
				clearDelList();
				setDelState(false);
				hideEditLayout();
				hideMoveLayout();
			}
		});
		mCenterDialog.show();
		// The dialog cannot be cancelled, so only its two buttons can close it, and each of them
		// removes the placeholder.
		mCenterDialog.getAlertDialog().setCancelable(false);
		mCenterDialog.getAlertDialog().setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 设置编辑状态并刷新菜单
	 * @param isEdit
	 */
	@SuppressLint("NewApi")
	private void setDelState(boolean isEdit){
		// The parameter hides the static field, so the field is written through the class name;
		// invalidateOptionsMenu then redraws the menu icon.
		mAdapter.showDelState(isEdit);// true显示，false隐藏
		NewPhotoListActivity.isEdit = isEdit;
		invalidateOptionsMenu();
	}
	
	/**
	 * 加载可移动到的分组
	 */
	private void initGroup() {
		// All of the user's albums are loaded, and the current album is removed by equals.
		mAlbumBeans = AlbumBeanService.getAlbumBeans(mContext, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
		mAlbumBeans.remove(mAlbumBean);
		// The first entry left in the list is also removed and never offered as a target.
		mAlbumBeans.remove(0);
		// With more than 3 targets, the list height is fixed so that it scrolls inside the panel.
		if(mAlbumBeans.size()>3)
			setListViewHeight(mMoveGroupListView);
		mMoveGroupListView.setAdapter(new MoveGroupAdpter(mContext, mAlbumBeans));
	}
	
	public void setListViewHeight(ListView listView){
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Uses DensityUtil to convert 160 dp to pixels for this screen.
		params.height = DensityUtil.dip2px(this, 160);//手动设置高度
		listView.setLayoutParams(params);
	}
	
	/**
	 * 设置隐藏mEmptyView
	 */
	@SuppressLint("NewApi")
	private void showEmptyLayout() {
		if(photos.size()==0||photos==null)
			mEmptyFrameLayout.setVisibility(View.VISIBLE);
		else
			mEmptyFrameLayout.setVisibility(View.GONE);
		// Redraws the menu so its icon follows whether photos is empty.
		invalidateOptionsMenu();
	}
	
	/**
	 * 隐藏编辑框
	 */
	private void hideEditLayout(){
		// The out animation runs only when the panel was visible, so a hidden panel does not play
		// it.
		if(mEditLayout.isShown()){
			mEditLayout.setVisibility(View.GONE);
			mEditLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_out));
		}	
	}
	
	/**
	 * 显示移动框
	 */
	private void showMoveLayout(){
		mMoveGroupLayout.setVisibility(View.VISIBLE);
		mMoveGroupLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_in));
	}
	
	private void clearDelList(){
		if(delList.size()!=0){
			// Clears iconState on the matching bean in photos, found by indexOf and equals, so the
			// redrawn cells lose their green icons.
			for(MessageBean bean:delList){
				photos.get(photos.indexOf(bean)).setIconState(false);
			}
			delList.clear();
			mAdapter.notifyDataSetChanged();
		}else
			return;
	}
	
	/**
	 * 隐藏移动框
	 */
	private void hideMoveLayout(){
		if(mMoveGroupLayout.isShown()){
			mMoveGroupLayout.setVisibility(View.GONE);
			mMoveGroupLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_out));
		}	
	}
	
	/**
	 * 根据position创建要移动到的组
	 * @param position
	 * @return
	 */
	private List<MessageBean> getList(int position){
		// The placeholder bean carries only the target album's group id. It is appended to
		// delList, and the list itself is returned, not a copy.
		MessageBean mb = new MessageBean();
		mb.setGroupId(mAlbumBeans.get(position).getGroupId());
		delList.add(mb);
		return delList;
	}
	
	/**
	 * Lists the titles of the target albums for the move panel. Row positions match the indexes in
	 * mAlbumBeans, which getList relies on.
	 */
	class MoveGroupAdpter extends BaseAdapter{
		
		private List<AlbumBean> mAlbumBeans;
		
		public MoveGroupAdpter(Context context,List<AlbumBean> list){
			mAlbumBeans = list;
		}
		
		@Override
		public int getCount() {
			return mAlbumBeans.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the title, not the album, and getView shows it as text.
			return mAlbumBeans.get(position).getTitle();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// New rows are inflated once and keep their TextView in a ViewHolder tag, and recycled
			// rows reuse it.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_note_create_group_item, null);
				mViewHolder.mGroupName = (TextView) convertView
						.findViewById(R.id.new_note_create_group_item_name);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.mGroupName.setText(String.valueOf(getItem(position)));
			return convertView;
		}
		
		class ViewHolder {
			TextView mGroupName;
		}
	}
}
