package com.lorranix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceive extends BroadcastReceiver {

    private static final String TAG = "BootReceive";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
