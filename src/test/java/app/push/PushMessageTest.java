/*
 * Tests push handling under Robolectric. deliver hands a raw message and its data extras to
 * PushMessage.handleRemoteMessage, with a default and a high channel. The tests then read posted
 * notifications and queued analytics events through the shadows. The message's notification object
 * becomes the notification, its buttons become actions, and its campaign decides what is tracked.
 * One path attaches tap intents that start the target together with a tracking trampoline
 * activity; the legacy path sends broadcasts to receivers that track and open the target. seal
 * builds payloads for the encrypted path.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.gson.Gson;
import com.ixlera.sdk.injector.receiver.ActionButtonClickReceiver;
import com.ixlera.sdk.injector.receiver.NotificationActionButtonClickReceiver;
import com.ixlera.sdk.injector.receiver.NotificationClickReceiver;
import com.ixlera.sdk.injector.receiver.NotificationDismissReceiver;
import com.ixlera.sdk.injector.receiver.NotificationOpenedReceiver;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;

import app.message.model.Action;
import app.message.model.CampaignInfo;
import app.model.types.CipherConstant;
import app.push.button.PushButton;
import app.sdk.AppSdk;
import app.sdk.SdkTestSupport;
import app.sdk.ShadowJobs;
import app.security.EncryptionProvider;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import tracking.AnalyticsEvent;

/** Push messages: posting, the taps and dismissal on both paths, and encrypted payloads. */
public class PushMessageTest extends SdkTestSupport.Started {

    static final Gson GSON = new Gson();
    /**
     * hash_id becomes the tracked id, title the label, and variant_id the variantId parameter.
     */
    static final String CAMPAIGN_JSON = "{\"hash_id\":\"c-1\",\"title\":\"Spring\",\"type\":\"push\",\"variant_id\":7}";
    static final String CAMPAIGN = "\"campaign\":" + CAMPAIGN_JSON;
    /**
     * The first button deep-links; the second only opens the app and has no target.
     */
    static final String BUTTONS = "\"buttons\":[{\"text\":\"Watch\",\"action\":{\"type\":\"DEEP_LINKING\",\"item\":\"renrevel://watch/42\"}},"
            + "{\"text\":\"Later\",\"action\":{\"type\":\"OPEN_APP\"}}]";

    static String push(String notification) {
        return "{\"notification\":" + notification + "," + BUTTONS + "," + CAMPAIGN + "}";
    }

    /**
     * issuer and promo are copied onto opened intents, while content is left out.
     */
    static HashMap<String, String> data() {
        HashMap<String, String> data = new HashMap<>();
        data.put("issuer", "ixlera");
        data.put("content", "{}");
        data.put("promo", "spring");
        return data;
    }

    static void deliver(String message) {
        PushMessage.handleRemoteMessage(message, data(), GSON, SdkTestSupport.app(), "default", "App", "high", "App High");
    }

