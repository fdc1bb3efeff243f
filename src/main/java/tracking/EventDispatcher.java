package tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlera.sdk.event.EventService;
// JOIN-LATER(issue 7): import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;

import app.account.session.RequestEvent;
import app.account.SessionStoreProvider;
// JOIN-LATER(issue 7): import g.t.a.banner.BannerProvider;
// JOIN-LATER(issue 7): import g.t.a.banner.BannerProviderFactory;
// JOIN-LATER(issue 7): import g.t.a.banner.EventTracker;
import app.events.custom.CustomIdentifier;
import app.sdk.AppSdk;

import java.util.Date;
import java.util.List;

public class EventDispatcher {

	public final Context context = AppSdk.getContext();
	public final RequestEvent settings = SessionStoreProvider.getSessionStore();
	// JOIN-LATER(issue 7): public final BannerProvider bannerProvider = BannerProviderFactory.getInstance();
	/**
	 * Bound to the main looper, so the delayed flush always runs on the main thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());

	public final Runnable flushRunnable = new Runnable() {
		@Override
		public void run() {
			flush();
		}
	};

	/**
	 * Cancels any pending delayed flush first, so no second flush follows this one.
	 */
	public void flush() {
		handler.removeCallbacks(flushRunnable);
		EventService.flushEvents(context);
	}

	/**
	 * Order matters: setSource and the identity setters go through putParam and throw if the event
	 * already holds those keys.
	 */
	public void dispatch(AnalyticsEvent event){
		event.setClient(CustomIdentifier.create(settings.getSessionId()).getProperties());
		event.setTime(new Date());
		event.setSource();
		if (settings.hasCustomIdentify()) {
			event.setCustomIdentify(settings.getCustomIdentify());
		}
		if (settings.hasEmail())
			event.setCustomEmail(settings.getEmail());

		// JOIN-LATER(issue 7): List<TemplateBanner> banners = bannerProvider.getBanners();

		// JOIN-LATER(issue 7): // Banners triggered by this event's label are tracked as shown
		// JOIN-LATER(issue 7): for (TemplateBanner banner : banners) {
		// JOIN-LATER(issue 7): 	if (banner != null) {
		// JOIN-LATER(issue 7): 		String trigger = banner.getTrigger();
		// JOIN-LATER(issue 7): 		if (trigger != null){
		// JOIN-LATER(issue 7): 			if (trigger.equals(event.getLabel())){
		// JOIN-LATER(issue 7): 				EventTracker.trackBanner(banner, true);
		// JOIN-LATER(issue 7): 			}
		// JOIN-LATER(issue 7): 		}
		// JOIN-LATER(issue 7): 	}
		// JOIN-LATER(issue 7): }

		// Each dispatch restarts the timer, so flushing happens autoFlushTimeout after the last
		// event. With 5000 ms and events at 0 s and 3 s, the flush runs at 8 s.
		EventService.addEvent(context, event);
		handler.removeCallbacks(flushRunnable);
		handler.postDelayed(flushRunnable, AppSdk.settings.tracker.autoFlushTimeout);
	}

	public void setIdentify(String identify){
		settings.setCustomIdentify(identify);
	}

	public void setEmailValue(String email){
		settings.setEmail(email);
	}
}
