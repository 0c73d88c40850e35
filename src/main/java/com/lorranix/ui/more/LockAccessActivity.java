/*
 * Collects a name, phone number and postal address to apply for account storage
 * ("user/applyStorage"). `gotoLock` validates the fields and shows a type-1 `InfoShowDailog` with
 * the entered values. Confirming that dialog sends the request with the login tokens, and
 * `initParams` reads the fields `gotoLock` stored. A successful reply carries `meta.memoryCode`,
 * which is shown in a type-2 dialog; confirming it saves lock state 1 on the login user, closes
 * the screen and logs out. Part of a text view is also made a link to `MemoryCodeActivity`.
 */
package com.lorranix.ui.more;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.ui.splash.MemoryCodeActivity;
import com.lorranix.ui.widget.InfoShowDailog;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请封存界面
 */
public class LockAccessActivity extends BaseActivity {

    private EditText mName;
    private EditText mPhone;
    private EditText mPostAddress;
    private TextView mThirdText;
    private Button mLockBtn;

    private String mNameStr;
    private String mPhotStr;
    private String mPostAddressStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_access);
        initSelf();
    }


    /**
     * 初始化
     */
    private void initSelf() {
        findViewById();
        initEvent();
        initData();

    }


    private void findViewById() {
        mName = (EditText) findViewById(R.id.name);
        mPhone = (EditText) findViewById(R.id.phone);
        mPostAddress = (EditText) findViewById(R.id.post_address);
        mThirdText = (TextView) findViewById(R.id.third);
        mLockBtn = (Button) findViewById(R.id.lock);

    }

    private void initEvent() {
        // Calls `onclick`, which is inherited from `BaseActivity`.
        onclick(mLockBtn);

    }


    private void initData() {
        // A `ClickableSpan` only receives clicks when the text view has `LinkMovementMethod` set.
        mThirdText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString sbs = new SpannableString(mThirdText.getText().toString());
        ClickableSpan clsSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {

                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);

            }

            @Override
            public void onClick(View widget) {
                if (!Tool.isHaveInternet(LockAccessActivity.this.context)) {
                    ToastUtil.shortToast(LockAccessActivity.this.context, "当前无网络，请检查网络。");
                } else {
                    startActivity(LockAccessActivity.this, MemoryCodeActivity.class);
                }
            }
        };
        // Makes characters 6 to 8 of the layout text clickable (end index 9 is exclusive).
        // `setSpan` throws `IndexOutOfBoundsException` if that text is shorter than 9 characters.
        sbs.setSpan(clsSpan, 6, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mThirdText.setText(sbs);

    }

    /**
     * Name and phone are kept untrimmed while the address is trimmed, so a name made only of
     * spaces passes the empty check. The checks run in order: name, phone present, phone format
     * (`Tool.isTelphone`), then address, and only the first failure is toasted.
     */
    private void gotoLock() {
        mNameStr = mName.getText().toString();
        mPhotStr = mPhone.getText().toString();
        mPostAddressStr = mPostAddress.getText().toString().trim();
        if (TextUtils.isEmpty(mNameStr)) {
            ToastUtil.longToast(this, "姓名不能为空");
        } else if (TextUtils.isEmpty(mPhotStr)) {
            ToastUtil.longToast(this, "手机号不能为空");
        } else if (!Tool.isTelphone(mPhotStr)) {
            ToastUtil.longToast(this, "请正确填写手机号");
        } else if (TextUtils.isEmpty(mPostAddressStr)) {
            ToastUtil.longToast(this, "邮寄地址不能为空");
        } else {
            final InfoShowDailog infoShowDailog = new InfoShowDailog(this, mNameStr, mPhotStr, mPostAddressStr, 1);
            infoShowDailog.show();
            infoShowDailog.setInfoDialogOnClickListener(new InfoShowDailog.InfoDialogOnClickListener() {
                @Override
                public void onclick() {
                    Tool.ShowSmallProgressDialog(LockAccessActivity.this, "正在获取记忆码...", true);
                    HttpRequestByPost("user/applyStorage", initParams(), HttpRequestID.APPLY_LOCK);
                }
            });
        }
    }

    /**
     * 获取网络请求参数
     *
     * @return 网络请求参数
     */
    private WebParameters initParams() {
        WebParameters params = new WebParameters();
        UserBean bean = UserDaoService.getLoginUser(EternalApp.getInstance());
        params.add("clienttoken", bean.getClientToken());
        params.add("serverauth", bean.getServerAuth());
        params.add("fullname", mNameStr);
        params.add("telephone", mPhotStr);
        params.add("address", mPostAddressStr);
        return params;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_head_left_btn:
                finish();
                break;
            case R.id.lock:
                gotoLock();
                break;
        }
    }

    @Override
    public void HttpResponse(final String jsonString, HttpRequestID reqid) {
        // The whole reply is handled on the UI thread because it builds dialogs and toasts.
        // `message` is read before `success` is checked, so the success path can still show it
        // after the second dialog is confirmed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                /*
                 * success 的含义：（是否成功获取到数据）正确返回为 1，错误返回为 0
                 */
                    final String message = jsonObject.getString("message");
                    // success must be numeric text; 0 means failure and any other number success.
                    // The progress dialog is closed on both the failure and success paths.
                    if (Integer.parseInt(jsonObject.getString("success")) == 0) {
                        Tool.closeSMallProgressDialog();
                        AppLog.d("xinxin", "获取分组类别错误");
                        ToastUtil.longToast(LockAccessActivity.this, jsonObject.getString("message"));
                    } else {
                        JSONObject metaObject = jsonObject.getJSONObject("meta");
                        String code = metaObject.getString("memoryCode");
                        Tool.closeSMallProgressDialog();

                        InfoShowDailog infoShowDailog = new InfoShowDailog(LockAccessActivity.this, code, 2);
                        infoShowDailog.show();
                        infoShowDailog.setInfoDialogOnClickListener(new InfoShowDailog.InfoDialogOnClickListener() {
                            @Override
                            public void onclick() {
                                // The lock state is stored on the login user before `Tool.logout`
                                // runs, so the saved record already carries state 1.
                                UserBean bean = UserDaoService.getLoginUser(EternalApp.getInstance());
                                bean.setLockState(1);
                                UserDaoService.updateLoginUser(LockAccessActivity.this, bean);
                                finish();
                                ToastUtil.longToast(LockAccessActivity.this, message);

                                Tool.logout(LockAccessActivity.this, 1);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


    }

    /**
     * Runs for any failed request, whatever the id: it closes the progress dialog and shows the
     * failure toast.
     */
    public void HttpResponseError(int errorid, final HttpRequestID requestid) {
        // 申请封存失败
        Tool.closeSMallProgressDialog();
        ToastUtil.longToast(this, "申请封存失败");

    }


}