    /** The text encrypted with that public key (X.509), in Base64, as an encrypted push carries it; the start uses it too. */
    public static String seal(byte[] publicKey, String text) throws Exception {
        // Transformation and key algorithm both come from CipherConstant, so the sealing follows
        // any change to them.
        Cipher cipher = Cipher.getInstance(CipherConstant.getPushTransformation(), new BouncyCastleProvider());
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance(CipherConstant.getKeyPairAlgorithm(), new BouncyCastleProvider())
                .generatePublic(new X509EncodedKeySpec(publicKey)));
        // NO_WRAP keeps the Base64 on one line.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    static List<Notification> posted() {
        return shadowOf((NotificationManager) SdkTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static Notification titled(String title) {
        // get throws when no notification has that title, so a bare titled call asserts that one
        // was posted.
        return posted().stream().filter(n -> title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().get();
    }

    static AnalyticsEvent tracked(String action) {
        List<AnalyticsEvent> events = ShadowJobs.queuedEvents().stream().filter(e -> e.getAction().equals(action)).collect(Collectors.toList());
        // Returns the latest matching event, or null when there is none.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    @Test
    public void aPushIsPostedOnTheHighChannelWithItsTextAndButtonsAndItsViewTracked() {
        // Priority HIGH picks the high channel, and the body goes in as big text.
        deliver(push("{\"title\":\"Spring\",\"body\":\"New episodes\",\"priority\":\"HIGH\",\"action\":{\"type\":\"OPEN_APP\"}}"));
        Notification notification = posted().get(0);
        assertEquals("high", notification.getChannelId());
        assertEquals("Spring", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New episodes", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Watch", notification.actions[0].title.toString());
        assertEquals("Later", notification.actions[1].title.toString());
        // Exactly the two channel ids passed by deliver are registered.
        assertEquals(2, shadowOf((NotificationManager) SdkTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels().size());
        AnalyticsEvent view = tracked("push.view");
        assertEquals("Spring", view.getLabel());
        assertEquals("c-1", view.getParams().get("id"));
        assertEquals(7, view.getParams().get("variantId"));
    }

    @Test
    public void otherPrioritiesTakeTheDefaultChannelAndWhatIsNoNotificationPostsNothing() {
        // NORMAL and an unknown priority both go to the default channel. Text that is not JSON,
        // and JSON without a notification, post nothing, so only A and B appear.
        deliver(push("{\"title\":\"A\",\"priority\":\"NORMAL\"}"));
        deliver("{\"notification\":{\"title\":\"B\",\"priority\":\"urgent\"}}");
        deliver("not json");
        deliver("{\"buttons\":[]}");
        List<Notification> posted = posted();
        assertEquals(2, posted.size());
        for (Notification notification : posted) assertEquals("default", notification.getChannelId());
        // Without a campaign there is nothing to track and no dismiss intent.
        assertNull(titled("B").deleteIntent);
        // Only A has a campaign, so only one view is tracked.
        assertEquals(1, ShadowJobs.queuedEvents().stream().filter(e -> e.getAction().equals("push.view")).count());
    }

    @Test
    public void theIconIsShownAsABigPictureAndABodyInBigTextWhenItCannotBeFetched() throws Exception {
        MockWebServer images = new MockWebServer();
        // Responses are served in request order: A gets a real PNG icon, B a 404.
        images.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/main/res/drawable/ixlera_notification_icon.png")))));
        images.enqueue(new MockResponse().setResponseCode(404));
        images.start();
        deliver(push("{\"title\":\"A\",\"body\":\"b\",\"icon\":\"" + images.url("/a.png") + "\"}"));
        deliver(push("{\"title\":\"B\",\"body\":\"b\",\"icon\":\"" + images.url("/b.png") + "\"}"));
        images.shutdown();
        // A fetched icon gives a big-picture notification; a failed fetch falls back to big text
        // and tracks push.imageTimeout with the exception text.
        assertEquals(Notification.BigPictureStyle.class.getName(), titled("A").extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(Notification.BigTextStyle.class.getName(), titled("B").extras.getString(Notification.EXTRA_TEMPLATE));
        assertTrue(tracked("push.imageTimeout").getParams().get("exception").toString().contains("404"));
    }

    @Test
    public void fromAndroid12ATapOpensItsTargetAndTheTrampolinesTrackTapButtonAndDismiss() throws Exception {
        deliver(push("{\"title\":\"Spring\",\"action\":{\"type\":\"OPEN_APP\"}}"));
        Notification notification = posted().get(0);

        // The content intent starts two activities: the target first, then the
        // NotificationOpenedReceiver trampoline.
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals("com.renrevel.MainActivity", tap[0].getComponent().getClassName());
        assertEquals("spring", tap[0].getStringExtra("promo"));
        assertEquals("ixlera", tap[0].getStringExtra("issuer"));
        // The data extras are copied onto the target, except content.
        assertFalse(tap[0].hasExtra("content"));
        // The trampoline finishes at once, and setting it up tracks push.click.
        assertTrue(Robolectric.buildActivity(NotificationOpenedReceiver.class, tap[1]).setup().get().isFinishing());
        assertEquals("Spring", tracked("push.click").getLabel());

        // Button intents form the same pair: an ACTION_VIEW of the deep link, then the button
        // trampoline.
        Intent[] button = shadowOf(notification.actions[0].actionIntent).getSavedIntents();
        assertEquals(Intent.ACTION_VIEW, button[0].getAction());
        assertEquals("renrevel://watch/42", button[0].getDataString());
        Robolectric.buildActivity(NotificationActionButtonClickReceiver.class, button[1]).setup();
        assertEquals("Watch", tracked("push.button.click").getParams().get("actionButtonTitle"));
        // A button whose action has no target opens nothing: only its trampoline is started.
        assertEquals(1, shadowOf(notification.actions[1].actionIntent).getSavedIntents().length);

        // The dismissal is a broadcast, so the looper is idled before its event is read.
        notification.deleteIntent.send();
        SdkTestSupport.idle();
        assertEquals("c-1", tracked("push.dismiss").getParams().get("id"));
    }

    @Test
    public void belowAndroid12TheReceiversTrackAndOpenWhatTheActionSays() {
        Application app = SdkTestSupport.app();
        CampaignInfo campaign = GSON.fromJson(CAMPAIGN_JSON, CampaignInfo.class);
        // Legacy intents are broadcasts whose saved intent is handed straight to the receiver.
        Intent url = shadowOf(PushMessage.createLegacyClickIntent(GSON.fromJson("{\"type\":\"OPEN_URL\",\"item\":\"https://example.com/spring\"}", Action.class), app, data(), campaign)).getSavedIntent();
        new NotificationClickReceiver().onReceive(app, url);
        // An OPEN_URL action opens its URL with the data extras attached.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.com/spring", opened.getDataString());
        assertEquals("spring", opened.getStringExtra("promo"));
        assertEquals("Spring", tracked("push.click").getLabel());

        Intent open = shadowOf(PushMessage.createLegacyClickIntent(GSON.fromJson("{\"type\":\"OPEN_APP\"}", Action.class), app, data(), campaign)).getSavedIntent();
        new NotificationClickReceiver().onReceive(app, open);
        assertEquals("com.renrevel.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // An action without a target opens nothing, and the receiver does not fail.
        Intent unknown = shadowOf(PushMessage.createLegacyClickIntent(GSON.fromJson("{\"type\":\"SHARE\",\"item\":\"x\"}", Action.class), app, data(), campaign)).getSavedIntent();
        new NotificationClickReceiver().onReceive(app, unknown);
        assertNull(shadowOf(app).getNextStartedActivity());

        PushButton watch = GSON.fromJson("{\"text\":\"Watch\",\"action\":{\"type\":\"DEEP_LINKING\",\"item\":\"renrevel://watch/42\"}}", PushButton.class);
        // The legacy button path opens the deep link and tracks the button title.
        new ActionButtonClickReceiver().onReceive(app, shadowOf(PushMessage.createLegacyButtonIntent(watch, app, data(), campaign)).getSavedIntent());
        assertEquals("renrevel://watch/42", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("Watch", tracked("push.button.click").getParams().get("actionButtonTitle"));

        new NotificationDismissReceiver().onReceive(app, shadowOf(PushMessage.createDismissIntent(app, campaign)).getSavedIntent());
        assertEquals("Spring", tracked("push.dismiss").getLabel());
    }

    @Test
    public void anEncryptedPushIsDecryptedWithThePrivateKeyAndABadPayloadPostsNothing() throws Exception {
        // With encryption on, every delivered message is handled as a sealed payload.
        AppSdk.settings.notifications.encryptionEnabled = true;
        EncryptionProvider.getInstance().initKeys();
        // The public key is the Base64 of its X.509 encoding, the form seal takes.
        byte[] publicKey = Base64.decode(EncryptionProvider.getInstance().getPublicKey(), Base64.DEFAULT);

        deliver(seal(publicKey, push("{\"title\":\"Secret\"}")));
        titled("Secret");

        // Base64 that was never encrypted fails decryption, and with encryption on even the plain
        // JSON push posts nothing, so only Secret is posted.
        deliver(Base64.encodeToString("not sealed".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        deliver(push("{\"title\":\"Plain\"}"));
        assertEquals(1, posted().size());
        assertTrue(tracked("push.decryptionFailed") != null);
    }
}
