/*
 * Reacts to connectivity broadcasts. Network type 0 clears the static flag. Any other type clears
 * Tool.isNetErr, starts a sync and sets the flag, and types 1 and 2 also show a mobile-network
 * toast.
 */
package com.lorranix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorranix.util.AppLog;
import com.lorranix.util.SynchroUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

public class InternetReceiver extends BroadcastReceiver {

    /**
     * Static, so the value persists across receiver instances; it stays true until a disconnect is
     * seen.
     */
    public static boolean flag = true;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Tool.getNetWorkType(context) == 0) {// 网络断开的时候
            flag = false;
        } else if (Tool.getNetWorkType(context) == 1
                || Tool.getNetWorkType(context) == 2) {// 连接2G和3G网络的时候
            Tool.isNetErr = false;// 联网开始同步
            SynchroUtil.startSynchro(context);
            flag = true;
            ToastUtil.shortToast(context, "已连接2G/3G网络！");

        } else {// 网络连接WiFi的时候
            Tool.isNetErr = false;// 联网开始同步
            SynchroUtil.startSynchro(context);
            flag = true;
        }
        AppLog.d("dingdong", "flag======" + flag);
    }
}
