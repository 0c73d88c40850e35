/*
 * Handles two broadcasts: an alarm that posts a birthday or death-anniversary reminder and then
 * schedules the next alarm, and an upload notice that shows its message as a toast. The alarm path
 * reads month, day, name, relation, kid and interval from the extras. A negative kid selects the
 * anniversary text. The kid value is also the notification id, so a later reminder with the same
 * kid replaces the earlier one.
 */
package com.lorranix.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.lorranix.R;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar calendar = Calendar.getInstance();
        long current = calendar.getTimeInMillis();
        int month = intent.getExtras().getInt("month");
        int day = intent.getExtras().getInt("day");
        // getExtras() returns null when the intent carries no extras, so every read here needs the
        // extras bundle to be present.
        String date = Tool.calculateDate("yyyy-MM-dd",month,day);
        String name = intent.getExtras().getString("name");
        String relation = intent.getExtras().getString("relation");
        int kid = intent.getExtras().getInt("kid");
        long lastinterval = intent.getExtras().getLong("interval");
        // An alarm whose scheduled time ("interval") is more than 59 seconds in the past is
        // dropped without notifying or rescheduling; for example, interval 100000 with current
        // 160000 gives 100000 > 101000, which is false.
        if("ALARM_CLOCK".equals(intent.getAction()) && lastinterval > current-59000){// 忽略触发时间已过去一分钟以上的闹钟
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            if (kid < 0) {
                if (null!=relation && !relation.trim().isEmpty()) {
                    builder.setContentText(date+"是"+name+"("+relation+")"+" 的忌日");
                }else {
                    builder.setContentText(date+"是"+name+" 的忌日");
                }
            } else {
                if (null!=relation && !relation.trim().isEmpty()) {
                    builder.setContentText(date+"是"+name+"("+relation+")"+" 的生日");
                }else {
                    builder.setContentText(date+"是"+name+" 的生日");
                }
            }

            builder.setContentTitle("永恒记忆");
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            builder.setTicker("温馨提示");

            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Every reminder uses request code 0 with FLAG_UPDATE_CURRENT, so all of them share
            // one PendingIntent that opens the app's launcher activity.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentIntent);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(kid, notification);
            // The next alarm for this person is scheduled only when a notification was actually
            // shown.
            Tool.setAlarm(context,AlarmReceiver.class,kid,name,relation,month,day);
        }
        if ("com.lorranix.receiver.UPLOAD_NOTICE".equals(intent.getAction())) {
            String message = intent.getExtras().getString("message");
            ToastUtil.shortToast(context, message);
        }
    }
}
