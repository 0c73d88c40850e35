/*
 * After boot, looks up the logged-in user and registers that user's stored reminder alarms again
 * through AlarmsService; if no user is logged in, nothing is scheduled.
 */
package com.lorranix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.AlarmsService;
import com.lorranix.db.dao.service.UserDaoService;

public class BootReceive extends BroadcastReceiver {

    private static final String TAG = "BootReceive";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 开机后闹钟都没了，按存下的提醒重设
        UserBean user = UserDaoService.getLoginUser(context);
        if (user != null) {
            AlarmsService.setAlarms(context, user.getUserId());
        }
    }
}
