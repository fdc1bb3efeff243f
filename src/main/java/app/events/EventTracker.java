/*
 * Keeps all its state in statics. init stores the notification channels and, when the tracker
 * setting is on, registers the broadcast receivers once and starts two fetches. Both fetches
 * deliver on the main thread and stay in requests until clear cancels them. A loaded walkthrough
 * goes to presentWalkthrough and banners go to keepBanners; trackBanner later opens a banner
 * screen. The listener setters feed both the static listener fields and the receivers.
 */
package app.events;

import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;
import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;
import com.ixlera.sdk.injector.ui.push.BannerActivity;
import com.ixlera.sdk.injector.ui.walkthrough.WalkthroughActivity;

import api.error.ApiFailure;
import app.callbacks.ActionCallback;
import app.message.error.ValidationException;
import app.message.model.banner.BannerPayload;
import app.sdk.AppSdk;
import app.utils.Logger;
import g.t.a.m.campaign.repository.CampaignRepositoryImpl;
import g.t.a.m.presentation.BannerListener;
import g.t.a.m.presentation.BannerReceiver;
import g.t.a.m.presentation.WalkthroughListener;
import g.t.a.m.presentation.WalkthroughReceiver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import lib.engage.sdk.injector.storage.BannerStorage;
import lib.engage.sdk.injector.storage.BannerStorageImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app messaging hub. When tracking starts it fetches the session's walkthrough and banners
 * from the campaign backend and keeps them in BannerStorage; it shows a walkthrough it has not
 * shown before, and a banner whose trigger is the label of a tracked event (EventDispatcher) once,
 * when the host's BannerListener lets it. The host's listeners hear, through the local broadcasts
 * the two screens send, when they are presented and closed.
 */
public class EventTracker {

    /**
     * The channels AppSdk.initialize hands in, those push notifications are posted on.
     */
    public static String defaultChannelId;
    public static String channelId;
    public static String highChannelId;
    public static String highChannelName;

    /**
     * Set by init whatever the tracker setting, so isTracking is true even when nothing was
     * fetched.
     */
    public static boolean tracking;
    /**
     * Guards initialize so each receiver is registered only once with LocalBroadcastManager.
     */
    public static boolean receiversRegistered;
    /**
     * NONE stands in for a missing listener, so calls on these fields need no null check.
     */
    public static WalkthroughListener walkthroughListener = WalkthroughListener.NONE;
    public static BannerListener bannerListener = BannerListener.NONE;
    public static final WalkthroughReceiver walkthroughReceiver = new WalkthroughReceiver();
    public static final BannerReceiver bannerReceiver = new BannerReceiver();
    /**
     * The fetches under way; clear() cancels them.
     */
    public static final CompositeDisposable requests = new CompositeDisposable();

    public static void init(boolean debugMode, ActionCallback dataPolicy, String defaultChannelId, String channelId,
                            String highChannelId, String highChannelName) {
        EventTracker.defaultChannelId = defaultChannelId;
        EventTracker.channelId = channelId;
        EventTracker.highChannelId = highChannelId;
        EventTracker.highChannelName = highChannelName;
        tracking = true;
        // With the tracker disabled, only the channels and the tracking flag are set.
        if (AppSdk.settings.tracker.enabled) {
            initialize();
            startTracking();
        }
    }

    /**
     * Registers the receivers that hand the screens' broadcasts to the host's listeners, once.
     */
    public static void initialize() {
        if (receiversRegistered) return;
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(AppSdk.getContext());
        IntentFilter walkthrough = new IntentFilter(WalkthroughReceiver.PRESENTED_ACTION);
        walkthrough.addAction(WalkthroughReceiver.CLOSED_ACTION);
        // Each receiver listens for two actions, presented and closed, in one IntentFilter.
        broadcasts.registerReceiver(walkthroughReceiver, walkthrough);
        IntentFilter banner = new IntentFilter(BannerReceiver.PRESENTED_ACTION);
        banner.addAction(BannerReceiver.CLOSED_ACTION);
        broadcasts.registerReceiver(bannerReceiver, banner);
        receiversRegistered = true;
    }

