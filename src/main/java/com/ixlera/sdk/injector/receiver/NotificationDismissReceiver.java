/*
 * Tracks a "push.dismiss" event when a notification is dismissed and a campaign is present in the
 * intent extras. Any failure while reading the extras or tracking is caught and printed, so the
 * receiver never throws.
 */
package com.ixlera.sdk.injector.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.message.model.CampaignInfo;
import tracking.Tracker;
import app.events.custom.CustomEvent;

public class NotificationDismissReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();

            CampaignInfo campaignInfo = null;

            // With no extras or no campaign, nothing is tracked.
            if (bundle != null) {
                campaignInfo = (CampaignInfo) bundle.getSerializable("campaign");
            }

            if (campaignInfo != null) {
                Tracker.track(new CustomEvent("push.dismiss", campaignInfo.getTitle(), campaignInfo.toCampaign()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
