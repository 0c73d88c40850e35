/*
 * Shows one note that the launching intent passes under "message", and re-reads it from the local
 * message store on each resume. It then asks a SearchDataManager for the note detail, and
 * whichever content arrives (server or database) is posted through the handler onto the content
 * view. A dimmed overlay and a bottom panel (delete, edit, cancel) are opened by the add menu item
 * or the menu key, and closed by tapping either of them, pressing back or home, or using a panel
 * button. Delete asks for confirmation in a CenterDialog and sends the note to a
 * DeleteDataManager. The data-manager callbacks touch no views; they post messages, and the
 * handler does every view update, dialog close and finish.
 */
package com.lorranix.ui.newnote;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.DeleteDataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.NoteGroupsService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The handler below is an anonymous inner class holding a reference to this activity; the lint
 * warning about that is suppressed here.
 */
@SuppressLint("HandlerLeak")
public class NewNoteActivity extends BaseActivity {

    private View mHalftransView;
    private TextView mTitle;
    private TextView mCreateTime;
    private TextView mContent;
    private RelativeLayout mEditNoteLayout;
    private Button mDeleteNoteBtn;
    private Button mEditNoteBtn;
    private Button mCancelBtn;
    /**
     * Note being shown: set from the intent in initData and replaced by the stored copy in
     * onResume. It is the object handed to the edit screen and to the delete dialog.
     */
    private MessageBean mBean;
    
