/*
 * Shows a list of top items one page each and turns the page automatically every PAGING_DELAY
 * milliseconds, wrapping from the last page to the first. setItems copies the list, rebuilds the
 * pages and restarts the timer only when the contents differ. Attaching starts the timer if items
 * exist. Detaching cancels it and empties the items, so a reattached pager shows nothing until
 * setItems is called again. The timer fires on its own thread and posts each page change to the UI
 * thread.
 */
package com.ixritec.common.gui.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixritec.common.network.models.blackmarket.BlackmarketTopItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BlackmarketPager extends ViewPager {

    /**
     * Milliseconds; used both as the wait before the first turn and as the period between turns.
     */
    public static final int PAGING_DELAY = 5000;

    private Timer pagingTimer;
    private PagingTask pagingTask;
    /**
     * Starts empty so the equals check in setItems works on the first call; the adapter reads this
     * field directly.
     */
    private List<BlackmarketTopItem> items = new ArrayList<>();

    public BlackmarketPager(Context context) {
        super(context);
        init();
    }

    public BlackmarketPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setAdapter(topItemPagerAdapter);
    }

    public void setItems(List<BlackmarketTopItem> items) {
        // List equals compares elements in order; an equal list leaves the pages and timer
        // untouched, so the current page is kept. items must not be null, as copying it would
        // throw.
        if (!this.items.equals(items)) {
            this.items = new ArrayList<>(items);
            topItemPagerAdapter.notifyDataSetChanged();

            updateTimer();
        }
    }

    /**
     * Field initializers run right after super(), so this is already set when the constructors
     * call init.
     */
    private final PagerAdapter topItemPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BlackmarketLuckyItemView view = new BlackmarketLuckyItemView(getContext());
            view.setInfo(items.get(position), true);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt on every change, so a new list of the same size is shown too.
            return POSITION_NONE;
        }
    };

    public void updateTimer() {
        // Cancels any previous timer first so only one paging task runs at a time; a detached
        // pager gets none until it is attached again.
        clearTimers();
        if (!isAttachedToWindow()) return;

        pagingTimer = new Timer();
        pagingTask = new PagingTask();
        // A cancelled Timer cannot be reused, which is why a new Timer and task are built each
        // time.
        pagingTimer.schedule(pagingTask, PAGING_DELAY, PAGING_DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Items are present here only when setItems was called while detached, where updateTimer
        // returned early.
        if (!items.isEmpty()) updateTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearTimers();

        items.clear();
        // Drops every page, since the adapter's count is now zero.
        topItemPagerAdapter.notifyDataSetChanged();
    }

    private void clearTimers() {
        if (pagingTask != null) pagingTask.cancel();
        if (pagingTimer != null) pagingTimer.cancel();
        pagingTimer = null;
        pagingTask = null;
    }

    class PagingTask extends TimerTask {
        @Override
        public void run() {
            // Page changes go through post because the task runs on the Timer thread.
            post(new Runnable() {
                @Override
                public void run() {
                    // With 3 items the pages go 0, 1, 2, then back to 0.
                    if (getCurrentItem() != items.size() - 1) {
                        setCurrentItem(getCurrentItem() + 1);
                    } else {
                        setCurrentItem(0);
                    }
                }
            });
        }
    }
}
