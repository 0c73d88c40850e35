/*
 * Shows the logged-in user's photo albums: the first album in each result is taken out and its
 * photos are drawn as a tappable strip of thumbnails, and the remaining albums fill a grid whose
 * cells open that album's photo list. Album data arrives through DataManager callbacks. Every
 * result is posted to mHandler as a what=1 message, and the list, adapter and strip are rebuilt
 * there. A reload happens on create, on resume when the static isNeedRefresh flag was set, and
 * when UploadPhotosActivity reports a finished upload. The action-bar camera item passes several
 * guards and then opens a popup offering a camera capture or a gallery pick, and either choice
 * leads to UploadPhotosActivity.
 */
package com.lorranix.ui.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.CartoonService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.SudokuActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.PopupWindowUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 相册列表：显示此用户所有相册，Title为相册名（相册的分组名），封面为该相册最新的图片；第一个相册的图片单独显示在顶部
 */
@SuppressLint("HandlerLeak")
public class AlbumActivity extends BaseActivity {
    
    private GridView mAlbumGV;
    /**
     * The list the grid adapter shows. handleMessage points this field at each delivered result
     * and removes the first element before building a new adapter on it, so after the first
     * delivery it never holds mLifeTimeAlbumBean.
     */
    private List<AlbumBean> albumBeans = new ArrayList<AlbumBean>();
    private AlbumAdpter albumAdpter;
    /**
     * Static so other screens can ask for a reload. onResume resets it to false before fetching,
     * so one request yields one fetch.
     */
    public static boolean isNeedRefresh = false;
    private DataManager searchData;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private static final int PHOTO_FROM_CAMERA = 1;
    /**
     * Cover view of the last tapped grid cell. It is dimmed on tap, and onResume clears the tint
     * when the user comes back.
     */
    private ImageView mImageView;
    private LinearLayout mAllContentLayout, mLifeTimePicsLayout;
    /**
     * The album removed from the head of each result. Its group id selects the strip's photos and
     * is passed to LifetimeActivity.
     */
    private AlbumBean mLifeTimeAlbumBean;
    /**
     * File path the camera is told to write to. It is set in fromCamera, saved in
     * onSaveInstanceState and restored in onCreate, because the activity may be recreated while
     * the camera app is in front.
     */
    private String mImagePath;
    private Uri mImageFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Restored before the views are built, so a camera result delivered after recreation still
        // finds the path.
        if (savedInstanceState != null) {
            mImagePath = savedInstanceState.getString("mImagePath");
        }
        // Order matters: initView binds the layouts that showEmptyLayout touches, and initData
        // creates searchData and imageLoader before any fetch or upload callback can use them.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mImagePath", mImagePath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mImageView is only assigned after a grid tap, so it stays null until then.
        if (mImageView != null) {
            mImageView.getDrawable().clearColorFilter();
        }
        if (isNeedRefresh) {
            isNeedRefresh = false;
            fetchAlbumsDate();
        }
    }

    @Override
    public void HttpResponse(String jsonString, HttpRequestID requestID) {

    }

    @Override
    public void HttpResponseError(int errorCode, HttpRequestID requestID) {
    }

    private void initEvent() {
        mAlbumGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // A tap is dropped whenever Tool.avoidFastClick(800) returns true. Every
                // navigation in this class uses the same guard with the same argument.
                if (Tool.avoidFastClick(800)) {
                    return;
                }
                mImageView = (ImageView) view.findViewById(R.id.album_cover_iv);
                // Multiplying by light gray darkens the cover as press feedback until onResume
                // clears the filter.
                mImageView.getDrawable()
                        .setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                // pos indexes the same list the adapter was given, so the head album moved to the
                // strip is never reachable from the grid.
                AlbumBean bean = albumBeans.get(pos);
                Bundle bundle = new Bundle();
                bundle.putSerializable("album", bean);
                startActivity(AlbumActivity.this, NewPhotoListActivity.class, bundle);
            }
        });
        // Each upload success triggers a fresh ALBUM_GROUP fetch. Unlike fetchAlbumsDate, the
        // callbacks here forward server data only when online and database data only when offline,
        // so only one source redraws the screen.
        UploadPhotosActivity.setOnUploadPhotoSucessListener(new UploadPhotosActivity.IOnUploadPhotoSucessListener() {

            @Override
            public void OnRefreshAlbum() {
                searchData.getData(AlbumActivity.this, null, HttpRequestID.ALBUM_GROUP, new DataManager.IDataCallBack() {

                    @Override
                    public void onServerDataErrorCallBack(int errorCode, HttpRequestID requestID) {
                        // The what=2 toast appears only when no albums are loaded yet. With albums
                        // already shown, the error is silent.
                        if (albumBeans == null || albumBeans.size() == 0) {
                            mHandler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void onServerDataCallBack(Object result, HttpRequestID requestID) {
                        if (Tool.isHaveInternet(AlbumActivity.this)) {
                            AppLog.d("JML", "图片上传刷新的界面");
                            Message msg = mHandler.obtainMessage();
                            msg.obj = result;
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onDBDataCallBack(Object result) {
                        if (!Tool.isHaveInternet(AlbumActivity.this)) {
                            Message msg = mHandler.obtainMessage();
                            msg.obj = result;
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            }
        });
    }

    private void initData() {
        actionBar.setTitle("我的相册");
        imageLoader = new ImageLoader(this);
        // The dialog is closed in handleMessage on a what=1 message, or in the -1 error path of
        // fetchAlbumsDate.
        Tool.ShowSmallProgressDialog(this, "加载中...", true);
        searchData = new SearchDataManager();
        fetchCartoonWall();
        fetchAlbumsDate();
    }

    private void fetchCartoonWall() {
        // The wall-photo request is made only when the local store does not hold exactly 10
        // cartoons. All three callbacks are empty, so nothing in this class reacts to the
        // response.
        if (CartoonService.getCartoons(this) == null || CartoonService.getCartoons(this).size() != 10) {
            searchData.getData(AlbumActivity.this, null,
                    HttpRequestID.GET_WALL_PHOTO, new DataManager.IDataCallBack() {

                        @Override
                        public void onServerDataErrorCallBack(int errorCode,
                                HttpRequestID requestID) {

                        }

                        @Override
                        public void onServerDataCallBack(Object result, HttpRequestID requestID) {
                        }

                        @Override
                        public void onDBDataCallBack(Object result) {
                        }
                    });
        }
    }

    private void initView() {
        mAlbumGV = (GridView) findViewById(R.id.life_time_album_gv);
        // post runs the popup after the current message, once the grid has been attached to the
        // window.
        mAlbumGV.post(new Runnable() {

            @Override
            public void run() {
                new PopupWindowUtil(AlbumActivity.this, 6).show();
            }
        });
        mAllContentLayout = (LinearLayout) findViewById(R.id.all_content_layout);
        mLifeTimePicsLayout = (LinearLayout) findViewById(R.id.life_time_pics_layout);
        // Runs before any fetch returns, so it decides from connectivity and the local album table
        // alone.
        showEmptyLayout();
    }

    /**
     * 用于获取数据
     */
    private void fetchAlbumsDate() {
        // Both the server and the database callbacks post what=1. When both fire, the screen is
        // rebuilt once per source and the later delivery wins.
        searchData.getData(this, null, HttpRequestID.ALBUM_GROUP, new DataManager.IDataCallBack() {

            @Override
            public void onServerDataErrorCallBack(int errorCode, HttpRequestID requestID) {
                // Only errorCode -1 is surfaced, as a timeout toast that also closes the loading
                // dialog. Other codes leave the dialog open until a what=1 message arrives.
                if (errorCode == -1) {
                    // runOnUiThread makes sure the dialog and the toast are touched on the main
                    // thread, whatever thread delivers the error.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Tool.closeSMallProgressDialog();
                            ToastUtil.shortToast(AlbumActivity.this, "网络连接超时,请检查网络");
                        }
                    });
                }
            }
            
            public void onServerDataCallBack(Object result, HttpRequestID requestID) {
                Message msg = mHandler.obtainMessage();
                msg.obj = result;
                msg.what = 1;
                mHandler.sendMessage(msg);
            }

            public void onDBDataCallBack(Object result) {
                Message msg = mHandler.obtainMessage();
                msg.obj = result;
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        });
    }
    
    /**
     * The handler is created while the activity is constructed, so its messages are handled on the
     * main thread. what=1 carries a List<AlbumBean> or null and rebuilds the screen, while what=2
     * only shows a toast.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                // clear() empties the list object the current adapter still holds, before the
                // field is pointed at the new result.
                albumBeans.clear();
                // A null payload becomes an empty list, so the rebuild below is skipped and only
                // the dialog closes.
                albumBeans = msg.obj != null ? (List<AlbumBean>) msg.obj : new ArrayList<AlbumBean>();
                if (albumBeans != null && albumBeans.size() > 0) {
                    // Example: a result of [A, B, C] puts A in the strip and B, C in the grid at
                    // positions 0 and 1.
                    mLifeTimeAlbumBean = albumBeans.remove(0);
                    albumAdpter = new AlbumAdpter(AlbumActivity.this, albumBeans);
                    mAlbumGV.setAdapter(albumAdpter);
                    // The strip's photos come from the local message store, looked up by the head
                    // album's group id and the logged-in user's id, not from the fetched result.
                    List<MessageBean> messageBeans = MessageService.getMessageByGroupId(AlbumActivity.this,
                            mLifeTimeAlbumBean.getGroupId(),
                            UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
                    addPics2LifeTime(messageBeans);
                }
                Tool.closeSMallProgressDialog();
                break;
            case 2:
                ToastUtil.shortToast(context, "网络不给力...");
                break;
            default:
                break;
            }
        };
    };

    private void addPics2LifeTime(final List<MessageBean> messageBeans) {
        // The strip is emptied first so repeated refreshes don't append duplicate thumbnails.
        mLifeTimePicsLayout.removeAllViews();
        for (int i = 0; i < messageBeans.size(); i++) {
            View lifeTimeItemView = View.inflate(this, R.layout.life_time_item, null);
            ImageView imageView = (ImageView) lifeTimeItemView.findViewById(R.id.life_time_item_pic_iv);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first item gets no left margin, the last no right margin, and neighbours get 10
            // on each side. With weight 1, the items split the width evenly. Example: three items
            // get (0,10), (10,10) and (10,0); a single item gets (0,0).
            layoutParam.leftMargin = i == 0 ? 0 : 10;
            layoutParam.rightMargin = i == messageBeans.size() - 1 ? 0 : 10;
            layoutParam.weight = 1.0f;
            imageLoader.DisplayImage(messageBeans.get(i).getSurl(), imageView, false);
            mLifeTimePicsLayout.addView(lifeTimeItemView, layoutParam);
            // The index is stored in the tag and read back at click time, giving LifetimeActivity
            // the starting position along with the group id.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Tool.avoidFastClick(800)) {
                        return;
                    }
                    int pos = (Integer) v.getTag();
                    Bundle bundle = new Bundle();
                    // mLifeTimeAlbumBean is read when the click happens, so after a refresh the
                    // click uses the newest head album.
                    bundle.putInt("groupId", mLifeTimeAlbumBean.getGroupId());
                    bundle.putInt("position", pos);
                    bundle.putBoolean("isFromHome", false);
                    startActivity(AlbumActivity.this, LifetimeActivity.class, bundle);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id Constant.ACTIONBAR_ITEM_ID_1 routes to the camera-or-gallery popup in
        // onOptionsItemSelected.
        menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0, R.string.chose_pic).setIcon(getResources().getDrawable(R.drawable.camera))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        // Home returns to SudokuActivity through startActivityClearTop, like onBackPressed but
        // without the slide animation.
        case android.R.id.home:
            if (Tool.avoidFastClick(800)) {
                // A blocked click returns false, reporting the item as not handled.
                return false;
            }
            startActivityClearTop(this, SudokuActivity.class);
            finish();
            break;
        case Constant.ACTIONBAR_ITEM_ID_1:
            if (Tool.avoidFastClick(800)) {
                return false;
            }
            // Checks run in order: connectivity, at least one locally stored album for the user,
            // and no pending entries in UploadPhotosActivity.uploadList. The first failing check
            // shows a toast and stops.
            if (!Tool.isHaveInternet(this)) {
                ToastUtil.shortToast(this, "无网络，请检查网络连接");
                return false;
            }
            if (AlbumBeanService.getAlbumBeans(this, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId())
                    .size() == 0) {
                ToastUtil.shortToast(this, "无网络,请链接网络获取分组信息");
                return false;
            }
            if (UploadPhotosActivity.uploadList != null && UploadPhotosActivity.uploadList.size() > 0) {
                ToastUtil.shortToast(this, "有图片正在上传，请稍后选择图片上传");
                return false;
            }
            initPopWindow();
            break;

        default:
            break;
        }
        return true;
    }
    
    /**
     * Static nested, so it keeps only the context it is given. It shares the list reference passed
     * in rather than copying it, so changes to that list show through here.
     */
    static class AlbumAdpter extends BaseAdapter {
        private List<AlbumBean> albumBeans;
        private LayoutInflater inflater;
        private Context mContext;

        public AlbumAdpter(Context context, List<AlbumBean> albumBeans) {
            mContext = context;
            this.albumBeans = albumBeans;
            inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return albumBeans.size();
        }

        public Object getItem(int pos) {
            return albumBeans.get(pos);
        }

        public long getItemId(int pos) {
            return pos;
        }

        @SuppressWarnings("deprecation")
        public View getView(int pos, View item, ViewGroup parent) {
            ViewHolder holder;
            if (null == item) {
                holder = new ViewHolder();
                item = inflater.inflate(R.layout.album_adpter_item, null);
                holder.albumCover = (ImageView) item.findViewById(R.id.album_cover_iv);
                holder.albumName = (TextView) item.findViewById(R.id.album_name_tv);
                holder.albumPicAmount = (TextView) item.findViewById(R.id.album_pic_amount_tv);
                holder.albumLayout = (LinearLayout) item.findViewById(R.id.album_adapter_layout);
                item.setTag(holder);
            } else {
                holder = (ViewHolder) item.getTag();
            }
            // Position mod 3 picks the left, middle or right styling: remainder 0 drops the left
            // padding and remainder 2 drops the right padding. For example, positions 0, 3 and 6
            // get album_bg_n_left. One branch always matches, so a recycled view always has its
            // padding and background reset.
            if (pos % 3 == 0) {
                holder.albumLayout.setPadding(0, 6, 6, 6);
                holder.albumLayout.setBackgroundResource(R.drawable.album_bg_n_left);
            }
            if (pos % 3 == 1) {
                holder.albumLayout.setPadding(6, 6, 6, 6);
                holder.albumLayout.setBackgroundResource(R.drawable.album_bg_n);
            }
            if (pos % 3 == 2) {
                holder.albumLayout.setPadding(6, 6, 0, 6);
                holder.albumLayout.setBackgroundResource(R.drawable.album_bg_n_right);
            }
            // Each bind creates its own ImageLoader rather than reusing the activity's.
            new ImageLoader(mContext).DisplayImage(albumBeans.get(pos).getLatestPhotoURL(), holder.albumCover, false);
            holder.albumName.setText(albumBeans.get(pos).getTitle());
            holder.albumPicAmount.setText(String.valueOf(albumBeans.get(pos).getBlogcount()));
            return item;
        }

        public static class ViewHolder {
            public ImageView albumCover;
            public TextView albumName;
            public TextView albumPicAmount;
            public LinearLayout albumLayout;
        }
    }

    private void fromCamera() {
        // The file name is the current time in milliseconds plus ".jpg", placed in the user's
        // upload directory.
        mImagePath = new FileDirManager(UserDaoService.getLoginUser(this).getUserId()).getUploadDir()
                + System.currentTimeMillis() + ".jpg";
        mImageFileUri = Uri.fromFile(new File(mImagePath));
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to this file, so onActivityResult
        // reads mImagePath instead of the returned Intent.
        i.putExtra(MediaStore.EXTRA_OUTPUT, mImageFileUri);
        startActivityForResult(i, PHOTO_FROM_CAMERA);
    }

    private void fromAlbum() {
        Bundle bundle = new Bundle();
        // The same from=3 value is put in the intents that open UploadPhotosActivity in
        // onActivityResult.
        bundle.putInt("from", 3);
        startActivity(this, AlbumListActivty.class, bundle);
    }

    private void initPopWindow() {
        View contentView = inflater.inflate(R.layout.edit_photo, null);
        TextView title = (TextView) contentView.findViewById(R.id.title_tv);
        TextView takePhoto = (TextView) contentView.findViewById(R.id.del_photo);
        TextView album = (TextView) contentView.findViewById(R.id.edit_photo_description);
        TextView cancel = (TextView) contentView.findViewById(R.id.edit_photo_cancel);
        TextView delVoice = (TextView) contentView.findViewById(R.id.delete_voice);
        View line = (View) contentView.findViewById(R.id.edit_photo_divder_line);
        title.setText(getResources().getString(R.string.source));
        takePhoto.setText(getResources().getString(R.string.from_camera));
        album.setText(getResources().getString(R.string.from_album));
        delVoice.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        // The popup is focusable, and the empty BitmapDrawable background together with
        // setOutsideTouchable(true) lets taps outside it dismiss it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // The grid only supplies the window to attach to; with bottom gravity, the popup sits at
        // the screen's bottom edge.
        popupWindow.showAtLocation(mAlbumGV, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        // #被选择按钮的监听
        takePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each choice first starts its source, then dismisses the popup.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case PHOTO_FROM_CAMERA:
            // A cancelled capture does nothing, and this screen stays open.
            if (resultCode == RESULT_CANCELED) {
                
            } else {
                List<String> items = new ArrayList<String>();
                // If mImagePath is empty, the field was never set. The upload screen then opens
                // with no items and a failure toast.
                if (TextUtils.isEmpty(mImagePath)) {
                    ToastUtil.shortToast(getApplicationContext(), getResources().getString(R.string.get_photo_failed));
                    Intent intent = new Intent(this, UploadPhotosActivity.class);
                    intent.putExtra("from", 3);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                }
                // The stored path goes through Tool.changeOrientation, and the path it returns is
                // the one sent to the upload screen.
                items.add(Tool.changeOrientation(mImagePath, this));
                
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("items", (ArrayList<String>) items);
                Intent intent = new Intent(this, UploadPhotosActivity.class);
                intent.putExtra("from", 3);
                intent.putExtras(bundle);
                startActivity(intent);
                ChildAdapter.mSelectMap.put(new Random().nextInt()+202, "");
                // finish removes this screen, so going back from the upload screen does not return
                // here.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            break;
        default:
            break;
        }
    }

    private void showEmptyLayout() {
        // The empty layout replaces the content only when the device is offline and the user has
        // no stored albums. Otherwise the content stays visible for the fetches to fill.
        if (!Tool.isHaveInternet(this)
                && AlbumBeanService
                        .getAlbumBeans(this, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId()).size() == 0) {
            findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
            mAllContentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }
    
    @Override
    public void onBackPressed() {
        if (Tool.avoidFastClick(800)) {
            return;
        }
        // Back always goes to SudokuActivity with the top cleared, rather than to whichever screen
        // came before.
        startActivityClearTop(this, SudokuActivity.class);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
