package com.calnonia.core.widget.parentRecyclerFramework;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.canyinghao.canrefresh.CusCanRefreshLayout;

/**
 * The bottom row of a parent list: a ViewPager of pages (CusCanRefreshLayout lists) made on
 * demand. Subclasses give the pager, the number of pages and the page for a position (under
 * either name), and hear page changes.
 */
public class ParentRecyclerViewHolder extends RecyclerView.ViewHolder {

    /** The page shown first. */
    protected int initialPage = 0;
    private final SparseArray<CusCanRefreshLayout> pageViews = new SparseArray<CusCanRefreshLayout>();
    private boolean pagerReady;

    public ParentRecyclerViewHolder(View itemView) {
        super(itemView);
        initPagerViews(itemView);
    }

    // ---- hooks; the holder calls the first, each one passes on to the next name ----

    protected void initPagerViews(View itemView) {
        initHolderViews(itemView);
    }

    protected void initHolderViews(View itemView) {
        initView(itemView);
    }

    protected void initView(View itemView) {
        initViews(itemView);
    }

    protected void initViews(View itemView) {
    }

    protected CusCanRefreshLayout createPage(int position) {
        return createPageView(position);
    }

    protected CusCanRefreshLayout createPageView(int position) {
        return null;
    }

    protected ViewPager getViewPager() {
        return null;
    }

    protected int getPageCount() {
        return 0;
    }

    /** The number of header rows above this pager row in the parent list. */
    public int getHeaderCount() {
        return 0;
    }

    protected void onPageSelected(int position) {
        onPageChanged(position);
    }

    protected void onPageChanged(int position) {
        selectTab(position);
    }

    protected void selectTab(int position) {
        updateTabStyle(position);
    }

    protected void updateTabStyle(int position) {
    }

    /** The page shown now. */
    public int getCurrentPage() {
        ViewPager pager = getViewPager();
        return pager == null || pager.getAdapter() == null ? initialPage : pager.getCurrentItem();
    }

    // ---- pager ----

    public <T extends View> T getView(int id) {
        return (T) itemView.findViewById(id);
    }

    /** The page of the position, made when first needed. */
    public CusCanRefreshLayout getPageView(int position) {
        CusCanRefreshLayout page = pageViews.get(position);
        if (page == null) {
            page = createPage(position);
            if (page != null) {
                pageViews.put(position, page);
            }
        }
        return page;
    }

    public CusCanRefreshLayout getCurrentPageView() {
        return pageViews.get(getCurrentPage());
    }

    /** Sets up the pager once: one page per position, and the page change hooks. */
    public void setupPager() {
        final ViewPager pager = getViewPager();
        if (pager == null || pagerReady) {
            return;
        }
        pagerReady = true;
        final int current = getCurrentPage();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return getPageCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = getPageView(position);
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ParentRecyclerViewHolder.this.onPageSelected(position);
            }
        });
        // the page a subclass names as its current one (the initial page unless it says otherwise)
        int first = Math.max(0, Math.min(current, getPageCount() - 1));
        pager.setCurrentItem(first, false);
    }
}
