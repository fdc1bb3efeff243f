/*
 * Shows a walkthrough campaign as a modal pager built from the parcelled response. onCreate reads
 * the response, finishes early when it or its page list is missing or empty, sorts the pages by
 * page index and wires them into an InfiniteLoopViewPager and optional dot indicators. Each
 * selected page updates currentPage and sends view and finished tracking events; link clicks and
 * closes reuse currentPage. Presented and closed states are announced through local broadcasts.
 */
package com.ixlera.sdk.injector.ui.walkthrough;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ixlera.sdk.injector.net.model.inject.page.BasePage;
import com.ixlera.sdk.injector.net.model.inject.page.PageItem;
import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;
import com.ixlera.sdk.injector.ui.walkthrough.indicators.IndicatorsLayout;

import lib.engage.sdk.R;
import g.t.a.m.ui.BaseModalActivity;
import app.message.model.element.AlignmentSettings;
import app.page.adapter.PageItemAdapter;
import g.t.a.m.presentation.PresentationType;
import g.t.a.m.presentation.WalkthroughReceiver;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WalkthroughActivity extends BaseModalActivity {

    public WalkthroughResponse response;
    public int currentPage = -1;
    public boolean dismissible;

    /**
     * The extra key must match the one read in onCreate; FLAG_ACTIVITY_NEW_TASK lets this start
     * from a context that is not an activity.
     */
    public static Intent newIntent(Context context, WalkthroughResponse response) {
        Intent intent = new Intent(context, WalkthroughActivity.class);
        intent.putExtra("content", response);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void openUrl(String url) {
        // Tracks the click against the page shown now, before the base class opens the link.
        trackSlideEvent(response.getCampaign(), "mobileCampaign.clicked", currentPage);
        super.openUrl(url);
    }

    @Override
    public void handleDeepLink(String url) {
        trackSlideEvent(response.getCampaign(), "mobileCampaign.clicked", currentPage);
        super.handleDeepLink(url);
    }

    @Override
    public void onClose() {
        notifyClosed();
        finish();
    }

    @Override
    public void onBackPressed() {
        // When no page has an enabled close button, back presses are swallowed and the walkthrough
        // stays open.
        if (dismissible) {
            notifyClosed();
            super.onBackPressed();
        }
    }

    @Override
    public PresentationType getModalType() {
        return PresentationType.WALKTHROUGH;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixlera_activity_walkthrough);

        response = getIntent().getParcelableExtra("content");

        if (response == null) {
            finish();
            return;
        }

        List<PageItem> pageItems = response.getPageItems();

        // Finishing here sends neither the presented broadcast nor any tracking event.
        if (pageItems == null || pageItems.isEmpty()) {
            finish();
            return;
        }

        // One page with an enabled close button is enough, and this loop never sets the flag back
        // to false.
        for (PageItem pageItem : pageItems) {
            BasePage page = pageItem.getPage();
            if (page != null) {
                AlignmentSettings closeButton = page.getCloseButton();
                if (closeButton != null && closeButton.isEnabled()) {
                    dismissible = true;
                }
            }
        }

        boolean loopEnabled = response.isLoopEnabled();
        // Sorted by page index ascending, so pager order follows getPageIndex rather than response
        // order; Collections.sort is stable, so equal indices keep their order.
        Collections.sort(pageItems, new Comparator<PageItem>() {
            @Override
            public int compare(PageItem lhs, PageItem rhs) {
                return Integer.compare(lhs.getPage().getPageIndex(), rhs.getPage().getPageIndex());
            }
        });

        final PageItemAdapter adapter = new PageItemAdapter(getSupportFragmentManager(), pageItems, loopEnabled);

        InfiniteLoopViewPager pager = findViewById(R.id.pager);
        pager.setIsLoopEnabled(loopEnabled);
        // Registered before setAdapter, so the first selection that setAdapter reports also sends
        // a view event.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page counts as finished when it is the last real page.
                // The pager reports real positions; a looping adapter holds a copy before the first page.
                int adapterPosition = adapter.isLooping() ? position + 1 : position;
                boolean finished = (adapter.isLooping() ? adapter.getLastRealPosition() : adapter.getLastPosition()) == adapterPosition;
                // For example, when looping, a reported position 0 becomes adapter position 1, the
                // first real page.
                int pageIndex = adapter.getPageIndex(adapterPosition);
                onPageShown(finished, pageIndex);
            }
        });

        pager.setAdapter(adapter);
        // A limit equal to the page count keeps every page loaded instead of rebuilding pages on
        // swipes.
        pager.setOffscreenPageLimit(adapter.getCount());

        final IndicatorsLayout indicatorsLayout = findViewById(R.id.indicators);
        if (response.isIndicatorsVisible()) {
            // Must follow setAdapter, since the indicators size themselves from the adapter's
            // count.
            indicatorsLayout.setupWithPager(pager);
        } else {
            indicatorsLayout.setVisibility(View.GONE);
        }

        Intent intent = WalkthroughReceiver.createPresentedIntent();
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The second argument is whatever getPageIndex returned, and it becomes currentPage. That stays
     * -1 until the first selection, so click and close events sent before then report -1.
     */
    public final void onPageShown(boolean isLast, int pageIndex) {
        currentPage = pageIndex;
        trackSlideEvent(response.getCampaign(), "mobileCampaign.view", pageIndex);
        // Reaching the last real page sends finished in addition to view, and sends it again on
        // each return to that page.
        if (isLast) {
            trackSlideEvent(response.getCampaign(), "mobileCampaign.finished", pageIndex);
        }
    }

    public final void notifyClosed() {
        // Shared by onClose and the back button, so both send the closed event with the current
        // page before the broadcast.
        trackSlideEvent(response.getCampaign(), "mobileCampaign.closed", currentPage);

        Intent intent = WalkthroughReceiver.createClosedIntent();
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
