/*
 * A ViewPager that hides the padding pages of a looping adapter from its listeners. Listeners
 * passed to addOnPageChangeListener are kept in pageListeners rather than in the base class. One
 * internal listener, registered by installLoopListener, translates each raw event and forwards it
 * through the notify methods. When loopEnabled is set, settling on a padding page jumps without
 * animation to the matching real page, and positions are shifted down by one so listeners see 0
 * for the first real page.
 */
package com.ixlera.sdk.injector.ui.walkthrough;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.page.adapter.LoopingPagerAdapter;

import java.util.ArrayList;

public class InfiniteLoopViewPager extends ViewPager {

    /**
     * Read on every event and by setAdapter, so it must be set before the adapter to pick the
     * right starting page.
     */
    public boolean loopEnabled;
    public ArrayList<OnPageChangeListener> pageListeners = new ArrayList<>();

    public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public final void notifyPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (OnPageChangeListener listener : pageListeners) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public final void notifyPageSelected(int position) {
        for (OnPageChangeListener listener : pageListeners) {
            listener.onPageSelected(position);
        }
    }

    public final void notifyScrollStateChanged(int state) {
        for (OnPageChangeListener listener : pageListeners) {
            listener.onPageScrollStateChanged(state);
        }
    }

    // Maps the adapter's padded positions to real page positions and jumps across the edges when looping.
    public void installLoopListener(final LoopingPagerAdapter adapter) {
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (loopEnabled) {
                    // An offset of zero means the pager has settled on the leading padding page;
                    // the jump then fires onPageSelected again with a real position.
                    if (position == 0 && positionOffset == 0) {
                        setCurrentItem(adapter.getLastRealPosition(), false);
                    } else if (position == adapter.getLastPosition() && positionOffset == 0) {
                        setCurrentItem(1, false);
                    } else {
                        // While dragging between the leading padding page and the first real page,
                        // position 0 stands for the last real page, so listeners get
                        // getLastRealPosition() - 1.
                        position = position == 0 ? adapter.getLastRealPosition() : position;
                        notifyPageScrolled(position - 1, positionOffset, positionOffsetPixels);
                    }
                } else {
                    notifyPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                LoopingPagerAdapter adapter = (LoopingPagerAdapter) getAdapter();
                if (adapter != null) {
                    /* it's forbidden event position =  0 or position == adapter.getLastPosition() */
                    if (!loopEnabled || (position != 0 && position != adapter.getLastPosition())) {
                        notifyPageSelected(loopEnabled ? position - 1 : position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                notifyScrollStateChanged(state);
            }
        });
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // Kept out of the base class, so callers receive translated positions rather than raw
        // adapter positions.
        pageListeners.add(listener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Installed first, so that the selection of the first real page below reaches the listeners.
        if (adapter instanceof LoopingPagerAdapter) {
            installLoopListener((LoopingPagerAdapter) adapter);
        }
        if (loopEnabled) {
            setCurrentItem(1);
        } else {
            // Without looping no setCurrentItem call changes the page, so the first selection is
            // reported by hand; listeners added after setAdapter miss it.
            notifyPageSelected(0);
        }
    }

    public void setIsLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }
}
