/*
 * Shows a TemplateBanner as a modal activity. onCreate unparcels the banner, builds its page
 * fragment and broadcasts that the banner is presented. If any step yields null, the activity
 * finishes instead. onStart tracks a view and schedules auto-hide, and onStop cancels the hide and
 * keeps only the remaining time. Every close path (back, the close button, or the timeout) goes
 * through dismissBanner, which tracks the close and broadcasts a closed intent.
 */
package com.ixlera.sdk.injector.ui.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlera.sdk.injector.net.model.inject.page.BasePage;
import com.ixlera.sdk.injector.net.model.inject.page.PageItem;
import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;

import lib.engage.sdk.R;
import app.message.model.element.AlignmentSettings;
import app.config2.PollingConfig;
import g.t.a.m.presentation.BannerReceiver;
import g.t.a.m.presentation.PresentationType;
import g.t.a.m.ui.BaseModalActivity;

public class BannerActivity extends BaseModalActivity {

    private static final String KEY_CONTENT = "content";

    public TemplateBanner banner;

    /**
     * Zero means no auto-hide; otherwise this holds the milliseconds still left to display.
     */
    public long displayMillis;
    public long shownAtMillis;

    public boolean closable;
    public Handler handler = new Handler();
    /**
     * Runs on the main-thread handler when the display time runs out.
     */
    public Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            dismissBanner();
            finish();
        }
    };

    /**
     * The banner travels as a Parcelable extra, and NEW_TASK lets a non-activity context start
     * this activity.
     */
    public static Intent createIntent(Context context, TemplateBanner banner) {
        Intent intent = new Intent(context, BannerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_CONTENT, banner);
        return intent;
    }

    @Override
    public void openUrl(String url) {
        // Clicks are tracked before the base class opens the target.
        trackBannerEvent(banner.getCampaign(), "mobileCampaign.clicked");
        super.openUrl(url);
    }

    @Override
    public void handleDeepLink(String deepLink) {
        trackBannerEvent(banner.getCampaign(), "mobileCampaign.clicked");
        super.handleDeepLink(deepLink);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely unless the page enabled its close button.
        if (closable) {
            dismissBanner();
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ixlera_activity_banner_template);

        Intent intent = getIntent();
        banner = intent.getParcelableExtra(KEY_CONTENT);
        if (banner == null) {
            finish();
            return;
        }

        PageItem item = banner.toPageItem();
        if (item == null) {
            finish();
            return;
        }

        BasePage page = item.getPage();
        if (page == null) {
            finish();
            return;
        }

        // closable stays false when the page has no close button settings.
        AlignmentSettings closeButton = page.getCloseButton();
        if (closeButton != null) {
            closable = closeButton.isEnabled();
        }

        Fragment fragment = page.createFragment();
        if (fragment == null) {
            finish();
            return;
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

        PollingConfig config = banner.getAutoDisappear();
        if (config != null && config.isEnabled() && config.getTimeout() > 0) {
            // The timeout is scaled by 1000, so a timeout of 5 gives a displayMillis of 5000.
            displayMillis = 1000 * config.getTimeout();
        }

        // Sent only after the fragment is committed, so the receiver hears "presented" only for
        // banners that actually show.
        Intent presentedIntent = BannerReceiver.createPresentedIntent();
        LocalBroadcastManager.getInstance(this).sendBroadcast(presentedIntent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A view is tracked on every start, including each return from the background.
        trackBannerEvent(banner.getCampaign(), "mobileCampaign.view");

        shownAtMillis = System.currentTimeMillis();
        if (displayMillis != 0) {
            handler.postDelayed(hideTask, displayMillis);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(hideTask);

        // Keep only the remaining display time for the next start
        if (displayMillis != 0) {
            // For example, 5000 ms with a stop after 2000 ms leaves 3000 ms, which onStart
            // schedules on the next start.
            displayMillis -= (System.currentTimeMillis() - shownAtMillis);
        }
    }

    @Override
    public PresentationType getModalType() {
        return PresentationType.BANNER;
    }

    /**
     * Tracks the close and broadcasts it; callers finish the activity themselves.
     */
    public final void dismissBanner() {
        trackBannerEvent(banner.getCampaign(), "mobileCampaign.closed");
        Intent intent = BannerReceiver.createClosedIntent();
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onClose() {
        dismissBanner();
        finish();
    }
}
