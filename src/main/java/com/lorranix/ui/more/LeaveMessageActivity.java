/*
 * Shows a transparent-background window where the logged-in user enters a nickname and a message
 * and sends them to "more/leaveMessage". Pressing send runs `checkEmpty`, which also stores the
 * trimmed values in fields that `saveMessage2Server` later reads, so validation must run before
 * the request. The reply arrives in `HttpResponse` tagged `LEAVE_MESSAGE`; on success the window
 * shows the server's message and closes, and on failure it shows the message and stays open.
 */
package com.lorranix.ui.more;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveMessageActivity extends BaseActivity {
    private ImageView close_message_window;
    private static final String PLATFORM = "android";

    private EditText et_nick_name;
    private EditText et_content;
    private Button bt_leave_words;
    private String nickName;
    private String content;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.leave_words);
        context = this;
        initViews();
        initEvents();
    }

    private void initViews() {
        close_message_window = (ImageView) findViewById(R.id.close_message_window);
        et_nick_name = (EditText) findViewById(R.id.et_nick_name);
        et_content = (EditText) findViewById(R.id.et_content);
        bt_leave_words = (Button) findViewById(R.id.bt_leave_words);
        bt_leave_words.setOnClickListener(this);
    }

    private void initEvents() {
        close_message_window.setOnClickListener(this);
    }

    /**
     * 验证昵称与内容
     */
    public boolean checkEmpty() {
        nickName = et_nick_name.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.shortToast(context, "昵称不能为空");
        } else {
            content = et_content.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.shortToast(context, "留言内容不能为空");
            } else {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // The two ids are checked independently, so a click on the close icon never triggers
        // validation.
        if (v.getId() == R.id.close_message_window) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        if (v.getId() == R.id.bt_leave_words) {
            if (checkEmpty()) {
                saveMessage2Server();
            }
        }
    }

    /**
     * Sends the user id from the stored login user together with the fields saved by `checkEmpty`;
     * the OS and app version are sent as empty strings.
     */
    public void saveMessage2Server() {
        WebParameters parameters = new WebParameters();
        parameters.add("platform", PLATFORM);
        parameters.add("userid", UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
        parameters.add("nickname", nickName);
        parameters.add("content", content);
        parameters.add("osversion", "");
        parameters.add("appversion", "");
        HttpRequestByPost("more/leaveMessage", parameters, HttpRequestID.LEAVE_MESSAGE);
    }

    @Override
    public void HttpResponse(String jsonString, HttpRequestID reqid) {
        // Empty replies and replies for other request ids are ignored.
        if (!"".equals(jsonString)) {
            if (HttpRequestID.LEAVE_MESSAGE == reqid) { // 留言
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // A `success` of "1" shows the server message and closes the window on the UI
                    // thread. "0" only shows the message, so the user can edit and resend. Any
                    // other value does nothing, and a missing key throws `JSONException`, which is
                    // caught below.
                    if (jsonObject != null && "1".equals(jsonObject.getString("success"))) { // 获取message的内容：
                        final String message = jsonObject.getString("message");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtil.shortToast(context, message);
                                finish();
                            }
                        });
                    } else if (jsonObject != null && "0".equals(jsonObject.getString("success"))) { // 获取message的内容：
                        final String message = jsonObject.getString("message");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtil.shortToast(context, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void HttpResponseError(int errorid, HttpRequestID requestId) {

    }

    public static void main(String[] args) {

    }

}
