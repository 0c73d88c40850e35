/*
 * Screen that collects up to nine photos for an album group or a collection type and uploads them
 * one after another. The chosen photos live in the static tempUploadList, whose last entry is an
 * empty-path placeholder shown as the add tile. Camera shots and picker results relaunch this
 * activity with an "items" path list, which is inserted before that placeholder, so the static
 * list and mGroupPosition carry the selection from one instance to the next. The upload action
 * moves the photos into the static uploadList queue and leaves for the album or collection screen.
 * Each server callback then starts the next upload and passes the success count to refreshView,
 * which updates the local album record or the collection screen.
 */
package com.lorranix.ui.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.adapter.MultiPhotoAdpter;
import com.lorranix.data.AddDataManager;
import com.lorranix.data.DataManager;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.PicBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.person.AbstractSpinerAdapter;
import com.lorranix.ui.person.SpinerPopWindow;
import com.lorranix.ui.register.FragmentManagerActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.ScreenManager;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Registered as the spinner's item listener, so onItemClick(int) receives the group position the
 * user picks.
 */
@SuppressLint("HandlerLeak")
public class UploadPhotosActivity extends BaseActivity implements
		AbstractSpinerAdapter.IOnItemSelectListener {

	/*
	 * 拍照的请求码
	 */
	private static final int PHOTO_FROM_CAMERA = 1;
	
	/**
	 * Values of the "from" extra. They decide whether the spinner sets an album group id or a
	 * collection special type, and which screen is opened on leaving; any other value does
	 * neither.
	 */
	public final static int FROM_ALBUM=3;
	public final static int FROM_COLLECTION=4;

	/**
	 * 批量上传的GridView
	 */
	private GridView mGridView;

	/**
	 * 批量上传的图片Bean
	 */
	public static List<PicBean> tempUploadList = new ArrayList<PicBean>();

	/**
	 * 上传照片是否成功的接口
	 */
	private static IOnUploadPhotoSucessListener listener;

	/**
	 * 多选图片上传的适配器
	 */
	private MultiPhotoAdpter mPhotoAdpter;

	/**
	 * 从相机拍照的图片地址
	 */
	private String mImagePath;

	/**
	 * 组名的内容控件
	 */
	private TextView mGroupNameTv;

	/**
	 * 组Id的布局
	 */
	private RelativeLayout mImageUploadGroupLayout;

	/**
	 * 选择组Id的箭头图标
	 */
	private ImageView mNarrowIv;

	/**
	 * 待上传的图片列表
	 */
	public static List<PicBean> uploadList;

	/**
	 * 当前组名的位置信息
	 */
	private static int mGroupPosition;

	private Context mContext = this;
	private SpinerPopWindow mSpinerPopWindow;// 显示下拉组名popWindow

	/**
	 * Filled from a string array resource, so a spinner position is also the index into this list.
	 */
	private List<String> flags = new ArrayList<String>();// 组名列表

	private DataManager mDataManager;
	/**
	 * Album group id stamped on each bean that initList creates and updated on every bean by
	 * onItemClick.
	 */
	private int mGroupId;

	private String value;
	/**
	 * Bean whose upload is in flight; refreshView takes the album group id from it.
	 */
	private PicBean mCurrentUploadBean;
	private Uri mImageFileUri;
	
	private int mFrom;
	/**
	 * In collection mode holds "cp" for position 0 and "an" for position 1, and null for any other
	 * position.
	 */
	private String mSpecialType="";
	private int mType;
	/**
	 * Successes since the last flush; reset to 0 after each error, so every run of successes is
	 * added to the album only once.
	 */
	private int mUploadSucessNum;
	private String mLastSucessPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may run while this activity is destroyed, and onActivityResult needs the
		// target path afterwards.
		if (savedInstanceState != null) {
			mImagePath = savedInstanceState.getString("imagePath");
		}
		setContentView(R.layout.upload_multipled_photo);
		// initView must run before initData because setPhotoContent writes to mGroupNameTv, and
		// the spinner must be set up before initList so new beans get the current group id and
		// type.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", mImagePath);
	}

	/**
	 * Static, so a listener registered by another screen outlives this activity; refreshView calls
	 * it in album mode.
	 */
	public static void setOnUploadPhotoSucessListener(IOnUploadPhotoSucessListener uploadListener) {
		listener = uploadListener;
	}

	private void initEvent() {
		mImageUploadGroupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSpinWindow();
				// The arrow turns up only if the popup really opened; the dismiss listener turns
				// it back down.
				if (mSpinerPopWindow.isShowing()) {
					mNarrowIv.setImageResource(R.drawable.narrow_up);
				}
			}
		});

		// A transparent selector hides the grid's default press highlight.
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A tap on the trailing placeholder opens the source chooser; a tap on any other
				// cell asks to delete that photo. Example: three photos plus the placeholder give
				// size 4, so position 3 with an empty path opens the chooser.
				if (tempUploadList.size() - 1 == position
						&& TextUtils.isEmpty(tempUploadList
								.get(tempUploadList.size() - 1).getPicPath())) {
					if (tempUploadList.size() >= 10) {
						ToastUtil.shortToast(mContext, "最多可以添加9张照片");
					} else {
						initPopWindow();
					}
				} else {
					// The prompt also mentions the voice when the bean carries a voice path, since
					// deleting the bean drops both.
					String message = TextUtils.isEmpty(tempUploadList.get(position).getVoicePath())
							? getResources().getString(R.string.is_delete)
							: "确定要删除这张图片及其包含的语音么？";
					CenterDialog centerDialog = new CenterDialog(
							mContext,
							message);
					centerDialog
							.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

								@Override
								public void onClickPositiveButton() {
									// Removes the bean, then restores the add tile if the last
									// entry is now a photo. Example: nine photos with no
									// placeholder become eight, and a placeholder is appended
									// again.
									removeMarkedPhotos(tempUploadList.remove(position));
									if (!TextUtils.isEmpty(tempUploadList
											.get(tempUploadList.size() - 1).getPicPath())){
										tempUploadList.add(new PicBean("", "",
												0));
									}
									mPhotoAdpter.notifyDataSetChanged();
								}

								@Override
								public void onClickNegativeButton() {

								}
								
								// 取消相册中对应原图的选中标记
								private void removeMarkedPhotos(PicBean remove) {
									// Finds the path the picker recorded for this photo; a photo
									// with no entry in mMidPathMap leaves the selection map
									// unchanged.
									String originalPath=ShowImageActivity.mMidPathMap.get(remove.getPicPath());
									if(originalPath!=null){
										int pos=0;
										Set<Integer> integers=ChildAdapter.mSelectMap.keySet();
										// Scans every entry. If several values match, the last key
										// iterated wins; if none match, pos stays 0 and key 0 is
										// removed.
										for(Integer i:integers){
											if(originalPath.equals(ChildAdapter.mSelectMap.get(i))){
												pos=i;
											}
										}
										ChildAdapter.mSelectMap.remove(Integer.valueOf(pos));
									}
									
								}

 
							});
					centerDialog.show();
				}

			}
		});
	}

	private void initData() {
		mFrom=getIntent().getIntExtra("from", 0);
		mType=getIntent().getIntExtra("type", 0);
		initSpinerPopWindow();
		initList();
		mPhotoAdpter = new MultiPhotoAdpter(mContext,
				tempUploadList);
		mGridView.setAdapter(mPhotoAdpter);
		mDataManager = new AddDataManager();

	}

	private void initView() {
		mNarrowIv = (ImageView) findViewById(R.id.image_upload_narrow_down_iv);
		mGroupNameTv = (TextView) findViewById(R.id.image_upload_group_name_tv);
		mGridView = (GridView) findViewById(R.id.upload_multipled_photo_gridview);
		mImageUploadGroupLayout = (RelativeLayout) findViewById(R.id.image_upload_choose_group_layout);
		actionBar.setTitle(R.string.upload_photo);
	}

	private void initList() {
		// Only an empty list gets a placeholder; a list carried over from an earlier instance
		// already ends with one or already holds nine photos.
		if (tempUploadList.size() == 0
				&& !tempUploadList.contains(new PicBean("", "", 0))) {
			tempUploadList.add(new PicBean("", "", 0));
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getStringArrayList("items") != null) {
			List<String> items = bundle.getStringArrayList("items");
			for (String path : items) {
				PicBean picBean = new PicBean(path, "", 0,mGroupId,mSpecialType);
				// Inserting at size-1 keeps the placeholder last. Example: [placeholder] with two
				// paths becomes [p1, p2, placeholder].
				tempUploadList.add(tempUploadList.size() - 1, picBean);
			}
		}
		// Ten entries means nine photos plus the placeholder, so the add tile is dropped to cap
		// the selection at nine. The fresh PicBean is matched through PicBean's equals.
		if (tempUploadList.size() == 10
				&& tempUploadList.contains(new PicBean("", "", 0))) {
			tempUploadList.remove(new PicBean("", "", 0));
		}
	}

	private void initSpinerPopWindow() {
		// Default label; setPhotoContent or setCollectionContent replaces it with the selected
		// entry.
		value=mFrom==FROM_ALBUM?"童年的天真":"书画";
		String[] resourses=null;
		if(mFrom==FROM_ALBUM){
			resourses=getResources().getStringArray(R.array.group_name);
		}else{
			resourses=getResources().getStringArray(R.array.collection_name);
		}	
		for (int i = 0; i < resourses.length; i++) {
			flags.add(resourses[i]);
		}
		mSpinerPopWindow = new SpinerPopWindow(this, 2);
		mSpinerPopWindow.refreshData(flags, 0);
		mSpinerPopWindow.setItemListener(this);
		mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!mSpinerPopWindow.isShowing()) {
					mNarrowIv.setImageResource(R.drawable.narrow_down);
				}
			}
		});
		// Uses the static mGroupPosition, so a relaunched instance keeps the group chosen before.
		if(mFrom==FROM_ALBUM)
			mGroupId = setPhotoContent(mGroupPosition);
		if(mFrom==FROM_COLLECTION){
			// The stored position is kept only for the painting collection type; any other type
			// forces position 1, which yields "an".
			mGroupPosition=mType==MessageBean.MESSAGEBEAN_COLLECITON_PAINTING?mGroupPosition:1;
			mSpecialType = setCollectionContent(mGroupPosition);
		}
		
	}

	private void showSpinWindow() {
		// The popup is 20 px wider than the row and shifted 10 px left, so it overhangs both sides
		// by 10 px.
		mSpinerPopWindow.setWidth(mImageUploadGroupLayout.getWidth() + 20);
		mSpinerPopWindow.showAsDropDown(mImageUploadGroupLayout, -10, 0);
	}

	private void fromAlbum() {
		// Passes on from and type, then finishes this screen; the selection survives in the static
		// tempUploadList.
		Intent intent=new Intent(mContext,AlbumListActivty.class);		
		intent.putExtra("from", mFrom);
		intent.putExtra("type", mType);
		startActivity(intent);
		finish();
	}

	private void fromCamera() {
		// The file name is the current time in milliseconds plus ".jpg", inside the logged-in
		// user's upload directory.
		mImagePath = new FileDirManager(UserDaoService.getLoginUser(this)
				.getUserId()).getUploadDir()
				+ System.currentTimeMillis() + ".jpg";
		mImageFileUri = Uri.fromFile(new File(mImagePath));

		// 添加拍照功能
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// "output" is the key the capture intent reads as the file Uri to write the photo to.
		intent.putExtra("output", mImageFileUri);
		startActivityForResult(intent, PHOTO_FROM_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_FROM_CAMERA:
			// 相机
			if (resultCode != RESULT_CANCELED) {
				List<String> items = new ArrayList<String>();
				items.add(Tool.changeOrientation(mImagePath, mContext));
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("items", (ArrayList<String>) items);
				// Relaunches this activity instead of updating the grid in place; the new
				// instance's initList inserts the path before the placeholder.
				Intent intent = new Intent(mContext,
						UploadPhotosActivity.class);
				intent.putExtra("from", mFrom);				
				intent.putExtra("type", mType);
				intent.putExtras(bundle);
				startActivity(intent);
				// Records the camera shot in the shared selection map under a random key with an
				// empty value.
				ChildAdapter.mSelectMap.put(new Random().nextInt()+202,"");
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A "from" value other than the two constants starts no screen and leaves this one open.
	 */
	private void enterList() {
		if(mFrom==FROM_ALBUM)
			enterPhotoList();
		if(mFrom==FROM_COLLECTION){
			enterCollection();
		}
	}

	private void enterCollection() {
		Bundle bundle=new Bundle();
		// Passes key 2 in the bundle, the same bundle goBack uses for the collection screen.
		bundle.putInt("key", 2);
		startActivity(mContext,FragmentManagerActivity.class,bundle);
		finish();
	}

	private void enterPhotoList() {
		startActivity(mContext, AlbumActivity.class);
		finish();
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public void onItemClick(int pos) {
		// Stored statically, so the choice survives a relaunch; it goes back to 0 on upload or on
		// leaving.
		mGroupPosition = pos;
		if(mFrom==FROM_ALBUM){
			// Every bean, the placeholder included, gets the new group, so the whole batch shares
			// one group id, which refreshView reads from one bean.
			mGroupId = setPhotoContent(pos);
			for (PicBean bean : tempUploadList) {
				bean.setGroupId(mGroupId);
			}
		}
		if(mFrom==FROM_COLLECTION){
			mSpecialType = setCollectionContent(pos);
			for (PicBean bean : tempUploadList) {
				bean.setSpecialType(mSpecialType);
			}
		}
	}

	private int setPhotoContent(int pos) {
		AlbumBean albumBean = null;
		List<AlbumBean> albumBeans = AlbumBeanService.getAlbumBeans(mContext,
				UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
		if (pos >= 0 && pos <= flags.size()) {
			// The album list is offset by one: spinner position 0 maps to albumBeans index 1, and
			// the return needs the bean found here.
			albumBean = albumBeans.get(pos + 1);
			value = flags.get(pos);
			mGroupNameTv.setText(value);
		}
		return albumBean.getGroupId();
	}
	
	private String setCollectionContent(int pos) {
		String type=null;
		if (pos >= 0 && pos <= flags.size()) {
			value = flags.get(pos);
			mGroupNameTv.setText(value);
			// Positions 0 and 1 map to "cp" and "an"; other in-range positions still update the
			// label but return null.
			if(pos==0)
				type="cp";
			if(pos==1)
				type="an";
		}
		return type;
	}

	private void uploadPhoto(final PicBean picBean) {
		mDataManager.addData(mContext, picBean,
				HttpRequestID.UPLOAD_PHOTO, new DataManager.IAddDataCallBack() {
					@Override
					public void onAddDataSuccessCallBack(final String msgId,
							HttpRequestID requestID) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// When the message for the returned msgId exists, the local file
								// is copied twice into the images directory under the last path
								// segment of url and of surl. Example: a url ending "/x/abc.jpg"
								// gives the name "abc.jpg".
								List<MessageBean> messages=MessageService.getMessageByMsgId(context, msgId);
								if(messages.size()>0){
									MessageBean message=messages.get(0);
									String url=message.getUrl();
									String name=url.substring(url.lastIndexOf("/")+1);
									AppLog.d("ddk", "url=="+url+"name=="+name);
									File dataDir = new File(new FileDirManager(new SharePreferenceUtil(
											getApplicationContext(), "uid").getUid()).getImagesDir(),name);
									String path=dataDir.getAbsolutePath();
									AppLog.d("ddk", "picBean.getPicPath()==="+picBean.getPicPath()+"path==="+path);
									Tool.copyFile(picBean.getPicPath(),path );
									String surl=message.getSurl();
									String sname=surl.substring(surl.lastIndexOf("/")+1);
									File sdataDir = new File(new FileDirManager(new SharePreferenceUtil(
											getApplicationContext(), "uid").getUid()).getImagesDir(),sname);
									String spath=sdataDir.getAbsolutePath();
									AppLog.d("ddk", "picBean.getPicPath()==="+picBean.getPicPath()+"spath==="+spath);
									Tool.copyFile(picBean.getPicPath(),spath);
								}
								// The count and last path advance even when no message was found.
								mUploadSucessNum++;
								mLastSucessPath = picBean.getPicPath();
								AppLog.d("JML", "图片上传成功 = " + mUploadSucessNum);
								// The next upload starts only after this one has answered, so
								// uploads never overlap.
								uploadPhoto();
							}
						});

					}

					@Override
					public void onAddDataErrorCallBack(final Object code,
							HttpRequestID requestID) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int errorCode=(Integer) code;
								if (3014 == errorCode) {
									// On 3014 the remaining queue is dropped. No further upload
									// runs; successes so far are flushed into the album count.
									uploadList.clear();
									if (0 != mUploadSucessNum) {
										refreshView(getResources().getString(R.string.upload_lost_photo));
									}
									mUploadSucessNum = 0;
									ToastUtil.shortToast(mContext, "空间不足，照片上传失败");
								} else {
									// A -1 code is only logged; it is then handled like any other
									// non-3014 error.
									if ( - 1 == errorCode) {
										AppLog.d("JML", "请求超时一个图片  地址 = " + mCurrentUploadBean.getPicPath());
									}
									// Successes so far are flushed before moving on. Example: two
									// succeed, the third fails and the fourth succeeds; the album
									// gains 2 here and 1 at the end.
									if (0 != mUploadSucessNum) {
										refreshView(getResources().getString(R.string.upload_lost_photo));
									}
									mUploadSucessNum = 0;
									uploadPhoto();
								}
							}
						});
					}
				});
		 
	}
	
	private void uploadPhoto() {
		if (!uploadList.isEmpty()) {
			mCurrentUploadBean = uploadList.remove(0);
			this.uploadPhoto(mCurrentUploadBean);
		} else {
			 
			// When the queue is drained, refreshView runs with the success text. If the count is
			// 0, there is no toast and no album update, but the listener is still called.
			refreshView(getResources().getString(R.string.upload_sucess));
		} 
	}
	
	private void refreshView(String content){
		// Nothing is refreshed unless the stored login flag is set.
		if (new SharePreferenceUtil(mContext,
				"enternal_user_infos").getLoginSucess()) {
			if(0 != mUploadSucessNum)
				ToastUtil
				.shortToast(mContext,content);
			if (mFrom==FROM_ALBUM) {
				// The album count grows by the successes since the last reset. The latest photo
				// becomes the local path of the bean uploaded successfully last.
				if (0 != mUploadSucessNum)
				updataAlbumBean(mCurrentUploadBean.getGroupId(),
						mUploadSucessNum,
						mLastSucessPath);

				// Called even when no upload succeeded; it needs a listener set through
				// setOnUploadPhotoSucessListener.
				listener.OnRefreshAlbum();
			}	
			
			if (mFrom==FROM_COLLECTION) {
				// The collection is refreshed only when that screen is alive and not finishing.
				FragmentManagerActivity fmActivity=ScreenManager.getActivityManager().getActivityDes(FragmentManagerActivity.class);
				if(fmActivity!=null&&!fmActivity.isFinishing()){
					fmActivity.refreshCollection(mSpecialType);
				}
			}
		}
	}
	

	private void updataAlbumBean(int groupId, int uploadSucessNum,
			String latestPhotoURL) {
		// Adds the successes to the stored count, for example 5 + 3 gives 8, and stores the latest
		// local path; a missing album changes nothing.
		AlbumBean mAlbumBean = AlbumBeanService.getAlbumBean(mContext,
				groupId,
				UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
		if (mAlbumBean != null) {
			mAlbumBean.setBlogcount(mAlbumBean.getBlogcount()+uploadSucessNum);
			mAlbumBean.setLatestPhotoURL(latestPhotoURL);
			AlbumBeanService.updateAlbumBean(mContext,
					mAlbumBean);
		}
	}

	/**
	 * Builds a pending sync record: the id comes from the current millis, the status is ADD and
	 * needSyn is 1, and paths, url and surl all hold the local path.
	 */
	private void addMessageToSyn(PicBean picBean) {
		if (picBean != null) {
			MessageBean message = new MessageBean();
			message.setMesgId(String.valueOf(System.currentTimeMillis()));
			message.setType(1);
			message.setStatus(MessageBean.MESSAGEBEAN_STATUS_ADD);
			message.setContent("");
			message.setGroupId(picBean.getGroupId());
			message.setPaths(picBean.getPicPath());
			message.setSurl(picBean.getPicPath());
			message.setUrl(picBean.getPicPath());
			message.setNeedSyn(1);
			message.setUid(UserDaoService.getLoginUser(EternalApp.getInstance())
					.getUserId());
			message.setVoiceSize(0L);
			message.setDuration(picBean.getDuration());
			message.setVoiceURL(picBean
					.getVoicePath());
			message.setTheorder(0L);
			// The special type is written only when one is set.
			if(!Tool.isStrEmpty(mSpecialType)){
				message.setSpecialtype(mSpecialType);
			}
			MessageService.addMessage(context, message);
		}
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int code, HttpRequestID requestID) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0, R.string.upload).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Constant.ACTIONBAR_ITEM_ID_1:
			// Size 1 means only the placeholder is left.
			if (1 == tempUploadList.size()) {
				ToastUtil.shortToast(mContext, "您未选择任何图片");
			} else {
				Tool.ShowSmallProgressDialog(mContext, "上传中...",
						false);
				ToastUtil.shortToast(mContext,mFrom==FROM_ALBUM? getResources().getString(
						R.string.uploading_photos):getResources().getString(
								R.string.uploading_collecion));
				// Shared selection state is reset before the queue is built.
				mGroupPosition = 0;
				ChildAdapter.mSelectMap.clear();
				// The placeholder is removed so it is never uploaded.
				tempUploadList.remove(new PicBean("", "", 0));
				// The photos are copied into a new queue, then tempUploadList is cleared, so the
				// next visit starts empty while uploads continue from uploadList.
				uploadList = new ArrayList<PicBean>();
				uploadList.addAll(tempUploadList);
				tempUploadList.clear();
				if (!uploadList.isEmpty()) {
					mCurrentUploadBean = uploadList.remove(0);
					// Only the first upload starts here; each callback chains the next.
					uploadPhoto(mCurrentUploadBean);
					// This screen leaves at once, and the callbacks keep running after it
					// finishes.
					enterList();
				}
				// The progress dialog closes right away, before any server answer.
				Tool.closeSMallProgressDialog();
			}
			break;
		case android.R.id.home:
			goBackDialog();
			break;
		default:
			break;
		}
		// Returns false for every item, handled or not.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is consumed; repeated events return false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBackDialog();
			return true;
		}
		return false;
	}

	private void initPopWindow() {
		// Reuses the edit_photo layout: del_photo becomes the camera entry and
		// edit_photo_description the album entry, while delete_voice is hidden.
		View contentView = View
				.inflate(this, R.layout.edit_photo, null);
		TextView title = (TextView) contentView.findViewById(R.id.title_tv);
		TextView takePhoto = (TextView) contentView.findViewById(R.id.del_photo);
		TextView album = (TextView) contentView.findViewById(R.id.edit_photo_description);
		TextView cancel = (TextView) contentView.findViewById(R.id.edit_photo_cancel);
		TextView delVoice=(TextView) contentView.findViewById(R.id.delete_voice);
		title.setText(getResources().getString(R.string.source));
		takePhoto.setText(getResources().getString(R.string.from_camera));
		album.setText(getResources().getString(R.string.from_album));
		delVoice.setVisibility(View.GONE);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so the focusable popup can be dismissed by touching outside
		// it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(mGridView, Gravity.BOTTOM
				| Gravity.RIGHT, 0,0);
		takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fromCamera();
				popupWindow.dismiss();
			}
		});
		album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fromAlbum();
				popupWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	private void goBackDialog() {
		// With only the placeholder left, the screen closes without asking; otherwise the user
		// must confirm. Both paths clear the static selection state first.
		if (1 == tempUploadList.size()) {
			tempUploadList.clear();
			ChildAdapter.mSelectMap.clear();
			mGroupPosition = 0;
			goBack();
			finish();
		} else {
			CenterDialog centerDialog = new CenterDialog(
					mContext,
					getResources().getString(R.string.abandon_upload));
			centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

				@Override
				public void onClickPositiveButton() {
					tempUploadList.clear();
					ChildAdapter.mSelectMap.clear();
					mGroupPosition = 0;
					goBack();
					finish();
				}

				@Override
				public void onClickNegativeButton() {

				}
			});
			centerDialog.show();
		}
	}
	
	private void goBack(){
		// Opens the album or the collection screen, the same targets as enterList.
		if(mFrom==FROM_ALBUM)
			startActivity(mContext,
					AlbumActivity.class);
		if(mFrom==FROM_COLLECTION){
			Bundle bundle=new Bundle();
			bundle.putInt("key", 2);
			startActivity(mContext,
					FragmentManagerActivity.class,bundle);
		}
	}
	
	public interface IOnUploadPhotoSucessListener {
		void OnRefreshAlbum();
	}
}
