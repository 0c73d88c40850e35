/*
 * Handles three broadcasts from the Baidu push service. Any message broadcast, whatever its
 * content, opens DoubleLogin when the stored preferences say login is not needed. A receive
 * broadcast carries the push channel id and user id, and these are uploaded to the server through
 * UpdateDataManager when a network is available. A notification-click broadcast opens
 * SudokuActivity and passes along the notification's title and content.
 */
package com.lorranix.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorranix.data.DataManager;
import com.lorranix.data.UpdateDataManager;
import com.lorranix.db.bean.PushInfoBean;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.SudokuActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

    public static final String TAG = PushMessageReceiver.class.getSimpleName();
    private SharePreferenceUtil util;
    AlertDialog.Builder builder;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.MESSAGE")) {
            String message = intent.getExtras().getString("message_string");
            Log.i(TAG, "onMessage: " + message);
            JSONObject contentJson = null;
            // A parse failure is swallowed and does not change what follows: the login check below
            // runs either way.
            try {
                contentJson = new JSONObject(message);

                contentJson.getString("title");
                contentJson.getString("description");
            } catch (JSONException e) {

            }

            util = new SharePreferenceUtil(
                    context, "enternal_user_infos");
            AppLog.d("dingding", "contentJson" + contentJson);
            // When the stored flag says login is not needed, DoubleLogin is started;
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
            // non-activity context.
            if (!util.getIsNeedLogin()) {
                Intent doubleLoginIntent = new Intent(context, DoubleLogin.class);
                doubleLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(doubleLoginIntent);
            } else {
                //退出以后的处理
                AppLog.d("dingding", "退出登陆了！");
            }

        } else if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.RECEIVE")) {

            intent.getStringExtra("method");
            intent.getIntExtra("error_msg", 0);
            // A missing payload leaves content empty, so the JSONObject constructor throws and the
            // swallowed JSONException skips the upload.
            String content = "";
            if (intent.getByteArrayExtra("content") != null) {
                content = new String(
                        intent.getByteArrayExtra("content"));
            }
            try {
                JSONObject jsonContent = new JSONObject(content);
                JSONObject params = jsonContent.getJSONObject("response_params");
                params.getString("appid");
                // channel_id and user_id must both exist under response_params; getString throws
                // otherwise, which also skips the upload.
                String channelid = params.getString("channel_id");
                String userid = params.getString("user_id");
                Log.d("dingding", "channelid== " + channelid + "   userid=="
                        + userid);
                PushInfoBean push = new PushInfoBean();
                push.setChannelid(channelid);
                push.setUserid(userid);

                // The ids are uploaded only when online; offline, they are neither saved nor
                // retried here.
                if (Tool.isHaveInternet(context)) {

                    UpdateDataManager updateDataManager = new UpdateDataManager();
                    updateDataManager.updateData(context, push,
                            HttpRequestID.SAVE_ANDROID_PUSH_INFO,
                            new DataManager.IUpdateDataCallBack() {

                                // Both callbacks only log, so a failed upload has no further
                                // effect.
                                @Override
                                public void onUpdateDataSuccessCallBack(
                                        String message, HttpRequestID requestID) {
                                    AppLog.d("dingding", "推送返回成功");
                                }

                                @Override
                                public void onUpdateDataErrorCallBack(int code,
                                                                      HttpRequestID requestID) {
                                    AppLog.d("dingding", "推送返回失败");
                                }
                            });
                }

            } catch (JSONException e) {

            }
        } else if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.notification.CLICK")) {
            // 处理点击通知
            Log.d(TAG, "intent=" + intent.toUri(0));
            AppLog.d("dingding", "ACTION_RECEIVER_NOTIFICATION_CLICK");
            Log.d(TAG,
                    "EXTRA_EXTRA = "
                            + intent.getStringExtra("extra_extra_custom_content"));

            // NEW_TASK is needed for the same reason as above; the title and content are copied
            // under the same extra keys they arrived with.
            Intent sudokuIntent = new Intent();
            sudokuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sudokuIntent.setClass(context, SudokuActivity.class);
            String title = intent.getStringExtra("notification_title");
            sudokuIntent.putExtra("notification_title", title);
            String content = intent.getStringExtra("notification_content");
            sudokuIntent.putExtra("notification_content", content);
            context.startActivity(sudokuIntent);
        }
    }
}
