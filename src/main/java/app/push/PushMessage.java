/*
 * Turns a push payload into a posted Android notification. handleRemoteMessage decrypts the string
 * when encryption is enabled, parses it with Gson into this class, and hands the notification,
 * buttons and campaign to sendNotification. That method fills a NotificationCompat builder with
 * title, image or text, priority, sound, tap intent, buttons and dismiss intent, then calls
 * showNotification, which registers two channels and posts under a random id. Tap and button
 * PendingIntents depend on the API level: from API 31 they start an activity stack of target plus
 * tracking activity, and below that they broadcast to a receiver. If posting throws
 * IllegalArgumentException, the failure is tracked and the notification is rebuilt without the
 * image.
 */
package app.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import androidx.core.content.res.ResourcesCompat;

import app.sdk.AppSdk;
import vendor.mobile.sdk.util.links.DeepLinks;
import app.sdk.core.common.image.ImageLoader;
import app.sdk.utils.ResourceHelper;

import app.events.custom.CustomEvent;
import app.message.Issuer;
import app.message.model.Action;
import app.message.model.ActionType;
import app.message.model.CampaignInfo;
import app.push.button.Priority;
import app.push.button.PushButton;
import app.security.EncryptionProvider;

import com.ixlera.sdk.injector.receiver.ActionButtonClickReceiver;
import com.ixlera.sdk.injector.receiver.NotificationActionButtonClickReceiver;
import com.ixlera.sdk.injector.receiver.NotificationClickReceiver;
import com.ixlera.sdk.injector.receiver.NotificationDismissReceiver;
import com.ixlera.sdk.injector.receiver.NotificationOpenedReceiver;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import tracking.EventParams;
import tracking.Tracker;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson target for the payload; notification, buttons and campaign stay null when their keys are
 * absent, and handleRemoteMessage drops a message whose notification is null.
 */
public class PushMessage {

    @SerializedName("notification")
    public PushNotification notification;

    @SerializedName("buttons")
    public List<PushButton> buttons;

    @SerializedName("campaign")
    public CampaignInfo campaign;

    // Targets of the activity-based PendingIntents used from API 31 on
    public static final Class<?> openedReceiverClass = NotificationOpenedReceiver.class;
    public static final Class<?> actionButtonClickReceiverClass = NotificationActionButtonClickReceiver.class;

    public final List<PushButton> getButtons() {
        return buttons;
    }

    public final CampaignInfo getCampaign() {
        return campaign;
    }

    public final PushNotification getNotification() {
        return notification;
    }

    /**
     * Broadcasts to the dismiss receiver with the campaign attached. The request code is the
     * campaign's variant id, so pushes of one variant share a PendingIntent slot. Callers pass
     * this only a non-null campaign, as getVariantId is read unguarded.
     */
    public static PendingIntent createDismissIntent(Context context, CampaignInfo campaign) {
        Intent intent = new Intent(context, NotificationDismissReceiver.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("campaign", campaign);
        intent.putExtras(bundle);

        int flags = 0;

        // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flags at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getBroadcast(context.getApplicationContext(), campaign.getVariantId(),
                intent, flags);
    }

