package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

/**
 * Stand-in for the third-party push service (com.baidu.android.pushservice.PushService) that
 * LoginActivity starts. There is no push channel here. Started with no push intent (as the login
 * starts it), it answers as a push service does when it starts: a RECEIVE broadcast with method
 * "method_bind" whose response_params hold an appid (the package name), a user_id (the device's
 * ANDROID_ID) and a channel_id (a number derived from that ANDROID_ID), not fixed ids. Otherwise
 * it only passes on, as a broadcast to the app's receivers (receiver/PushMessageReceiver), a push
 * intent it is started with, with its action and extras unchanged; a notification push (one with
 * a notification_title) it shows as a notification whose click it passes on the same way. It
 * makes up no message of its own.
 */
public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("notification_title")) {
			// 通知类推送：显示通知，用户点开时把 CLICK 交给应用的接收器
			Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK")
					.putExtras(intent.getExtras()).setPackage(getPackageName());
			Notification notification = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(intent.getStringExtra("notification_title"))
					.setContentText(intent.getStringExtra("notification_content")).setAutoCancel(true)
					.setContentIntent(PendingIntent.getBroadcast(this, startId, click,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(startId, notification);
		}
		// 只转发带有推送action的intent
		else if (intent != null && intent.getAction() != null
				&& intent.getAction().startsWith("com.baidu.android.pushservice.action.")) {
			Intent push = new Intent(intent.getAction());
			if (intent.getExtras() != null) {
				push.putExtras(intent.getExtras());
			}
			push.setPackage(getPackageName());
			sendBroadcast(push);
		}
		// 启动即绑定：把本机的推送身份交给应用的接收器
		else {
			String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			String content = "{\"response_params\":{\"appid\":\"" + getPackageName() + "\",\"channel_id\":\""
					+ (device.hashCode() & 0x7fffffff) + "\",\"user_id\":\"" + device + "\"}}";
			sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_bind")
					.putExtra("content", content.getBytes()).setPackage(getPackageName()));
		}
		return START_NOT_STICKY;
	}
}
