/*
 * Draws one dot per real pager page and animates the dot of the selected page. Colors and dot size
 * come from styled attributes with resource defaults. setupWithPager creates the dots, selects the
 * first one and then follows the pager's selections.
 */
package com.ixlera.sdk.injector.ui.walkthrough.indicators;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import lib.engage.sdk.R;
import app.page.adapter.LoopingPagerAdapter;
import app.page.indicator.DotIndicator;

import java.util.ArrayList;

public class IndicatorsLayout extends LinearLayout {

    public final int dotSize;
    public int inactiveColor;
    public int activeColor;

    public ArrayList<DotIndicator> dots;
    public DotIndicator selectedDot;

    public IndicatorsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The TypedArray is recycled in finally, so it is returned even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IxleraIndicatorDot, 0, 0);
        try {
            activeColor = a.getColor(R.styleable.IxleraIndicatorDot_active_color, ContextCompat.getColor(context, R.color.ixleraWhite));
            inactiveColor = a.getColor(R.styleable.IxleraIndicatorDot_inactive_color, ContextCompat.getColor(context, R.color.ixleraTranslucent));
            // getDimension gives pixels as a float, which the cast truncates.
            dotSize = (int) a.getDimension(R.styleable.IxleraIndicatorDot_size, getResources().getDimension(R.dimen.ixlera_space_small));
        } finally {
            a.recycle();
        }
    }

    public final void clearSelection() {
        if (selectedDot != null) {
            selectedDot.playAnimation(false);
        }
    }

    /**
     * Needs createDots first; an index outside 0 to size - 1 throws, so positions must already be
     * real page indices.
     */
    public void selectDot(int index) {
        clearSelection();
        dots.get(index).playAnimation(true);
        selectedDot = dots.get(index);
    }


    public void createDots(int size) {
        dots = new ArrayList<>();
        // Dots go into the layout and the list in the same order, so a list index matches a page.
        for (int i = 0; i < size; i++) {
            DotIndicator dot = DotIndicator.create(getContext(), activeColor, inactiveColor, dotSize);
            addView(dot);
            dots.add(dot);
        }
    }

    public void setupWithPager(ViewPager pager) {
        // a looping adapter holds one extra page at each end
        if (pager.getAdapter() instanceof LoopingPagerAdapter && ((LoopingPagerAdapter) pager.getAdapter()).isLooping()) {
            // For example, three real pages give a count of five and three dots.
            createDots(pager.getAdapter().getCount() - 2);
        } else {
            createDots(pager.getAdapter().getCount());
        }
        // Selected here directly because, when setAdapter ran first, the pager reported its first
        // selection before this listener existed.
        selectDot(0);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }
}