    /**
     * From API 31 a notification tap may not start an activity from a broadcast receiver, so the
     * target is launched directly through createActivitiesIntent; older versions broadcast to a
     * receiver through createLegacyClickIntent.
     */
    public static PendingIntent createClickIntent(Action action, Context context, Map<String, String> data, CampaignInfo campaign) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return createActivitiesIntent(action, context, data, campaign);
        }
        return createLegacyClickIntent(action, context, data, campaign);
    }

    /**
     * Same API 31 split as createClickIntent, applied to a single action button.
     */
    public static PendingIntent createButtonClickIntent(PushButton button, Context context, Map<String, String> data, CampaignInfo campaign) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return createButtonActivitiesIntent(button, context, data, campaign);
        }
        return createLegacyButtonIntent(button, context, data, campaign);
    }

    /**
     * Below API 31, broadcasts a button tap carrying the campaign, the action type and item
     * (repeated under actionButtonItem), the button text, and the data. data must be non-null,
     * since it is both copied and iterated.
     */
    public static PendingIntent createLegacyButtonIntent(PushButton button, Context context, Map<String, String> data, CampaignInfo campaign) {
        ActionType actionType = button.getAction().getActionType();
        String actionItem = button.getAction().getItem();

        Intent intent = new Intent(context, ActionButtonClickReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("campaign", campaign);
        intent.putExtras(bundle);
        intent.putExtra("actionType", actionType);
        intent.putExtra("actionItem", actionItem);
        intent.putExtra("actionButtonItem", actionItem);
        intent.putExtra("actionButtonTitle", button.getText());
        // The full copy under "data" keeps every key, including the reserved ones that the loop
        // below leaves out of the top-level extras.
        intent.putExtra("data", new HashMap<>(data));

        // Pass on the issuer key and every key that is not reserved
        for (String key : data.keySet()) {
            if (Issuer.ISSUER.getValue().equals(key) || !Issuer.isReserved(key)) {
                intent.putExtra(key, data.get(key));
            }
        }

        // Intents that differ only in extras compare equal, so a fresh random request code gives
        // each button its own PendingIntent instead of all buttons of a push sharing one slot and
        // the last extras.
        return PendingIntent.getBroadcast(context, nextRequestCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Below API 31, broadcasts a tap on the notification body with the campaign, action type, item
     * and a copy of data. The request code is the variant id, or 0 without a campaign.
     * FLAG_UPDATE_CURRENT therefore writes this push's extras into any existing PendingIntent with
     * that code.
     */
    public static PendingIntent createLegacyClickIntent(Action action, Context context, Map<String, String> data, CampaignInfo campaign) {
        ActionType actionType = action.getActionType();
        String actionItem = action.getItem();

        Intent intent = new Intent(context, NotificationClickReceiver.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("campaign", campaign);
        intent.putExtras(bundle);
        intent.putExtra("actionType", actionType);
        intent.putExtra("actionItem", actionItem);
        intent.putExtra("data", new HashMap<>(data));

        int variantId = campaign != null ? campaign.getVariantId() : 0;
        return PendingIntent.getBroadcast(context, variantId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the Intent a tap should start. A deep link or URL intent from DeepLinks is used when
     * an item is present, the app's launch activity for OPEN_IN_APP, and otherwise a bare Intent
     * that hasTarget rejects. Filtered data keys become extras; unlike the other builders, this
     * one accepts null data.
     */
    public static Intent createOpenIntent(ActionType actionType, String actionItem, Map<String, String> data) {
        Intent intent = new Intent();
        if (ActionType.DEEP_LINK == actionType && actionItem != null) {
            intent = DeepLinks.createDeepLinkIntent(actionItem);
        } else if (ActionType.OPEN_URL == actionType && actionItem != null) {
            intent = DeepLinks.createUrlIntent(actionItem);
        } else if (ActionType.OPEN_IN_APP == actionType) {
            // OPEN_IN_APP ignores actionItem and takes the package from the SDK's stored context,
            // as this method has no context parameter.
            Context ctx = AppSdk.getContext();
            intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            // getLaunchIntentForPackage returns null when the package has no launch activity; the
            // bare Intent then has neither component nor action, so hasTarget is false.
            if (intent == null) intent = new Intent();
            intent.setPackage(null);
            // NEW_TASK with RESET_TASK_IF_NEEDED is the pair a launcher uses, so an existing app
            // task is brought forward rather than a second one stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        if (data != null) {
            for (String key : data.keySet()) {
                if (Issuer.ISSUER.getValue().equals(key) || !Issuer.isReserved(key)) {
                    intent.putExtra(key, data.get(key));
                }
            }
        }
        return intent;
    }

    /**
     * getActivities builds a back stack in array order, so the opened-receiver activity sits on
     * top, with the redirect target beneath it. data must be non-null, because it is copied first.
     */
    public static PendingIntent createActivitiesIntent(Action action, Context context, Map<String, String> data, CampaignInfo campaign) {
        ActionType actionType = action.getActionType();
        String actionItem = action.getItem();
        HashMap<String, String> map = new HashMap<>(data);

        Intent intent = new Intent(context, openedReceiverClass);

        Bundle bundle = new Bundle();
        bundle.putSerializable("campaign", campaign);
        intent.putExtras(bundle);

        Intent redirectIntent = createOpenIntent(actionType, actionItem, map);
        // Example: OPEN_URL with a null item yields a bare Intent, hasTarget is false, and the
        // array holds only the receiver intent, so the tap is tracked but opens nothing else.
        Intent[] intents = hasTarget(redirectIntent) ? new Intent[] {redirectIntent, intent} : new Intent[] {intent};

        int variantId = campaign != null ? campaign.getVariantId() : 0;
        // From API 31 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE. As in the
        // legacy path, a later push with the same variant id updates this PendingIntent.
        return PendingIntent.getActivities(context, variantId, intents, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Button counterpart of createActivitiesIntent. The button text rides in the receiver's
     * bundle, and the target comes from createActionIntent, which has no OPEN_IN_APP case, so such
     * a button starts only the receiver activity.
     */
    public static PendingIntent createButtonActivitiesIntent(PushButton button, Context context, Map<String, String> data, CampaignInfo campaign) {
        ActionType actionType = button.getAction().getActionType();
        String actionItem = button.getAction().getItem();
        HashMap<String, String> map = new HashMap<>(data);

        Intent intent = new Intent(context, actionButtonClickReceiverClass);
        Bundle bundle = new Bundle();
        bundle.putSerializable("campaign", campaign);
        bundle.putString("actionButtonTitle", button.getText());
        intent.putExtras(bundle);

        Intent redirectIntent = createActionIntent(actionType, actionItem, map);
        Intent[] intents = hasTarget(redirectIntent) ? new Intent[] {redirectIntent, intent} : new Intent[] {intent};

        // All buttons share the component and campaign, so a random request code keeps their
        // PendingIntents from colliding.
        return PendingIntent.getActivities(context, nextRequestCode(), intents, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A bare Intent, left when an action has no target, cannot be started: a tap then only tracks.
     */
    public static boolean hasTarget(Intent intent) {
        return intent.getAction() != null || intent.getComponent() != null;
    }

    /**
     * A new SecureRandom per call gives a value in [0, Integer.MAX_VALUE). It serves both as a
     * PendingIntent request code and as the notification id.
     */
    public static int nextRequestCode() {
        return new SecureRandom().nextInt(Integer.MAX_VALUE);
    }

    /**
     * Like createOpenIntent, but only DEEP_LINK and OPEN_URL with a non-null item give a target,
     * and data must be non-null.
     */
    public static Intent createActionIntent(ActionType actionType, String actionItem, Map<String, String> data) {
        Intent redirectIntent = new Intent();
        if (ActionType.DEEP_LINK == actionType && actionItem != null) {
            redirectIntent = DeepLinks.createDeepLinkIntent(actionItem);
        } else if (ActionType.OPEN_URL == actionType && actionItem != null) {
            redirectIntent = DeepLinks.createUrlIntent(actionItem);
        }
        for (String key : data.keySet()) {
            if (Issuer.ISSUER.getValue().equals(key) || !Issuer.isReserved(key)) {
                redirectIntent.putExtra(key, data.get(key));
            }
        }
        return redirectIntent;
    }

    /**
     * Addresses a resource by its numeric id under the android.resource scheme, with the package
     * name as authority and the id as path.
     */
    public static Uri resourceUri(int resourceId, Context context) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.getPackageName() + "/" + resourceId);
    }

    /**
     * Attaches the tap intent from createClickIntent; if it is null, the builder keeps no content
     * intent.
     */
    public static void addContentIntent(NotificationCompat.Builder builder,
                                        Action action, Context context, Map<String, String> data,
                                        CampaignInfo campaign) {
        PendingIntent contentIntent = createClickIntent(action, context, data, campaign);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
    }

    /**
     * NORMAL and UNKNOWN map to 0 (PRIORITY_DEFAULT) and HIGH maps to 1 (PRIORITY_HIGH). From API
     * 26 the channel chosen in showNotification decides importance instead.
     */
    public static void setPriority(NotificationCompat.Builder builder, Priority priority) {
        builder.setPriority(priority.getPriority());
    }

    /**
     * The value "default" selects the system notification sound. Any other value is looked up as a
     * raw resource name in the app package and turned into a resource URI. Any exception is
     * printed, and the builder is left without a sound.
     */
    public static void setSound(NotificationCompat.Builder builder, String sound, Context context) {
        try {
            if (sound.equals("default")) {
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (uri != null) {
                    builder.setSound(uri);
                }
            } else {
                int soundId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
                Uri soundUri = resourceUri(soundId, context);
                builder.setSound(soundUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the image and shows it as both the large icon and the expanded big picture. The 1x1
     * blank bitmap replaces the large icon in the expanded view, so the picture does not appear
     * twice.
     */
    public static void setImage(NotificationCompat.Builder builder, String imageUrl, String body, Context context) {
        try {
            Bitmap picture = ImageLoader.loadBitmap(context, imageUrl);
            Bitmap blankIcon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

            NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle()
                    .bigPicture(picture)
                    .bigLargeIcon(blankIcon);

            if (body != null) {
                pictureStyle.setSummaryText(body);
                builder.setContentText(body);
            }

            builder.setLargeIcon(picture)
                    .setStyle(pictureStyle);

        } catch (Resources.NotFoundException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
            trackImageTimeout(e);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
            builder.setContentText(body);
        }
    }

    /**
     * Buttons missing text or action are skipped. Every other button becomes a notification action
     * with no icon (0) and its own PendingIntent, in list order.
     */
    public static void addButtons(NotificationCompat.Builder builder,
                                  List<PushButton> pushButtons, Context context, Map<String, String> data, CampaignInfo campaign) {
        for (PushButton button : pushButtons) {
            if (button.getText() == null || button.getAction() == null) {
                continue;
            }

            PendingIntent pendingIntent = createButtonClickIntent(button, context, data, campaign);
            if (pendingIntent != null) {
                builder.addAction(0, button.getText(), pendingIntent);
            }
        }
    }

    /**
     * From API 26 both channels are registered on every call; creating an existing channel again
     * leaves its importance as it is. The builder is then pointed at one of them. Below API 26 the
     * constructor's channel id stays, and setPriority governs instead.
     */
    public static void showNotification(CampaignInfo campaign, NotificationCompat.Builder builder, Context context, Priority priority, String channelId, String channelName, String highChannelId, String highChannelName) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> notificationChannels = new ArrayList<>();
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationChannel highImportanceChannel = new NotificationChannel(highChannelId, highChannelName, NotificationManager.IMPORTANCE_HIGH);

            notificationChannels.add(channel);
            notificationChannels.add(highImportanceChannel);

            if (notificationManager != null) {
                notificationManager.createNotificationChannels(notificationChannels);
            }

            // Of the three constants, only HIGH passes this test and goes to the high-importance
            // channel.
            if (priority != Priority.NORMAL && priority != Priority.UNKNOWN) {
                builder.setChannelId(highChannelId);
            } else {
                builder.setChannelId(channelId);
            }
        }

        // The view is tracked after posting, so a post that throws and falls back counts once. The
        // random id makes every post a new notification rather than replacing an earlier one.
        if (notificationManager != null) {
            notificationManager.notify(nextRequestCode(), builder.build());
            trackView(campaign, "push.view");
        }
    }

    /**
     * Rebuilds the notification the way sendNotification does, but without the image, reusing the
     * icon and color already resolved. This is the retry after posting threw, and it has no catch
     * of its own, so a second failure reaches the caller.
     */
    public static void buildFallbackNotification(CampaignInfo campaign,
                                                 PushNotification pushNotification,
                                                 List<PushButton> pushButtons,
                                                 Map<String, String> data,
                                                 Context context,
                                                 int smallIcon,
                                                 int color,
                                                 String channelId, String channelName, String highChannelId, String highChannelName) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(smallIcon)
                .setColor(color);

        if (pushNotification.hasTitle()) {
            builder.setContentTitle(pushNotification.getTitle());
        }

        if (pushNotification.hasBody()) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushNotification.getBody()));
            builder.setContentText(pushNotification.getBody());
        }

        if (pushNotification.hasValidPriority()) {
            setPriority(builder, pushNotification.getPriorityLevel());
        }

        if (pushNotification.hasSound()) {
            setSound(builder, pushNotification.getSound(), context);
        }

        if (pushNotification.hasAction()) {
            addContentIntent(builder, pushNotification.getAction(), context, data, campaign);
        }

        if (pushButtons != null && !pushButtons.isEmpty()) {
            addButtons(builder, pushButtons, context, data, campaign);
        }

        // Dismissal is reported only for pushes with a campaign, because createDismissIntent reads
        // the campaign's variant id.
        if (campaign != null) {
            builder.setDeleteIntent(createDismissIntent(AppSdk.getContext(), campaign));
        }

        // Auto-cancel removes the notification from the shade once its content intent fires.
        builder.setAutoCancel(true);
        showNotification(campaign, builder, context, pushNotification.getPriorityLevel(), channelId, channelName, highChannelId, highChannelName);
    }


    /**
     * Main build path. The small icon and its tint come from ResourceHelper, resolved through the
     * SDK context. An icon URL routes the body through setImage, which sets the text itself;
     * otherwise the body goes into big-text style. Each optional step runs only when its has-check
     * passes.
     */
    public static void sendNotification(CampaignInfo campaign,
                                        PushNotification pushNotification,
                                        List<PushButton> pushButtons,
                                        Map<String, String> data,
                                        Context context, String channelId, String channelName, String highChannelId, String highChannelName) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        int smallIcon = ResourceHelper.getSmallIcon();
        int color = ResourcesCompat.getColor(AppSdk.getContext().getResources(), ResourceHelper.getSmallIconColor(), null);
        builder.setSmallIcon(smallIcon)
                .setColor(color);

        if (pushNotification.hasTitle()) {
            builder.setContentTitle(pushNotification.getTitle());
        }

        if (pushNotification.hasIcon()) {
            setImage(builder, pushNotification.getIcon(), pushNotification.getBody(), context);
        } else if (pushNotification.hasBody()) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushNotification.getBody()));
            builder.setContentText(pushNotification.getBody());
        }

        if (pushNotification.hasValidPriority()) {
            setPriority(builder, pushNotification.getPriorityLevel());
        }

        if (pushNotification.hasSound()) {
            setSound(builder, pushNotification.getSound(), context);
        }

        if (pushNotification.hasAction()) {
            addContentIntent(builder, pushNotification.getAction(), context, data, campaign);
        }

        if (pushButtons != null && !pushButtons.isEmpty()) {
            addButtons(builder, pushButtons, context, data, campaign);
        }

        if (campaign != null) {
            builder.setDeleteIntent(createDismissIntent(AppSdk.getContext(), campaign));
        }

        builder.setAutoCancel(true);

        // An IllegalArgumentException while posting is tracked as client.pushException and
        // triggers exactly one rebuild via buildFallbackNotification.
        try {
            showNotification(campaign, builder, context, pushNotification.getPriorityLevel(), channelId, channelName, highChannelId, highChannelName);
        } catch (IllegalArgumentException ex) {
            trackPushException(ex.toString(), campaign);
            buildFallbackNotification(campaign, pushNotification, pushButtons, data, context, smallIcon, color, channelId, channelName, highChannelId, highChannelName);
        }
    }

    /**
     * Tracks the event with the campaign title as label; without a campaign or a title, nothing is
     * recorded.
     */
    public static void trackView(CampaignInfo campaign, String eventName) {
        if (campaign != null && campaign.getTitle() != null) {
            Tracker.track(new CustomEvent(eventName, campaign.getTitle(), campaign.toCampaign()));
        }
    }

    /**
     * Every image failure caught in setImage lands here, so the event name covers more than
     * timeouts; the exception text is its only parameter.
     */
    public static void trackImageTimeout(Exception exception) {
        EventParams eventParams = new EventParams.Builder()
                .putString("exception", exception.toString())
                .build();

        Tracker.track(new CustomEvent("push.imageTimeout", "push.imageTimeout", eventParams));
    }

    /**
     * The campaign is optional; without one, the event carries null instead of campaign data.
     */
    public static void trackPushException(String exception, CampaignInfo campaign) {
        Tracker.track(new CustomEvent("client.pushException", exception, (campaign != null) ? campaign.toCampaign() : null));
    }

    /**
     * Parse failures are printed and swallowed, and a payload lacking a notification object is
     * dropped with nothing posted or tracked. The data map reaches the intent builders unchanged,
     * and the channel ids and names are used as given.
     */
    public static void handleRemoteMessage(String message, Map<String, String> data, Gson gson, Context context, String channelId, String channelName, String highChannelId, String highChannelName) {
        PushMessage pushMessage = null;

        // With encryption on, the device registered its public key, and its pushes come encrypted
        // with it; a payload that does not decrypt gives null, and nothing is shown.
        if (AppSdk.settings.notifications.isEncryptionEnabled()) {
            message = EncryptionProvider.getInstance().decrypt(message);
        }

        try {
            pushMessage = gson.fromJson(message, PushMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pushMessage != null && pushMessage.getNotification() != null) {
            sendNotification(
                    pushMessage.getCampaign(),
                    pushMessage.getNotification(),
                    pushMessage.getButtons(),
                    data, context, channelId, channelName, highChannelId, highChannelName);
        }

    }
}
