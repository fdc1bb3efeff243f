/*
 * Handles a tap on a notification action button. It reads the action type, the target item and the
 * campaign from the intent extras, and it tracks a "push.button.click" event when a campaign is
 * present. It then closes the system dialogs and starts the deep-link or URL intent when that
 * intent has a target.
 */
package com.ixlera.sdk.injector.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.message.model.ActionType;
import app.message.model.CampaignInfo;
import app.push.PushMessage;
import tracking.EventParams;
import tracking.Tracker;
import app.events.custom.CustomEvent;
import vendor.mobile.sdk.util.links.DeepLinks;

public class ActionButtonClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        String actionItem = intent.getStringExtra("actionButtonItem");
        String actionTitle = intent.getStringExtra("actionButtonTitle");

        CampaignInfo campaignInfo = null;
        ActionType actionType = null;

        if (bundle != null) {
            actionType = (ActionType) bundle.getSerializable("actionType");
            campaignInfo = (CampaignInfo) bundle.getSerializable("campaign");
        }

        // Stays an empty intent unless a DEEP_LINK or OPEN_URL action comes with an item; the
        // hasTarget check at the end decides whether anything is started.
        Intent actionIntent = new Intent();
        if (ActionType.DEEP_LINK == actionType && actionItem != null) {
            actionIntent = DeepLinks.createDeepLinkIntent(actionItem);
        } else if (ActionType.OPEN_URL == actionType && actionItem != null) {
            actionIntent = DeepLinks.createUrlIntent(actionItem);
        }

        // Tracking only happens when the extras carried a campaign; the button title may be null
        // if the extra was absent.
        if (campaignInfo != null) {
            EventParams.Builder parameters = new EventParams.Builder()
                    .putString("id", campaignInfo.getHashId())
                    .putInt("variantId", campaignInfo.getVariantId())
                    .putString("campaignType", campaignInfo.getType())
                    .putString("campaignTitle", campaignInfo.getTitle())
                    .putString("actionButtonTitle", actionTitle);

            Tracker.track(new CustomEvent("push.button.click", campaignInfo.getTitle(), parameters.build()));
        }

        // Closes the notification shade so the opened activity is not hidden behind it.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if (PushMessage.hasTarget(actionIntent)) context.startActivity(actionIntent);
    }
}
