package com.zalratec.bistbarg.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs for a ViewPager: one tab per page showing the adapter's page title, a tap on a
 * tab selects its page, and an indicator under the tabs follows the page as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour for the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final float density;
    private boolean distributeEvenly;
    private TabColorizer tabColorizer;
    private ViewPager viewPager;
    private int selectedPosition;
    private float selectionOffset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the view's width even when the tabs are narrower, which equal weights
        // need.
        setFillViewport(true);
        // Sizes are in dp: at density 2 the 12 dp padding is 24 px and the indicator is 6 px tall.
        density = getResources().getDisplayMetrics().density;
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * When true, the tabs share the width equally.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        // Read only in setViewPager, so call this before it.
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        invalidate();
    }

    /**
     * Makes one tab per page of the pager's adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        TabListener listener = new TabListener();
        viewPager.addOnPageChangeListener(listener);
        // The pager must already have its adapter; tabs are made for the page count at this
        // moment.
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (12 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(listener);
            if (distributeEvenly) {
                // Width 0 with weight 1 gives every tab an equal share.
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            } else {
                tabStrip.addView(tab, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
        }
        selectedPosition = viewPager.getCurrentItem();
        selectionOffset = 0f;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No tab at that position, as with an empty adapter, means no indicator is drawn.
        View tab = tabStrip.getChildAt(selectedPosition);
        if (tab == null) {
            return;
        }
        // Between two pages the indicator lies between their tabs, in proportion to the offset.
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabStrip.getChildAt(selectedPosition + 1);
        if (next != null && selectionOffset > 0f) {
            // Example: offset 0.25 from a tab at 0–100 to one at 100–250 gives left 25 and right
            // 137.5.
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        indicatorPaint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor(selectedPosition) : Color.WHITE);
        int bottom = getHeight();
        // Tab bounds are relative to the strip, and adding its left puts them in this view's
        // coordinates; the bar is 3 dp high at the bottom.
        canvas.drawRect(tabStrip.getLeft() + left, bottom - 3 * density, tabStrip.getLeft() + right, bottom, indicatorPaint);
    }

    private void moveIndicator(int position, float offset) {
        selectedPosition = position;
        selectionOffset = offset;
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab: in a 400 wide view, a tab at 500 that is 100 wide scrolls to 350.
            scrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    /**
     * Selects the page of a tapped tab, and moves the indicator with the pager.
     */
    private class TabListener implements View.OnClickListener, ViewPager.OnPageChangeListener {

        @Override
        public void onClick(View v) {
            // Tabs were added in page order, so the child index is the page index.
            viewPager.setCurrentItem(tabStrip.indexOfChild(v));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left; the offset runs from 0 towards position + 1.
            moveIndicator(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager scrolls, onPageScrolled moves the indicator step by step.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                moveIndicator(position, 0f);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }
}
