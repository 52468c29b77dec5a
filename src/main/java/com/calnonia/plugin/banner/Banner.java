/*
 * Wraps a ViewPager that fills the frame; its adapter asks the PageViewCreator for one view per
 * item in pages. setPages replaces that list and refreshes the adapter. Auto play is a Runnable
 * posted on a main-looper handler that advances one page and reposts itself. setPages and
 * setAutoPlay restart it, and detaching cancels it. The setters return this so they can be
 * chained.
 */
package com.calnonia.plugin.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import pager.PageViewCreator;

/**
 * A paging banner: one page per data item, built by a PageViewCreator, with side margins
 * between pages and, when auto play is on, turning every few seconds.
 */
public class Banner extends FrameLayout {

    /**
     * Milliseconds between two automatic turns, and before the first one.
     */
    private static final long AUTO_PLAY_INTERVAL = 3000L;

    private final ViewPager pager;
    private final List<Object> pages = new ArrayList<>();
    private PageViewCreator creator;
    private boolean autoPlay = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Checks autoPlay and the page count again on every run, so turning auto play off or dropping
     * to one page ends the chain. The modulo wraps the last page back to the first: with 4 pages,
     * item 3 goes to 0.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && pages.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size(), true);
                handler.postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new BannerAdapter());
    }

    public Banner setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        restart();
        return this;
    }

    /** The gap on each side of a page (pixels), and between two pages. */
    public Banner setPageMargins(int sideMargin, int pageMargin) {
        // With clipping off on the frame and padding not clipped on the pager, the neighbouring
        // pages show inside the side gaps.
        setClipChildren(false);
        pager.setClipToPadding(false);
        pager.setPadding(sideMargin, 0, sideMargin, 0);
        pager.setPageMargin(pageMargin);
        return this;
    }

    public Banner setPageCreator(PageViewCreator creator) {
        this.creator = creator;
        return this;
    }

    public Banner addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
        return this;
    }

    public Banner setPages(List<?> data) {
        pages.clear();
        if (data != null) {
            pages.addAll(data);
        }
        // Because getItemPosition returns POSITION_NONE, this discards and recreates every page,
        // not only the changed ones.
        pager.getAdapter().notifyDataSetChanged();
        restart();
        return this;
    }

    public ViewPager getViewPager() {
        return pager;
    }

    private void restart() {
        // Removing the callback first keeps at most one turn pending, so repeated calls don't make
        // the pages turn faster.
        handler.removeCallbacks(turn);
        if (autoPlay && pages.size() > 1) {
            handler.postDelayed(turn, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending turn so the pager is no longer turned once the view leaves the
        // window.
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Without a creator, an empty view fills the page so the pager still has one view per
            // item.
            View view = creator == null ? new View(container.getContext())
                    : creator.createView(container.getContext(), position, pages.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
