/*
 * Shows pages in a ViewPager where page 0 copies the last item and the last page copies the first,
 * so the real items sit at pages 1 to descEdit. Callers set items and options with the chained
 * setters and then call start. start builds the pages through setImageList, which subclasses
 * override, then the dots and the adapter, and starts the timer. A page listener maps pager
 * positions back to item indices for the caller's listener and, when a scroll settles on a copy,
 * jumps to the page it copies. currentItem, the page list and descEdit are shared by the timer,
 * that listener and the adapter.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calnonia.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * A looping banner: a pager over one page per item plus a copy of the last item before the first
 * and of the first after the last, so swiping wraps around; optional auto play and a row of dots.
 * Subclasses build their own pages in setImageList; the default page is an image loaded from the
 * item's address.
 */
public class CusBanner extends FrameLayout {
    /** Indicator styles and positions (setBannerStyle / setIndicatorGravity). */
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    protected Context context;
    /** The same context, under the name the subclasses use when inflating pages. */
    protected Context labelLayout;
    /** Number of items (pages without the two wrap copies). */
    protected int descEdit;
    /** The pages, wrap copies included: descEdit + 2 views once filled. */
    protected List<View> firstPhoneEdit = new ArrayList<>();
    /** Shown while the banner has no items. */
    protected View hasChanges;
    protected ViewPager topbar;

    private final LinearLayout indicator;
    private List<?> imageUrls = new ArrayList<>();
    private boolean autoPlay = true;
    /**
     * Milliseconds between automatic moves.
     */
    private int delayTime = 3000;
    private int bannerStyle = CIRCLE_INDICATOR;
    private int indicatorGravity = CENTER;
    /**
     * Pager position, counting the leading copy, so 1 is the first real item.
     */
    private int currentItem = 1;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final Handler handler = new Handler();

    private final Runnable autoTask = new Runnable() {
        @Override
        public void run() {
            if (descEdit > 1 && autoPlay) {
                // Steps to the next page and wraps. With 3 items the pages are 0 to 4, so 1 goes
                // to 2, 3 goes to 4 (the copy of the first item), and 4 goes to 4 % 4 + 1 = 1
                // without animation, since page 4 shows the same item. The task posts itself
                // again, so it runs until autoPlay is off, there are fewer than 2 items, or its
                // callbacks are removed.
                currentItem = currentItem % (descEdit + 1) + 1;
                topbar.setCurrentItem(currentItem, currentItem != 1);
                handler.postDelayed(autoTask, delayTime);
            }
        }
    };

    public CusBanner(Context context) {
        this(context, null);
    }