    /**
     * True once the SDK has set the hub up (init).
     */
    public static boolean isTracking() {
        return tracking;
    }

    public static void startTracking() {
        // Each call starts two new fetches and adds both to requests. Results arrive on the main
        // thread, where the activities are started and the listeners are called.
        requests.add(CampaignRepositoryImpl.getInstance().fetchWalkthrough()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WalkthroughResponse>() {
                    @Override
                    public void accept(WalkthroughResponse response) {
                        presentWalkthrough(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Walkthrough failures reach the host listener wrapped in ApiFailure,
                        // while banner failures below are only logged.
                        walkthroughListener.onError(new ApiFailure(throwable));
                    }
                }));
        requests.add(CampaignRepositoryImpl.getInstance().fetchBanners()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BannerPayload>>() {
                    @Override
                    public void accept(List<BannerPayload> payloads) {
                        keepBanners(payloads);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.warn(EventTracker.class.getSimpleName(), "Banners not fetched: " + throwable);
                    }
                }));
    }

    /**
     * The host hears of every walkthrough loaded; one is shown only if its id is not the one shown
     * last.
     */
    public static void presentWalkthrough(WalkthroughResponse response) {
        walkthroughListener.onLoaded(response);
        BannerStorage storage = BannerStorageImpl.getInstance();
        String id = response.getWalkthroughId();
        // Example: ids "a", "a", "b", "a" open the screen three times, since only the last shown
        // id is kept; a null id is never shown.
        if (id == null || id.equals(storage.getWalkthroughId())) return;
        // The id is stored before the activity starts, so a second delivery of the same id is
        // skipped.
        storage.setWalkthroughId(id);
        Context context = AppSdk.getContext();
        context.startActivity(WalkthroughActivity.newIntent(context, response));
    }

    /**
     * Keeps the banners of the valid messages, in place of those kept before.
     */
    public static void keepBanners(List<BannerPayload> payloads) {
        List<TemplateBanner> banners = new ArrayList<>();
        for (BannerPayload payload : payloads) {
            try {
                // validate throws ValidationException for an invalid message, and that banner is
                // logged and skipped while the rest are kept. An empty list saves an empty set.
                payload.getMessage().validate();
                banners.add(payload.getMessage().getContent());
            } catch (ValidationException e) {
                Logger.warn(EventTracker.class.getSimpleName(), "Banner dropped: " + e.getMessage());
            }
        }
        BannerStorageImpl.getInstance().saveBanners(banners);
    }

    /**
     * Shows the banner unless it was shown before or the host's listener refuses it.
     */
    public static void trackBanner(TemplateBanner banner, boolean markDisplayed) {
        BannerStorage storage = BannerStorageImpl.getInstance();
        // A banner without a campaign has a null id, which is passed as such to isDisplayed and
        // markDisplayed.
        String id = banner.getCampaign() == null ? null : banner.getCampaign().getHashId();
        // The listener is asked only when the banner was not displayed before, since || stops at
        // the first true.
        if (storage.isDisplayed(id) || !bannerListener.canShow(banner)) return;
        // With markDisplayed false nothing is recorded, so the same banner may show again on a
        // later call.
        if (markDisplayed) storage.markDisplayed(id);
        Context context = AppSdk.getContext();
        context.startActivity(BannerActivity.createIntent(context, banner));
    }

    /**
     * Drops the banners kept for the session and cancels the fetches under way.
     */
    public static void clear() {
        // CompositeDisposable.clear disposes the pending fetches but leaves the container usable,
        // so startTracking can add to it again.
        requests.clear();
        BannerStorageImpl.getInstance().clearBanners();
    }

    public static void setWalkthroughListener(WalkthroughListener listener) {
        walkthroughListener = listener == null ? WalkthroughListener.NONE : listener;
        // The receiver is handed the listener as passed, null included, while the field falls back
        // to NONE.
        walkthroughReceiver.setListener(listener);
    }

    public static void setBannerListener(BannerListener listener) {
        bannerListener = listener == null ? BannerListener.NONE : listener;
        bannerReceiver.setListener(listener);
    }
}