    /**
     * Handler message codes, one per outcome: delete succeeded, content arrived, delete failed.
     * The three values must stay distinct because dispatchMessage switches on them.
     */
    private final int DELETE_NOTE = 1;
    private final int CONTENT_NOTE = 2;
    private final int DELETE_NOTE_ERR = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_note);
        // Only stores the views, listeners and bean; the screen is filled in onResume, which runs
        // after onCreate, so mBean is already set by then.
        initSelf();
    }

    private void initSelf() {
        findViewById();
        initEvent();
        initData();

    }

    private void findViewById() {
        mHalftransView = (View) findViewById(R.id.hanftrans_view);
        mTitle = (TextView) findViewById(R.id.new_note_title_txt);
        mCreateTime = (TextView) findViewById(R.id.new_note_time_txt);
        mContent = (TextView) findViewById(R.id.new_note_content);
        mEditNoteLayout = (RelativeLayout) findViewById(R.id.new_note_bottom);
        mDeleteNoteBtn = (Button) findViewById(R.id.new_note_delete);
        mEditNoteBtn = (Button) findViewById(R.id.new_note_edit);
        mCancelBtn = (Button) findViewById(R.id.new_note_cancel);
    }

    private void initEvent() {
        // Registers the three buttons with the base class helper; their clicks are routed by id in
        // onClick below.
        onclick(mDeleteNoteBtn, mEditNoteBtn, mCancelBtn);
        // Tapping the dimmed overlay outside the panel closes the panel.
        mHalftransView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideEditNoteView();
            }
        });
        mEditNoteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideEditNoteView();
            }
        });
    }

    private void initData() {
        // The launcher must put a MessageBean under the key "message"; if the intent carries no
        // extras at all, getExtras() returns null and this line throws.
        mBean = getIntent().getExtras().getParcelable("message");
    }

    private void setToUi(MessageBean bean) {
        if (bean != null) {
            // Doubles every line break so paragraphs get a blank line between them, e.g. "a\nb"
            // becomes "a\n\nb".
            mContent.setText((bean.getContent()).replace("\n", "\n\n"));
            mTitle.setText(bean.getTitle());
            // The first group returned for this note's group id and uid names the action bar; an
            // empty list leaves the current title.
            List<NoteGroupBean> groups = NoteGroupsService
                    .getLastedNoteGroupBeanByGroupId(context,bean.getGroupId(),bean.getUid());
            if (!groups.isEmpty()) {
                getSupportActionBar().setTitle(groups.get(0).getGroupName());
            }
            // Runs after the local text is set, so detail content that arrives later replaces it,
            // without the doubled line breaks.
            initContent();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading on every resume lets changes saved on the edit screen show when the user
        // returns. Only the first match is used; with no match the bean and views keep their
        // previous values.
        List<MessageBean> beans = MessageService.getMessageByMsgId(context,
                mBean.getMesgId());
        if (beans.size() > 0) {
            mBean = beans.get(0);
            setToUi(mBean);
        }
    }

    private void initContent() {
        long createTime = mBean.getCreateTime();
        long updateTime = mBean.getUpdateTime();
        // A positive update time means the note was edited, so it is shown; 0 falls back to the
        // creation time.
        if (updateTime > 0) {
            mCreateTime.setText(Tool.formatContentTiem(updateTime));
        } else {
            mCreateTime.setText(Tool.formatContentTiem(createTime));
        }

        // Both the server and the database callback may deliver content; each posts CONTENT_NOTE,
        // so the message handled last sets the text.
        DataManager dm = new SearchDataManager();
        dm.getData(this, mBean, HttpRequestID.NOTE_DETAIL,
                new DataManager.IDataCallBack() {

                    @Override
                    public void onServerDataErrorCallBack(int jsonIndex,
                            HttpRequestID requestID) {
                        
                    }

                    @Override
                    public void onServerDataCallBack(Object o,
                            HttpRequestID requestID) {
                        // A null server result is ignored and the current text stays.
                        if (o != null) {
                            String content = ((MessageBean) o).getContent();
                            AppLog.d("note", "onServer---content===" + content);
                            // The handler was built on the activity's thread, so sending the
                            // content through it moves the setText off the callback's thread.
                            Message msg = handler.obtainMessage();
                            msg.what = CONTENT_NOTE;
                            Bundle b = new Bundle();
                            b.putString("content", content);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onDBDataCallBack(Object o) {
                        // The database result is cast to a note list; only the first note's
                        // content is posted, and an empty list posts nothing.
                        List<MessageBean> list = (List<MessageBean>) o;
                        if (list.size() > 0) {
                            String content = list.get(0).getContent();
                            AppLog.d("note", "o---content===" + content);
                            Message msg = handler.obtainMessage();
                            msg.what = CONTENT_NOTE;
                            Bundle b = new Bundle();
                            b.putString("content", content);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                    }

                });
        
    }
    
    /**
     * The single note is wrapped in a list for deleteData. The progress dialog opened here is
     * closed by the handler on both success and failure.
     */
    private void deleteNote(MessageBean bean) {
        List<MessageBean> beans = new ArrayList<MessageBean>();
        beans.add(bean);
        Tool.ShowSmallProgressDialog(NewNoteActivity.this, getResources()
                .getString(R.string.progress_dialog), true);
        DataManager dm = new DeleteDataManager();
        dm.deleteData(NewNoteActivity.this, beans,
                HttpRequestID.NOTE_DELETE, new DataManager.IDeleteDataCallBack() {

                    @Override
                    public void onDeleteDataSuccessCallBack(
                            String jsonResultString,
                            HttpRequestID requestID) {
                        handler.sendEmptyMessage(DELETE_NOTE);
                    }
                    @Override
                    public void onDeleteDataErrorCallBack(int jsonFlagIndex,
                            HttpRequestID requestID) {
                        handler.sendEmptyMessage(DELETE_NOTE_ERR);
                    }
                });        
    }
    
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The default handleMessage runs first; the switch below then acts on the code.
            super.dispatchMessage(msg);
            switch (msg.what) {
            case DELETE_NOTE:
                // The main note screen may not exist; in that case the per-group note counts are
                // not refreshed.
                if (NewNoteMain.getInstance()!=null) {
                    NewNoteMain.getInstance().initGroupsNoteCount();
                }
                Tool.closeSMallProgressDialog();
                ToastUtil.shortToast(NewNoteActivity.this, "删除成功！");
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case CONTENT_NOTE:
                String content = msg.getData().getString("content");
                // Null or empty detail content keeps whatever text is already shown.
                if (!TextUtils.isEmpty(content)) {
                    mContent.setText(content);
                }
                break;
                
            case DELETE_NOTE_ERR:
                Tool.closeSMallProgressDialog();
                ToastUtil.shortToast(NewNoteActivity.this, NewNoteActivity.this.
                        getResources().getString(R.string.note_activity_delete_failure));
                break;
            }
        }
    };

    /**
     * Responses for this screen arrive through the data-manager callbacks, so these base-class
     * hooks have no work to do here.
     */
    @Override
    public void HttpResponse(String jsonString, HttpRequestID requestID) {

    }

    @Override
    public void HttpResponseError(int jsonFlagIndex, HttpRequestID requestID) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.new_note_delete:
            // Each button acts only when Tool.avoidFastClick(800) returns false.
            if (!Tool.avoidFastClick(800)) {
                // A network type of 0 blocks deletion with a toast instead of the dialog.
                if (Tool.getNetWorkType(this) == 0) {
                    ToastUtil.shortToast(context, "网络不给力");
                }else {
                    showDeleteDialog(mBean);
                }
                // The panel closes whether or not the dialog was shown.
                hideEditNoteView();
            }
            break;
        case R.id.new_note_edit:
            if (!Tool.avoidFastClick(800)) {
                hideEditNoteView();
                Intent intent = new Intent(NewNoteActivity.this,
                        NewNoteEditActivity.class);
                Bundle bundle = new Bundle();
                // Passes the bean refreshed in onResume, so the edit screen starts from the stored
                // version.
                bundle.putParcelable("message", mBean);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
            break;
        case R.id.new_note_cancel:
            if (!Tool.avoidFastClick(800)) {
                hideEditNoteView();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Only the positive button starts the delete; the negative button does nothing here.
     */
    private void showDeleteDialog(MessageBean bean) {
        CenterDialog centerDialog = new CenterDialog(this, getResources()
                .getString(R.string.delete_or_not));
        centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

                    @Override
                    public void onClickPositiveButton() {
                        deleteNote(bean);
                    }

                    @Override
                    public void onClickNegativeButton() {

                    }
                });
        centerDialog.show();
    }

    private void showEditNoteView() {
        // The isShown check keeps repeated menu-key presses from replaying the slide-in animation
        // on a panel that is already open.
        if (!mEditNoteLayout.isShown()) {
            mHalftransView.setVisibility(View.VISIBLE);
            mEditNoteLayout.setVisibility(View.VISIBLE);
            mEditNoteLayout.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_up_in_2));
        }
    }

    /**
     * Mirror of showEditNoteView: it acts only when the panel is showing, so calling it on a
     * closed panel is harmless.
     */
    private void hideEditNoteView() {
        AppLog.d("xiaomi", "xinxin.....");
        if (mEditNoteLayout.isShown()) {
            mHalftransView.setVisibility(View.GONE);
            mEditNoteLayout.setVisibility(View.GONE);
            mEditNoteLayout.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_up_out_2));
        }
    }


    /**
     * The base menu supplies the action_add item that onOptionsItemSelected uses to toggle the
     * panel.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.base_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }


    /**
     * With a network type of 0, add only shows a toast; otherwise it toggles the panel. Home
     * closes an open panel first and leaves only on a second press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.action_add) {
            if (Tool.getNetWorkType(this) == 0) {
                ToastUtil.shortToast(context,getResources().getString(R.string.network_error));
            } else {
                if (mEditNoteLayout.isShown()) {
                    hideEditNoteView();
                } else {
                    showEditNoteView();
                }
            }
        } else if (item.getItemId() == android.R.id.home) {
            if (mEditNoteLayout.isShown()) {
                hideEditNoteView();
            } else {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The menu key only opens the panel, never closes it. Back behaves like home. Returning true
     * for both keeps the system's default handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showEditNoteView();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEditNoteLayout.isShown()) {
                hideEditNoteView();
            } else {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