    public CusBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.labelLayout = context;
        topbar = new ViewPager(context);
        // Added in this order, so the empty-state view draws over the pager and the dots draw over
        // both.
        addView(topbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hasChanges = new ImageView(context);
        addView(hasChanges, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        indicator.setPadding(pad, pad, pad, pad);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        topbar.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    // Outside listeners get item indices, not pager positions, so the copies never
                    // show through to them.
                    pageChangeListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Tracks the pager so the timer continues from a page the user swiped to.
                currentItem = position;
                updateIndicator();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(toRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // On a wrap copy, jump without animation to the page it copies.
                if (state == ViewPager.SCROLL_STATE_IDLE && descEdit > 1) {
                    // With 3 items, settling on page 0 jumps to page 3 and settling on page 4
                    // jumps to page 1. Waiting for idle lets the swipe finish on the copy first,
                    // and because both pages show the same item the jump is not seen.
                    if (currentItem == 0) {
                        topbar.setCurrentItem(descEdit, false);
                    } else if (currentItem == descEdit + 1) {
                        topbar.setCurrentItem(1, false);
                    }
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public CusBanner setImages(List<?> imageUrls) {
        // Null becomes an empty list. descEdit is taken from the size here, before start builds
        // anything.
        this.imageUrls = imageUrls == null ? new ArrayList<>() : imageUrls;
        this.descEdit = this.imageUrls.size();
        return this;
    }

    public CusBanner setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public CusBanner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public CusBanner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public CusBanner setIndicatorGravity(int gravity) {
        this.indicatorGravity = gravity;
        return this;
    }

    public CusBanner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
        return this;
    }

    /** Builds the pages for the items given to setImages and starts showing them. */
    public CusBanner start() {
        // Pages are built before the adapter is set, so the adapter's first getCount sees them.
        setImageList(imageUrls);
        buildIndicator();
        currentItem = 1;
        topbar.setAdapter(new BannerPagerAdapter());
        // With two or more items the first real page is shown. With one item, page 0 is shown,
        // which copies that same item, and there is no wrapping and no timer.
        topbar.setCurrentItem(descEdit > 1 ? 1 : 0, false);
        updateIndicator();
        startAutoPlay();
        return this;
    }

    /** Empties the page list before new pages are built. */
    protected void initImages() {
        firstPhoneEdit.clear();
    }

    /** Stops auto play and drops the pages. */
    public void clearBanner() {
        // Callbacks are removed first so the timer does not move over pages that are being
        // dropped.
        handler.removeCallbacks(autoTask);
        initImages();
        indicator.removeAllViews();
        if (topbar.getAdapter() != null) {
            // getItemPosition returns POSITION_NONE, so this makes the pager remove every page it
            // holds.
            topbar.getAdapter().notifyDataSetChanged();
        }
    }

    /** Default pages: one image per item, the item being its address, with the two wrap copies. */
    protected void setImageList(List<?> imageList) {
        // With no items, only the empty-state view is made visible and the page list is not
        // touched.
        if (imageList == null || imageList.isEmpty()) {
            hasChanges.setVisibility(VISIBLE);
            return;
        }
        hasChanges.setVisibility(GONE);
        initImages();
        int count = imageList.size();
        // Builds count + 2 pages: with items a, b, c the list is c, a, b, c, a.
        for (int i = 0; i <= count + 1; i++) {
            Object item;
            if (i == 0) {
                item = imageList.get(count - 1);
            } else if (i == count + 1) {
                item = imageList.get(0);
            } else {
                item = imageList.get(i - 1);
            }
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only String items are loaded; any other item gives an ImageView page with no image.
            if (item instanceof String) {
                ImageLoader2.getInstance().loadImage(context, imageView, (String) item);
            }
            firstPhoneEdit.add(imageView);
        }
    }

    private void startAutoPlay() {
        // Removing any pending task first means repeated start calls keep a single timer.
        handler.removeCallbacks(autoTask);
        if (autoPlay && descEdit > 1) {
            handler.postDelayed(autoTask, delayTime);
        }
    }

    private int toRealPosition(int position) {
        if (descEdit == 0) return 0;
        // Maps a pager position to an item index. With 3 items, page 0 gives -1, which is
        // corrected to 2 (the last item); page 4 gives 0, and page 2 gives 1. Java's % keeps the
        // sign of the dividend, hence the correction.
        int real = (position - 1) % descEdit;
        return real < 0 ? real + descEdit : real;
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        // Dots are shown only for the circle style and two or more items.
        if (bannerStyle != CIRCLE_INDICATOR || descEdit <= 1) {
            indicator.setVisibility(GONE);
            return;
        }
        indicator.setVisibility(VISIBLE);
        // LEFT and RIGHT map to START and END; CENTER or any other value centres the dots.
        int gravity = indicatorGravity == LEFT ? Gravity.START : indicatorGravity == RIGHT ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | gravity;
        // Dots are 6 dp wide, with a 3 dp margin on each side.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < descEdit; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            indicator.addView(dot, lp);
        }
    }

    private void updateIndicator() {
        // Each call sets a new oval on every dot: white for the current item and translucent white
        // for the rest.
        int selected = toRealPosition(currentItem);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? Color.WHITE : 0x88FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-posting timer so it does not keep running for a detached view.
        handler.removeCallbacks(autoTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Counts the wrap copies, so after setImageList with items this is descEdit + 2.
            return firstPhoneEdit.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = firstPhoneEdit.get(position);
            // The same View objects are handed out again on later calls, and a view can have only
            // one parent, so one still attached elsewhere is removed first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page instead of
            // keeping the old ones.
            return POSITION_NONE;
        }
    }
}
