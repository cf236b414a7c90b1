/*
 * A ViewPager that, once startAutoScroll is called, posts a runnable on its Handler that moves one
 * page forward every interval milliseconds and wraps from the last page to the first. Reflection
 * swaps the pager's private Scroller for one that multiplies each scroll duration by a factor. The
 * factor is raised only for the duration of the automatic setCurrentItem call, so swipes keep
 * their normal speed. Detaching cancels the timer, and attaching restarts it if auto scroll was
 * started.
 */
package com.zalratec.bistbarg.ui.AutoScrollViewPager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves to the next page (wrapping to the first) every interval milliseconds,
 * its scroll animation made slower by the duration factor.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Delay in milliseconds before the first step and between steps; a change applies from the
     * next post.
     */
    private long interval = 1500;
    /**
     * Multiplier for the automatic scroll's duration: with 2, a 200 ms scroll takes (int) (200 *
     * 2) = 400 ms.
     */
    private double autoScrollDurationFactor = 1;
    private boolean autoScroll = false;
    private DurationScroller scroller;
    private final Handler handler = new Handler();

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // With no adapter or only one page there is nothing to move to, but the runnable still
            // reposts itself, so the timer keeps going and picks up pages added later.
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                if (scroller != null) {
                    scroller.factor = autoScrollDurationFactor;
                }
                // The modulo wraps around: with 4 pages, page 3 goes to (3 + 1) % 4 = 0.
                setCurrentItem((getCurrentItem() + 1) % count, true);
                if (scroller != null) {
                    scroller.factor = 1;
                }
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        setScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller();
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setAutoScrollDurationFactor(double factor) {
        this.autoScrollDurationFactor = factor;
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first leaves a single pending post, so repeated calls do not stack several
        // timers.
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, interval);
    }

    // The timer runs only while the pager is on screen.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // autoScroll stays true after a detach, so a pager that is attached again resumes by
        // itself.
        if (autoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }

    // ViewPager keeps its Scroller in a private field; it is replaced by one whose duration scales.
    private void setScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // The new scroller keeps ViewPager's own interpolator, so only the duration changes.
            // If a field is missing, the error is printed and scroller stays null, which the null
            // checks in scrollRunnable allow for.
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class DurationScroller extends Scroller {

        double factor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration is scaled by factor and truncated to an int.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
