/*
 * Fragment screen for reordering an album's photos by drag, editing each caption, and adding,
 * playing or deleting the album's voice recording. The photo list and group id come from the host
 * activity's intent extras; dragging rearranges the adapter's list in place, and the submit action
 * sends that order and the captions to the server. Network callbacks post numbered messages to a
 * Handler on the UI thread, which shows toasts and, after a successful sort, stores and uploads
 * any new recording. The duration and localPath fields carry recording state between the record
 * result, onResume, the popup and the exit prompt.
 */
package com.lorranix.ui.photo.sort;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.AsyncWebRunner;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.RequestListener;
import com.lorranix.network.WebParameters;
import com.lorranix.network.WeiboException;
import com.lorranix.ui.photo.AlbumActivity;
import com.lorranix.ui.photo.TestRecordActivity;
import com.lorranix.util.ActivityUtil;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.JsonUtils;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DSLVFragmentBakup extends SherlockListFragment {
    /**
     * Request code for starting LifeTimeRecordActivity; onActivityResult tells the outcome apart
     * only by result code, not by this value.
     */
    protected static final int REQUESTCODE = 1;
    /**
     * Equals Activity.RESULT_CANCELED (0), so a cancelled recording resets duration.
     */
    private static final int RESULTCODE_CANCLE = 0;
    /**
     * Equals Activity.RESULT_OK (-1); only then is the returned "data" bundle read.
     */
    private static final int RESULTCODE_OK = -1;
    ArrayAdapter<MessageBean> adapter;
    private AlbumBean albumBean;
    /**
     * Recording length in seconds. It is taken from the album bean on start, from the record
     * activity's result, or reset to 0 on delete. Zero means "no recording" throughout the
     * fragment.
     */
    private int duration;
    private int groupId;
    private Handler handler;
    private ImageLoader imageLoader;
    private InputMethodManager imm;
    /**
     * Photo items from the intent extras. The adapter gets this same list, so drag moves reorder
     * it and caption edits write into its beans. The submit action reads it in that order.
     */
    private List<MessageBean> list;
    private LinearLayout ll_paly;
    private LinearLayout ll_record;
    private DragSortController mController;
    private DragSortListView mDslv;
    private Intent noticeIntent;
    private RelativeLayout rl_add_record;
    private TextView title;
    private TextView tv_record_duration;
    private UserBean userBean;
    private long voiceSize;
    /**
     * Server or local path of the album's existing recording. It is cleared once the cached copy
     * is deleted after a server-side delete.
     */
    private String voiceUrl;
    /**
     * Position whose row views are kept in the adapter's single-entry caches; -1 means none. The
     * drop listener moves it along with the rows.
     */
    private int lastPosition = -1;
    /**
     * Set by any drop, even one that leaves an item in place, so leaving the screen asks for
     * confirmation.
     */
    private boolean flag = false;
    /**
     * Path of a recording made on this screen and not yet uploaded. Empty means none; a non-empty
     * value triggers upload after a successful sort and deletion on cancel.
     */
    private String localPath = "";

    /**
     * Moves the dragged item and keeps lastPosition pointing at the same item. Example: from=2,
     * to=5 shifts items 3..5 up one, so lastPosition 4 becomes 3; from=5, to=2 shifts 2..4 down
     * one, so lastPosition 3 becomes 4.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Set before the from != to check, so even a drop back onto the same slot counts as an
            // edit.
            flag = true;
            if (from != to) {
                MessageBean item = adapter.getItem(from);
                // Remove then insert on the adapter edits its backing list and notifies the view,
                // so no separate refresh is needed.
                adapter.remove(item);
                adapter.insert(item, to);

                if (lastPosition > -1) {
                    // The dragged row itself jumps straight to its target.
                    if (lastPosition == from) {
                        lastPosition = to;
                    } else if (from > to) {
                        if (lastPosition >= to && lastPosition < from) {
                            lastPosition += 1;
                        }
                    } else {
                        if (lastPosition > from && lastPosition <= to) {
                            lastPosition -= 1;
                        }
                    }
                }
            }
        }
    };

    /**
     * Used only when the controller has removal enabled; removeEnabled defaults to false.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            adapter.remove(adapter.getItem(which));
        }
    };

    protected int getLayout() {
        return R.layout.dslv_fragment_main;
    }

    protected int getItemLayout() {
        return R.layout.list_item_bg_handle;
    }

    /**
     * Packs the header and footer counts into the fragment arguments under "headers" and
     * "footers".
     */
    public static DSLVFragmentBakup newInstance(int headers, int footers) {
        DSLVFragmentBakup f = new DSLVFragmentBakup();
        Bundle args = new Bundle();
        args.putInt("headers", headers);
        args.putInt("footers", footers);
        f.setArguments(args);
        return f;
    }

    public DragSortController getController() {
        return mController;
    }

    /**
     * Public settings read by buildController and onCreateView; changing them takes effect only if
     * done before the view is created.
     */
    public int dragStartMode = 0;
    public boolean removeEnabled = false;
    public int removeMode = 1;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;

    /**
     * Wraps the current list, so it must run after the list has been read from the intent.
     */
    public void setListAdapter() {
        adapter = new MyAdapter(list);
        setListAdapter(adapter);
    }

    /**
     * Binds drag start to the row's drag_handle view and click-to-remove to click_remove. The
     * other modes come from the public fields above.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment receive the action bar's submit item and the home button in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a DragSortListView; the cast fails otherwise.
        mDslv = (DragSortListView) inflater.inflate(getLayout(), container, false);
        mController = buildController(mDslv);
        // The same controller draws the floating drag row and reads touches, so both hooks get one
        // instance.
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(dragEnabled);
        mDslv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the soft keyboard when a caption edit is scrolled away. imm is set in
                // onActivityCreated, which runs before any scroll can occur.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(mDslv.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return mDslv;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The logged-in user must be loaded first, since the album lookup below and later uploads
        // use its id.
        userBean = UserDaoService.getLoginUser(EternalApp.getInstance());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the sort guide once; the preference is cleared right after launching it, so later
        // visits skip it.
        if (EternalApp.getInstance().sharePerference.getIsFirstSort()) {
            Intent intent = new Intent(getActivity(), PhotoSortGuideActivity.class);
            startActivity(intent);
            EternalApp.getInstance().sharePerference.setIsFirstSort(false);
        }

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getInt("groupId");
            list = bundle.getParcelableArrayList("list");
            AppLog.i("TT", "-- 传递的 list --" + list.size());
            // Reads the stored album for this group to get any existing recording length and URL.
            // They stay at defaults when the album is not found.
            albumBean = AlbumBeanService.getAlbumBean(getActivity(), groupId, userBean.getUserId());
            if (albumBean != null) {
                duration = albumBean.getDuration();
                voiceUrl = albumBean.getVoiceURL();
            }
        }
        // Views, listeners and the Handler are set up before the adapter is attached, because rows
        // loading images use imageLoader from initDate.
        initViews();
        initEvents();
        initDate();
        // Re-fetches the list view from the fragment, which is the same view returned by
        // onCreateView, and attaches the drop and remove listeners.
        mDslv = (DragSortListView) getListView();
        mDslv.setDropListener(onDrop);
        mDslv.setRemoveListener(onRemove);
        setListAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the "add recording" panel only when there is no saved length, no unsaved local
        // recording and no upload in progress. Otherwise it shows the play panel with the
        // formatted length.
        if (duration == 0 && "".equals(localPath) && !EternalApp.isLoadingUpAlbumVoice) {
            ll_record.setVisibility(View.VISIBLE);
            ll_paly.setVisibility(View.GONE);
        } else {
            ll_record.setVisibility(View.GONE);
            ll_paly.setVisibility(View.VISIBLE);
            tv_record_duration.setText(Tool.getRecordTime(duration));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.i("TT", "-- fragment onStop--");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Submit: builds comma-separated id and wall lists in the current, possibly dragged,
            // order, plus a wall-to-caption map.
            case Constant.ACTIONBAR_ITEM_ID_1:
                AppLog.i("TT", "-----DSLVFragment---");
                String blogIds = "";
                String walls = "";
                String contents = "";

                Map<Integer, String> map = new HashMap<Integer, String>();
                for (int i = 0; i < list.size(); i++) {
                    MessageBean bean = list.get(i);
                    // Keyed by wall number, so two items with the same wall keep only the later
                    // caption.
                    map.put(bean.getPhotowall(), bean.getContent());
                    walls += bean.getPhotowall() + ",";
                    blogIds += bean.getMesgId() + ",";
                    contents += bean.getContent() + " . ";
                }
                // Drops the trailing comma. With items 7 and 9 the id string goes "7,9," to "7,9".
                // This needs at least one item.
                walls = walls.substring(0, walls.length() - 1);
                blogIds = blogIds.substring(0, blogIds.length() - 1);

                if (Tool.isHaveInternet(getActivity())) {
                    // Goes ahead only when Tool.avoidFastClick(1000) returns false, which blocks a
                    // second submit within the window.
                    if (!Tool.avoidFastClick(1000)) {
                        AppLog.i("TT", "--- fast --");
                        Tool.ShowSmallProgressDialog(getActivity(), "数据提交中...", true);
                        submitPhotoSort(blogIds, walls, map);
                        AppLog.i("TT", "提交-- blogIds --" + blogIds);
                        AppLog.i("TT", "提交-- walls --" + walls);
                        AppLog.i("TT", "提交-- contents " + contents);
                    }
                } else {
                    ToastUtil.shortToast(getActivity(),"请检查网络...");
                }
                break;

            case android.R.id.home:
                AppLog.i("TT", "--home---DSLVFragment---");
                // Home goes through the same confirmation check as leaving without saving.
                wetherEdit();
                break;
        }
        // The parent is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    private void initEvents() {
        rl_add_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a recording present or uploading, the popup offers delete or play.
                // Otherwise the record activity opens and its result sets duration and localPath.
                if (!Tool.avoidFastClick(800)) {
                    if (duration != 0 || EternalApp.isLoadingUpAlbumVoice) {// 有录音的时候弹出窗口
                        showUpWindow();
                    } else {// 没有录音 调出添加录音 页面
                        Intent intent = new Intent(getActivity(), LifeTimeRecordActivity.class);
                        startActivityForResult(intent, REQUESTCODE);
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancel clears duration, even if a recording existed before. onResume then decides
        // the panel from the remaining state.
        if (resultCode == RESULTCODE_CANCLE) {
            duration = 0;
        }
        if (RESULTCODE_OK == resultCode) {
            // The record activity returns its values inside a nested "data" bundle, not as
            // top-level extras.
            Bundle bundle = data.getBundleExtra("data");
            if (bundle != null) {
                duration = bundle.getInt("duration");
                localPath = bundle.getString("localPath");
            }
        }
    }

    private void initDate() {
        // Broadcast sent by the voice upload callbacks to report success or failure. Its action
        // must match the receiver's filter.
        noticeIntent = new Intent();
        noticeIntent.setAction("com.lorranix.receiver.UPLOAD_NOTICE");

        imageLoader = new ImageLoader(getActivity());
        // Created on the UI thread in onActivityCreated, so messages posted from network callbacks
        // are handled there. The what codes: 1 toast, 2 failure toast, 3 sort saved, 4 voice
        // deleted, 5 submit failed, 6 close dialog.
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
                    Tool.closeSMallProgressDialog();
                    // After a successful sort, a new local recording is written into the stored
                    // album and its upload starts. The screen is left right after, so the upload's
                    // result comes back by broadcast.
                    if (!TextUtils.isEmpty(localPath) && duration != 0) {
                        AlbumBean albumBean = AlbumBeanService.getAlbumBean(getActivity(), groupId, userBean.getUserId());
                        albumBean.setVoiceURL(localPath);
                        albumBean.setDuration(duration);
                        AlbumBeanService.updateAlbumBean(getActivity(), albumBean);
                        submitUploadAlbumVoice(localPath, duration);
                        AppLog.i("TT", "-- UploadVoice --");
                    }
                    ToastUtil.shortToast(EternalApp.getInstance(), (String) msg.obj);
                    Intent intent = new Intent(getActivity(), AlbumActivity.class);
                    // CLEAR_TOP plus removing the tracked activities returns to a single album
                    // screen instead of stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityUtil.removeAllActivity();
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                if (msg.what == 4) {
                    // The server voice is gone: reset to the "add recording" panel and drop the
                    // cached audio file.
                    duration = 0;
                    ll_record.setVisibility(View.VISIBLE);
                    ll_paly.setVisibility(View.GONE);
                    ToastUtil.shortToast(EternalApp.getInstance().getApplicationContext(), (String) msg.obj);
                    if (voiceUrl != null && !"".equals(voiceUrl)) {
                        // The cached file is named after the last path segment of the URL. For
                        // example, ".../v/abc.amr" maps to the user's voice directory plus
                        // "abc.amr".
                        int start = voiceUrl.lastIndexOf("/") + 1;
                        String voiceName = voiceUrl.substring(start);
                        String localPath = new FileDirManager(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId()).getVoice() + voiceName;
                        File file = new File(localPath);
                        // Cleared so a second delete message finds nothing to remove.
                        voiceUrl = "";
                        AppLog.i("TT", "-- fileExit1 --" + file.exists());
                        if (file.exists()) {
                            file.delete();
                        }
                        AppLog.i("TT", "-- fileExit2 --" + file.exists());
                    }
                }
                if (msg.what == 5) {
                    Tool.closeSMallProgressDialog();
                    ToastUtil.shortToast(getActivity(), "提交数据失败请重试");
                }
                if (msg.what==6){
                    Tool.closeSMallProgressDialog();
                }
            }
        };
    }

    private void initViews() {
        rl_add_record = (RelativeLayout) getActivity().findViewById(R.id.rl_add_record);
        tv_record_duration = (TextView) getActivity().findViewById(R.id.tv_record_duration);
    }

    /**
     * Adapter over the fragment's own list, so edits made here update the beans that submit later
     * reads.
     */
    private class MyAdapter extends ArrayAdapter<MessageBean> {
        /**
         * Each map holds at most one entry (keys "iv", "et", "tv"): the views of the row at
         * lastPosition, replaced each time that row is rebuilt.
         */
        private Map<String, EditText> cacheET = new HashMap<String, EditText>();
        private Map<String, ImageView> cacheIV = new HashMap<String, ImageView>();
        private Map<String, TextView> cacheTV = new HashMap<String, TextView>();
        private List<MessageBean> messageBeans;

        @SuppressLint("NewApi")
        public MyAdapter(List<MessageBean> beans) {
            super(getActivity(), getItemLayout(), R.id.text, beans);
            messageBeans = beans;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView. Each row therefore gets a
            // fresh EditText and exactly one TextWatcher, with no recycling to worry about.
            final View v = View.inflate(getActivity(), R.layout.list_item_bg_handle, null);
            ImageView iv_del = (ImageView) v.findViewById(R.id.iv_del);
            EditText text = (EditText) v.findViewById(R.id.text);
            ImageView albumIcon = (ImageView) v.findViewById(R.id.drag_handle);
            TextView tv_display = (TextView) v.findViewById(R.id.tv_display);

            final MessageBean messageBean = messageBeans.get(position);
            if (position == lastPosition) {
                cacheIV.remove("iv");
                cacheET.remove("et");
                cacheTV.remove("tv");

                cacheIV.put("iv", iv_del);
                cacheET.put("et", text);
                cacheTV.put("tv", tv_display);
            }

            // Editable items show an EditText with the caption. Others show a read-only TextView,
            // darker when a caption exists and lighter when empty.
            if (messageBean.isEditable()) {
                tv_display.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                text.setTextColor(Color.parseColor("#666666"));
                text.setText(messageBean.getContent());
            } else {
                text.setVisibility(View.GONE);
                tv_display.setVisibility(View.VISIBLE);
                if (!"".equals(messageBean.getContent())) {
                    tv_display.setTextColor(Color.parseColor("#666666"));
                    tv_display.setText(messageBean.getContent());
                } else {
                    tv_display.setTextColor(Color.parseColor("#999999"));
                }
            }

            // The placeholder is set first, so a recycled load never shows another row's photo
            // while the image loads.
            albumIcon.setImageResource(R.drawable.photo_mr);
            setImage(albumIcon, messageBean.getSurl());

            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Writes each keystroke back into the bean. That is how edited captions reach
                    // the submit map without a save step.
                    messageBean.setContent(s.toString());
                }
            });

            return v;
        }
    }

    /**
     * Asks for confirmation only when rows were dragged or an unsaved recording exists. Otherwise
     * it finishes at once with the slide animation.
     */
    public void wetherEdit() {
        if (flag||!TextUtils.isEmpty(localPath)) {
            showNoticeDialog();
        } else {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("取消编辑相册?");
        // The positive button carries the "no" label and only closes the dialog. The negative
        // "yes" button discards the edit.
        builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.yse, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling the edit deletes the unsaved recording file, since it was never
                // uploaded.
                if (!TextUtils.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Bottom popup with delete, play and cancel actions for the current recording.
     */
    private void showUpWindow() {
        View view = View.inflate(getActivity(), R.layout.record_up, null);
        Button deleteRecord = (Button) view.findViewById(R.id.delete_record);
        Button testRecord = (Button) view.findViewById(R.id.test_record);
        testRecord.setText(R.string.tv_play_record);
        Button cancel = (Button) view.findViewById(R.id.record_cancel);

        // The popup is full width and 900 pixels tall. Setting a background drawable lets outside
        // touches and back dismiss it on older platforms.
        final PopupWindow pop = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, 900);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setAnimationStyle(R.anim.push_up_in);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        final int width = metric.widthPixels;
        int height = metric.heightPixels;
        // Placed at the display's full width as x and height minus popup height as y, relative to
        // the window.
        pop.showAtLocation(mDslv, Gravity.NO_GRAVITY, width, height - pop.getHeight());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        deleteRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positive and negative are swapped here too: the positive button is labelled
                // cancel and the negative one confirms the delete.
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("你确定要删除该录音？").setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        pop.dismiss();
                    }
                }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Three cases: an upload in progress blocks deletion; no local recording
                        // means the voice lives on the server and is deleted there; otherwise only
                        // the local file is removed and state is reset.
                        if (EternalApp.isLoadingUpAlbumVoice) {
                            ToastUtil.shortToast(getActivity(), "音频上传中,暂时无法删除");
                        } else if (TextUtils.isEmpty(localPath)) {
                            if (Tool.isHaveInternet(getActivity())) {
                                Tool.ShowSmallProgressDialog(getActivity(), "数据提交中...", true);
                                submitDeleteVoice();
                            } else {
                                ToastUtil.shortToast(getActivity(),"请检查网络...");
                            }
                        } else {
                            File file = new File(localPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            ll_record.setVisibility(View.VISIBLE);
                            ll_paly.setVisibility(View.GONE);
                            duration = 0;
                            localPath = "";
                            ToastUtil.shortToast(getActivity(), "录音已删除");
                            AppLog.i("TT", "-- 本地 未上传--");
                        }
                        dialog.cancel();
                        pop.dismiss();
                    }
                }).create();
                // Not cancelable by outside touch or back, so one of the two buttons must be
                // chosen.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        testRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the album's saved voice through Tool.getVoiceIsLocal when the album has
                // one. This also reloads duration from the album. Otherwise it plays the unsaved
                // local file.
                if (albumBean != null && !"".equals(albumBean.getVoiceURL())) {
                    voiceUrl = Tool.getVoiceIsLocal(albumBean);
                    duration = albumBean.getDuration();
                } else {
                    voiceUrl = localPath;
                }
                // If the chosen path is null, it falls back to the album's stored URL. This
                // fallback dereferences albumBean.
                voiceUrl = voiceUrl != null ? voiceUrl : albumBean.getVoiceURL();
                Bundle bundle = new Bundle();
                bundle.putString("mRecordName", voiceUrl);
                // TestRecordActivity reads the path as "mRecordName" and the length in seconds as
                // "mSecond".
                bundle.putInt("mSecond", duration);
                Intent intent = new Intent(getActivity().getApplicationContext(), TestRecordActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                pop.dismiss();
            }
        });
    }

    private void setImage(ImageView view, String imageUrl) {
        // Passes mBusy as ImageLoader.DisplayImage's third argument.
        if (!mBusy) {
            imageLoader.DisplayImage(imageUrl, view, false);
        } else {
            imageLoader.DisplayImage(imageUrl, view, true);
        }
    }

    /**
     * Changes only the flag for rows bound from now on; rows already shown keep their images.
     */
    public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }

    private boolean mBusy = false;

    /**
     * Posts the new order to "photo/sort". Failures and an unreadable reply post message 5;
     * success=1 posts 3 and success=0 posts 2, each with the server message.
     */
    private void submitPhotoSort(String blogids, String walls, Map<Integer, String> contents) {

        WebParameters params = new WebParameters();
        params.add("platform", "android");
        params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
        params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
        params.add("blogids", blogids);
        params.add("walls", walls);
        // The "count" parameter is sent with the literal text "count", not a number.
        params.add("count", "count");
        // Sends content1..contentN with N the map size, reading map keys 1..N. This works when the
        // walls are numbered 1..N. A wall outside that range yields a null value, for example
        // walls {1,3} send content1 and a null content2.
        for (int i = 1; i <= contents.size(); i++) {
            params.add("content" + i, contents.get(i));
        }

        AsyncWebRunner.request("photo/sort", params, "POST", new RequestListener() {
            @Override
            public void onIOException(IOException e) {
                handler.sendMessage(handler.obtainMessage(5));
            }

            @Override
            public void onError(WeiboException e) {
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
                        if (jsonObject != null && ("1".equals(jsonObject.getString("success")))) {
                            // The reply carries the reordered messages. They replace every stored
                            // message of this group for the user, and the fragment's list, before
                            // the success message is posted.
                            List<MessageBean> messageBeans = JsonUtils.parserJson(response);
                            MessageService.deleteMessageByGroupId(getActivity(), groupId, userBean.getUserId());
                            MessageService.addMessages(getActivity(), messageBeans);
                            list = messageBeans;
                            String message = jsonObject.getString("message");

                            Message msg = handler.obtainMessage(3);
                            msg.obj = message;
                            handler.sendMessage(msg);
                        } else if (jsonObject != null && ("0".equals(jsonObject.getString("success")))) {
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
     * 请求服务器删除相册录音，并更新本地相册的 voice 和 duration
     */
    public void submitDeleteVoice() {
        // Asks the server to drop the album voice for groupId. The reply's album bean is then
        // stored locally and message 4 resets the UI.
        WebParameters params = new WebParameters();
        params.add("platform", "android");
        params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
        params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
        params.add("groupid", groupId);

        AsyncWebRunner.request("group/deleteVoice", params, "POST", new RequestListener() {
            @Override
            public void onIOException(IOException e) {
                // I/O failures take the same path as server errors, with the error object passed
                // as null.
                onError(null);
            }

            @Override
            public void onError(WeiboException e) {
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
                        if (jsonObject != null && ("1".equals(jsonObject.getString("success")))) {
                            Tool.closeSMallProgressDialog();
                            String message = jsonObject.getString("message");
                            // The album parsed from the reply replaces the field and the stored
                            // row, so later play actions see the voice removed.
                            albumBean = (AlbumBean) JsonUtils.parsBean(HttpRequestID.ALBUM_DEL_VOICE, response);
                            AlbumBeanService.updateAlbumBean(getActivity(), albumBean);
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
     * Uploads a recording for groupId and sets the app-wide upload flag, which blocks deletes and
     * keeps the play panel shown. Every outcome is reported by the notice broadcast instead of the
     * Handler, since the fragment may already be gone.
     */
    public void submitUploadAlbumVoice(String path, int duration) {
        EternalApp.isLoadingUpAlbumVoice = true;
        WebParameters params = new WebParameters();
        params.add("platform", "android");
        params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
        params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
        params.add("audio", path);
        params.add("duration", duration);
        params.add("groupid", groupId);
        params.add("flag", "add");
        AsyncWebRunner.request("group/uploadVoice", params, "POST", new RequestListener() {
            @Override
            public void onIOException(IOException e) {
                onError(null);
            }

            @Override
            public void onError(WeiboException e) {
                // On failure the flag is cleared and the album's stored voice URL and duration are
                // reset. The recording saved after the sort is then not left marked as present.
                EternalApp.isLoadingUpAlbumVoice = false;
                AppLog.i("TT", "error--group-id" + groupId);
                if (groupId != 0) {
                    AlbumBean temp = AlbumBeanService.getAlbumBean(EternalApp.getInstance().getApplicationContext(), groupId, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
                    temp.setVoiceURL("");
                    temp.setDuration(0);
                    AlbumBeanService.updateAlbumBean(EternalApp.getInstance().getApplicationContext(), temp);
                }
                noticeIntent.putExtra("message", "网络不给力,上传失败...");
                EternalApp.getInstance().sendBroadcast(noticeIntent);
            }

            @Override
            public void onDoubleLogin() {
            }

            @Override
            public void onComplete(String response) {
                if (response != null && !"".equals(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject != null && ("1".equals(jsonObject.getString("success")))) {
                            EternalApp.isLoadingUpAlbumVoice = false;
                            String message = jsonObject.getString("message");
                            AlbumBean albumBean = (AlbumBean) JsonUtils.parsBean(HttpRequestID.UPLOAD_ALBUM_VOICE, response);
                            AlbumBeanService.updateAlbumBean(EternalApp.getInstance().getApplicationContext(), albumBean);

                            // Renames the local file to the server's file name in the same
                            // directory. For example, localPath "/d/voice/tmp.amr" with URL
                            // ".../x/9f.amr" becomes "/d/voice/9f.amr". The cached copy then
                            // matches the name message 4 derives from the URL.
                            String url = albumBean.getVoiceURL();
                            int start = url.lastIndexOf("/") + 1;
                            int nStart = localPath.lastIndexOf("/") + 1;
                            String desPath = localPath.substring(0, nStart) + url.substring(start);
                            new File(localPath).renameTo(new File(desPath));

                            noticeIntent.putExtra("message",message);
                            EternalApp.getInstance().sendBroadcast(noticeIntent);
                            AppLog.i("TT", "-- uploadVoice success --");
                        } else if (jsonObject != null && ("0".equals(jsonObject.getString("success")))) {
                                String message = jsonObject.getString("message");
                                EternalApp.isLoadingUpAlbumVoice = false;
                                if (groupId != 0) {
                                    AlbumBean temp = AlbumBeanService.getAlbumBean(EternalApp.getInstance().getApplicationContext(), groupId, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
                                    temp.setVoiceURL("");
                                    temp.setDuration(0);
                                    AlbumBeanService.updateAlbumBean(EternalApp.getInstance().getApplicationContext(), temp);
                                }
                                noticeIntent.putExtra("message", message);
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
