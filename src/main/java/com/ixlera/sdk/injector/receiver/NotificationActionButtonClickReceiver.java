/*
 * Activity that hands its launching intent, or a new intent delivered to an existing instance, to
 * NotificationHandler.handleActionButton and then finishes at once.
 */
package com.ixlera.sdk.injector.receiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import vendor.mobile.sdk.injector.NotificationHandler;

public class NotificationActionButtonClickReceiver extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationHandler.handleActionButton(this.getIntent());

        this.finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // This repeats the onCreate path for an instance that is already running.
        NotificationHandler.handleActionButton(intent);

        this.finish();
    }
}
