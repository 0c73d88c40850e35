package com.baidu.android.pushservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the third-party push service (com.baidu.android.pushservice.PushService) that
 * LoginActivity starts. There is no push channel here: the service only passes on, as a broadcast
 * to the app's receivers (receiver/PushMessageReceiver), a push intent it is started with, with
 * its action and extras unchanged. It makes up no message of its own.
 */
public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 只转发带有推送action的intent
		if (intent != null && intent.getAction() != null
				&& intent.getAction().startsWith("com.baidu.android.pushservice.action.")) {
			Intent push = new Intent(intent.getAction());
			if (intent.getExtras() != null) {
				push.putExtras(intent.getExtras());
			}
			push.setPackage(getPackageName());
			sendBroadcast(push);
		}
		return START_NOT_STICKY;
	}
}
