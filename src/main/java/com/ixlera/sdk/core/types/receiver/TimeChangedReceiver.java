package com.ixlera.sdk.core.types.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.security.ServerTime;

public class TimeChangedReceiver extends BroadcastReceiver {
    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        // Every broadcast delivered here marks the device clock as changed, whatever the intent's
        // action, so event times are no longer shifted to server time.
        ServerTime.setDeviceClockChanged(true);
    }

}
