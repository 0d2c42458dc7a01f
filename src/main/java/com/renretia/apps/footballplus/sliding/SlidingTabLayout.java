/*
 * Draws a horizontally scrollable row of tab titles for a ViewPager and keeps it in step with the
 * pager. setViewPager rebuilds one TextView per adapter page and registers a PageListener. That
 * listener passes the pager's position and offset to TabStrip, which draws the sliding underline,
 * and to scrollToTab, which keeps the selected tab near the centre. When a page is selected, the
 * listener restyles the titles, notifies the optional event listener and, when an activity was
 * set, calls Globals.showInterstitial. _currentPosition is the selection state that both the
 * styling and getCurrentPosition read.
 */
package com.renretia.apps.footballplus.sliding;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renretia.apps.footballplus.helpers.Globals;

/**
 * A scrollable strip of tab titles bound to a ViewPager. The selected tab has white bold text and
 * an underline that follows the pager while it scrolls; the others are lighter. A tap selects the
 * tab's page. Each page change is reported to the listener and may show an interstitial.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Called after the titles have been restyled, for every selected page, whether it was reached
     * by tap, swipe or code.
     */
    public interface SlidingTabEventListener {
        void onTabChanged(int newPosition);
    }

    private static final int COLOR_SELECTED = Color.WHITE;
    /**
     * ARGB white at alpha 0xB3 (about 70% opacity), so unselected titles look dimmer than the
     * selected one.
     */
    private static final int COLOR_NORMAL = 0xB3FFFFFF;

    private final TabStrip _tabStrip;
    private ViewPager _viewPager;
    private Activity _activity;
    private SlidingTabEventListener _slidingTabEventListener;
    /**
     * Mirrors the pager's selected page: it is read from the pager when bound and updated in
     * onPageSelected.
     */
    private int _currentPosition = 0;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets weighted tabs stretch to the full width when they fit. The strip is
        // added as the scroll view's single child.
        setFillViewport(true);

        _tabStrip = new TabStrip(context);
        addView(_tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setActivity(Activity activity) {
        _activity = activity;
    }

    public void setSlidingTabEventListener(SlidingTabEventListener listener) {
        _slidingTabEventListener = listener;
    }

    public int getCurrentPosition() {
        return _currentPosition;
    }

    /**
     * Clears the old titles first, so it can rebind. A null pager leaves an empty strip with no
     * listener.
     */
    public void setViewPager(ViewPager viewPager) {
        _tabStrip.removeAllViews();

        _viewPager = viewPager;
        if (viewPager == null)
            return;

        viewPager.addOnPageChangeListener(new PageListener());
        populateTabs();

        // The pager may already be on a later page, so the selection is read from it rather than
        // assumed to be 0.
        _currentPosition = viewPager.getCurrentItem();
        _tabStrip.setSelection(_currentPosition, 0f);
        updateTabStyles();
    }

    /**
     * Builds one title per adapter page in page order, so strip child i is page i.
     * updateTabStyles, scrollToTab and TabStrip rely on that match. With no adapter, the strip
     * stays empty.
     */
    private void populateTabs() {
        PagerAdapter adapter = _viewPager.getAdapter();
        if (adapter == null)
            return;

        int padding = dp(16);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tvTab = new TextView(getContext());
            tvTab.setGravity(Gravity.CENTER);
            tvTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvTab.setAllCaps(true);
            tvTab.setSingleLine(true);
            tvTab.setPadding(padding, dp(12), padding, dp(12));
            tvTab.setText(adapter.getPageTitle(i));

            // A final copy of i for the click listener to capture.
            final int position = i;
            tvTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _viewPager.setCurrentItem(position);
                }
            });

            // Wrap width with weight 1 shares spare width equally when all tabs fit; otherwise the
            // strip grows and scrolls.
            _tabStrip.addView(tvTab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < _tabStrip.getChildCount(); i++) {
            // The cast holds because populateTabs adds only TextViews.
            TextView tvTab = (TextView) _tabStrip.getChildAt(i);
            boolean selected = i == _currentPosition;
            tvTab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            tvTab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    /**
     * Scrolls so the underline's current left edge sits roughly centred. For example, with
     * selected left 200, next left 350 and offset 0.4, x is 260. With a view width of 400 and a
     * tab width of 100, it subtracts 150, giving 110. A negative result is clamped to 0.
     */
    private void scrollToTab(int position, float offset) {
        View selected = _tabStrip.getChildAt(position);
        if (selected == null)
            return;

        int x = selected.getLeft();
        View next = _tabStrip.getChildAt(position + 1);
        if (next != null)
            x += (int) ((next.getLeft() - selected.getLeft()) * offset);

        // Keeps the selected tab roughly centred.
        x -= (getWidth() - selected.getWidth()) / 2;
        scrollTo(Math.max(0, x), 0);
    }

    /**
     * Converts dp to pixels and truncates; at density 2, dp(16) is 32.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Fires repeatedly during a swipe. position is the left page and positionOffset is its
            // fraction towards position+1, so the underline and scroll follow the finger.
            _tabStrip.setSelection(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Exceptions from the listener or the interstitial call are logged rather than thrown
            // into the pager's page-change dispatch.
            try {
                _currentPosition = position;
                updateTabStyles();
                _tabStrip.setSelection(position, 0f);
                scrollToTab(position, 0f);

                if (_slidingTabEventListener != null)
                    _slidingTabEventListener.onTabChanged(position);

                // The interstitial call is skipped when setActivity was never called.
                if (_activity != null)
                    Globals.showInterstitial(_activity);
            } catch (Exception ex) {
                Globals.log(ex);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Holds the tab views and draws the underline below the selected one, moved by the pager's
     * scroll offset towards the next tab.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint _indicatorPaint = new Paint();
        private final int _indicatorHeight;
        private int _selectedPosition = 0;
        private float _selectionOffset = 0f;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout without a background skips onDraw by default, so drawing is switched
            // on here for the underline.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            _indicatorPaint.setColor(COLOR_SELECTED);
            _indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        }

        void setSelection(int position, float offset) {
            _selectedPosition = position;
            _selectionOffset = offset;
            // The invalidate call makes onDraw run again with the new position and offset.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // A position past the last child, such as before any tabs exist, draws nothing.
            View selected = getChildAt(_selectedPosition);
            if (selected == null)
                return;

            int left = selected.getLeft();
            int right = selected.getRight();

            View next = getChildAt(_selectedPosition + 1);
            // Both edges move towards the next tab, so the underline's width also blends between
            // tabs of different widths. For example, with 0..100 moving towards 100..250 at offset
            // 0.5, it draws 50..175.
            if (_selectionOffset > 0f && next != null) {
                left = (int) (left + (next.getLeft() - left) * _selectionOffset);
                right = (int) (right + (next.getRight() - right) * _selectionOffset);
            }

            // The underline fills the bottom 3dp of the strip.
            canvas.drawRect(left, getHeight() - _indicatorHeight, right, getHeight(), _indicatorPaint);
        }
    }
}
