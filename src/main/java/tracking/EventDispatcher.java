/*
 * Prepares each tracked event and queues it for sending. dispatch stamps the client built from the
 * session id, the current time, the source and any stored identify and email. It then marks
 * banners whose trigger equals the label, hands the event to EventService and reschedules a flush
 * on the main looper. Because the pending flush is removed before each post, the flush runs
 * autoFlushTimeout after the last dispatch. With 5000 ms and events at 0 and 3000 ms, it runs at
 * 8000 ms.
 */
package tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlera.sdk.event.EventService;
import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;

import app.account.session.SessionStore;
import app.account.SessionStoreProvider;
import lib.engage.sdk.injector.storage.BannerStorage;
import lib.engage.sdk.injector.storage.BannerStorageImpl;
import app.events.EventTracker;
import app.events.custom.CustomIdentifier;
import app.sdk.AppSdk;

import java.util.Date;
import java.util.List;

public class EventDispatcher {

	public final Context context = AppSdk.getContext();
	public final SessionStore sessionStore = SessionStoreProvider.getSessionStore();
	public final BannerStorage bannerStorage = BannerStorageImpl.getInstance();
	public final Handler handler = new Handler(Looper.getMainLooper());

	public final Runnable flushRunnable = new Runnable() {
		@Override
		public void run() {
			flush();
		}
	};

	public void flush() {
		// Cancels a pending timed flush, so a manual flush is not followed by a second timed one.
		handler.removeCallbacks(flushRunnable);
		EventService.flushEvents(context);
	}

	public void dispatch(AnalyticsEvent event){
		event.setClient(CustomIdentifier.create(sessionStore.getSessionId()).getProperties());
		event.setTime(new Date());
		// setSource throws on an event that already has a source param, so an event can be
		// dispatched only once.
		event.setSource();
		if (sessionStore.hasCustomIdentify()) {
			event.setCustomIdentify(sessionStore.getCustomIdentify());
		}
		if (sessionStore.hasEmail())
			event.setCustomEmail(sessionStore.getEmail());

		List<TemplateBanner> banners = bannerStorage.getBanners();

		// Banners triggered by this event's label are tracked as shown
		for (TemplateBanner banner : banners) {
			if (banner != null) {
				String trigger = banner.getTrigger();
				if (trigger != null){
					// Labels are cut to 64 characters, so a trigger longer than that never
					// matches.
					if (trigger.equals(event.getLabel())){
						EventTracker.trackBanner(banner, true);
					}
				}
			}
		}

		EventService.addEvent(context, event);
		handler.removeCallbacks(flushRunnable);
		handler.postDelayed(flushRunnable, AppSdk.settings.tracker.autoFlushTimeout);
	}

	public void setIdentify(String identify){
		// Kept in the session store, so it applies from the next dispatch on and not to events
		// already queued.
		sessionStore.setCustomIdentify(identify);
	}

	public void setEmailValue(String email){
		sessionStore.setEmail(email);
	}
}
