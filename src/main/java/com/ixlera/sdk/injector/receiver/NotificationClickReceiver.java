/*
 * Handles a tap on a notification body. It picks a target intent from the action type: a deep
 * link, a URL, or the app's own launch activity. It copies the non-reserved push data onto that
 * intent, tracks a "push.click" event for the campaign, and starts the intent only if it has a
 * target.
 */
package com.ixlera.sdk.injector.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.message.Issuer;
import app.message.model.ActionType;
import app.message.model.CampaignInfo;
import app.push.PushMessage;
import tracking.Tracker;
import app.events.custom.CustomEvent;
import vendor.mobile.sdk.util.links.DeepLinks;

import java.util.HashMap;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        ActionType actionType = null;
        String actionItem = intent.getStringExtra("actionItem");
        CampaignInfo campaignInfo = null;

        if (bundle != null) {
            actionType = (ActionType) bundle.getSerializable("actionType");
            campaignInfo = (CampaignInfo) bundle.getSerializable("campaign");
        }

        //noinspection unchecked
        HashMap<String, String> data = (HashMap<String, String>) intent.getSerializableExtra("data");

        // Stays empty when the action type is unknown or the item is missing, so in that case
        // nothing is started unless the data extras give it a target.
        Intent actionIntent = new Intent();
        if (ActionType.DEEP_LINK == actionType && actionItem != null) {
            actionIntent = DeepLinks.createDeepLinkIntent(actionItem);
        } else if (ActionType.OPEN_URL == actionType && actionItem != null) {
            actionIntent = DeepLinks.createUrlIntent(actionItem);
        } else if (ActionType.OPEN_IN_APP == actionType) {
            // getLaunchIntentForPackage can return null when the app has no launcher activity,
            // hence the empty-intent fallback.
            actionIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (actionIntent == null) actionIntent = new Intent();
            actionIntent.setPackage(null);
            // NEW_TASK is required because the activity is started from a receiver context rather
            // than an activity; RESET_TASK_IF_NEEDED brings an existing app task forward.
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        if (data != null) {
            // The extras go onto whichever intent was chosen above, including the empty fallback.
            for (String key : data.keySet()) {
                // Reserved keys are not passed on, except the issuer key
                if (!Issuer.ISSUER.getValue().equals(key) && Issuer.isReserved(key)) {
                    continue;
                }

                actionIntent.putExtra(key, data.get(key));

            }
        }

        if (campaignInfo != null) {
            // Tracking failures are caught so that the activity is still started afterwards.
            try {
                Tracker.track(new CustomEvent("push.click", campaignInfo.getTitle(), campaignInfo.toCampaign()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (PushMessage.hasTarget(actionIntent)) context.startActivity(actionIntent);
    }
}
