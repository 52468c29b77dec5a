package pager;

/**
 * Page events of a one-page-at-a-time list.
 */
public interface OnViewPagerListener {
    /**
     * The first layout has finished.
     */
    void onInitComplete();

    /**
     * A page has scrolled off; isNext tells which side it left by.
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * A page has settled; isBottom is true for the last page.
     */
    void onPageSelected(int position, boolean isBottom);
}
