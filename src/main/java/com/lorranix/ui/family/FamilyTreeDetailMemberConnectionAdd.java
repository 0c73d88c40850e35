/*
 * Links a family member, whose id arrives in the memberId extra, to a code that is either typed
 * into a dialog from Tool or scanned with CaptureActivity. Both paths check connectivity first and
 * show a toast when offline. A scanned code comes back through onActivityResult and is wrapped in
 * a NewFamilyMember with an associate key and link code. That record is sent through
 * AddDataManager, and a progress dialog stays up until either callback closes it. On success the
 * server message is toasted and both FamilyTreeDetail and this screen are finished; on error the
 * returned message is toasted.
 */
package com.lorranix.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.data.AddDataManager;
import com.lorranix.data.DataManager;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.zbar.lib.CaptureActivity;

public class FamilyTreeDetailMemberConnectionAdd extends BaseActivity {
    private RelativeLayout mFamilyMemory = null;
    private RelativeLayout mFamilyEr = null;

    /**
     * Read from the extras in initData. It goes both to the code dialog and onto the record sent
     * after a scan.
     */
    private String memberId = null;

    /**
     * Assigned in initEvent and cleared in onDestroy only while it still points to this activity.
     * The connectivity checks use it as their Context, and the success callback uses it to finish
     * this screen.
     */
    public static FamilyTreeDetailMemberConnectionAdd instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_tree_detail_member_connection_add);
        initSelf();
    }

    @Override
    protected void onDestroy() {
        if (FamilyTreeDetailMemberConnectionAdd.instance == this) {
            FamilyTreeDetailMemberConnectionAdd.instance = null;
        }
        super.onDestroy();
    }

    /**
     * Left empty; the only request this screen makes reports back through the AddDataManager
     * callback.
     */
    @Override
    public void HttpResponse(String jsonString, HttpRequestID requestID) {

    }

    @Override
    public void HttpResponseError(int code, HttpRequestID requestID) {

    }

    public void initSelf() {
        // initView must come first, because initEvent passes the view fields it assigns.
        initView();
        initEvent();
        initData();
    }

    public void initView() {
        mFamilyMemory = (RelativeLayout) findViewById(R.id.family_tree_detail_member_connection_add_memory);
        mFamilyEr = (RelativeLayout) findViewById(R.id.family_tree_detail_member_connection_add_er);
    }

    public void initData() {
        memberId = getIntent().getExtras().getString("memberId");
        this.actionBar.setTitle("添加关联");
    }

    public void initEvent() {
        // The static instance is set here before listeners are registered. Click handlers use it
        // as Context.
        FamilyTreeDetailMemberConnectionAdd.instance = this;
        this.onclick(mFamilyMemory, mFamilyEr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_tree_detail_member_connection_add_memory:
                // Offline taps show a toast and open neither the dialog nor the scanner.
                if(Tool.isHaveInternet(FamilyTreeDetailMemberConnectionAdd.instance)) {
                    Tool tool = new Tool();
                    tool.showMemoryCodeConnectionDialog(FamilyTreeDetailMemberConnectionAdd.this, memberId);
                } else {
                    ToastUtil.shortToast(FamilyTreeDetailMemberConnectionAdd.instance, "网络不给力！");
                }
                break;
            case R.id.family_tree_detail_member_connection_add_er:
                if(Tool.isHaveInternet(FamilyTreeDetailMemberConnectionAdd.instance)) {
                    Intent intent = new Intent(FamilyTreeDetailMemberConnectionAdd.this, CaptureActivity.class);
                    intent.putExtra("from", 1);
                    // The request code is never checked on return; onActivityResult switches on
                    // the result code alone.
                    startActivityForResult(intent, 0);
                    FamilyTreeDetailMemberConnectionAdd.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    ToastUtil.shortToast(FamilyTreeDetailMemberConnectionAdd.instance, "网络不给力！");
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 0 with a data Intent is acted on. Leaving the scanner without setting a
        // result yields code 0 and null data, which is ignored.
        switch (resultCode) {
            case 0:
                if (data != null) {
                    String code = data.getExtras().getString("authcode");
                    AppLog.d("dingding", "code received    data" + data.toString());
                    // The record is built before the blank check but is sent only when the code is
                    // non-blank.
                    NewFamilyMember newFamilyMember = new NewFamilyMember();
                    newFamilyMember.setAssociateKey("eternalcode");
                    newFamilyMember.setMemberId(memberId);
                    newFamilyMember.setLinkCode(code);
                    // A code that is empty after trimming shows an error toast and sends nothing.
                    if ("".equals(code.trim())) {
                        ToastUtil.shortToast(context, "扫描码有问题！");
                    } else {
                        // Shown before the request and closed in both callbacks.
                        Tool.ShowSmallProgressDialog(context, "数据处理中，请稍后", true);
                        AddDataManager am = new AddDataManager();
                        am.addData(context, newFamilyMember, HttpRequestID.FAMILY_MEMBER_MEMORY_CODE_CONNECTION,
                                new DataManager.IAddDataCallBack() {
                                    @Override
                                    public void onAddDataSuccessCallBack(final String message, final HttpRequestID requestID) {
                                        // Both callbacks post their work to the UI thread before
                                        // touching toasts, dialogs or activities.
                                        FamilyTreeDetailMemberConnectionAdd.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.shortToast(context, message);
                                                AppLog.d("dingding", "guanlian====" + "记忆码关联成功");
                                                // The detail screen that led here is closed too;
                                                // each reference is checked first because it may
                                                // already be null.
                                                if(FamilyTreeDetail.instance != null){
                                                    FamilyTreeDetail.instance.finish();
                                                }
                                                if(FamilyTreeDetailMemberConnectionAdd.instance != null){
                                                    FamilyTreeDetailMemberConnectionAdd.isRefresh = true;
                                                    FamilyTreeDetailMemberConnectionAdd.instance.finish();
                                                }
                                                Tool.closeSMallProgressDialog();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAddDataErrorCallBack(final Object code, final HttpRequestID requestID) {
                                        FamilyTreeDetailMemberConnectionAdd.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Tool.closeSMallProgressDialog();
                                                // The error object is cast to String and shown as
                                                // the toast text.
                                                ToastUtil.shortToast(context, (String) code);
                                            }
                                        });
                                    }
                                });
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;

        // Only the first back-key event finishes the screen with the reverse slide. Other keys
        // return false, reporting them unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            FamilyTreeDetailMemberConnectionAdd.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

            flag = true;
        }

        return flag;
    }
}
