/*
 * Turns a tapped notification's intent into a push.click or push.button.click CustomEvent titled
 * with the campaign's title. Both handlers read the serialized CampaignInfo stored under
 * "campaign". An intent without that extra tracks nothing, and one holding another Serializable
 * type makes the cast throw ClassCastException.
 */
package vendor.mobile.sdk.injector;

import android.content.Intent;

import app.events.custom.CustomEvent;
import app.message.model.CampaignInfo;
import tracking.Tracker;

/**
 * Tracks a notification tap and an action-button tap from Android 12 on, as the legacy receivers
 * do. The trampoline activities hand their intent here; the target of the tap is opened by the
 * first intent of their PendingIntent (PushMessage.createActivitiesIntent).
 */
public final class NotificationHandler {

    public static void handleOpened(Intent intent) {
        CampaignInfo campaign = (CampaignInfo) intent.getSerializableExtra("campaign");
        if (campaign != null) {
            Tracker.track(new CustomEvent("push.click", campaign.getTitle(), campaign.toCampaign()));
        }
    }

    public static void handleActionButton(Intent intent) {
        CampaignInfo campaign = (CampaignInfo) intent.getSerializableExtra("campaign");
        if (campaign != null) {
            // The button event's data is the campaign plus the tapped button's title taken from
            // the intent.
            Tracker.track(new CustomEvent("push.button.click", campaign.getTitle(),
                    campaign.toBuilder().putString("actionButtonTitle", intent.getStringExtra("actionButtonTitle")).build()));
        }
    }
}
