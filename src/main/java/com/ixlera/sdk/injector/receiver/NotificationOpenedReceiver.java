/*
 * Activity that passes its launching intent, or a new intent to an existing instance, to
 * NotificationHandler.handleOpened and then finishes.
 */
package com.ixlera.sdk.injector.receiver;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import vendor.mobile.sdk.injector.NotificationHandler;

public class NotificationOpenedReceiver extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Errors from the handler are caught so that finish always runs and the activity never
        // stays on screen.
        try {
            NotificationHandler.handleOpened(this.getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            NotificationHandler.handleOpened(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
