/*
 * Builds a vertical stack in code: a 1 px top line, the tab selector, a 1 px divider and a
 * ViewPager that takes the remaining height. The tabs and the pager are kept in step both ways. A
 * tab change moves the pager, and a page change selects the tab. setFragments fills the fragment
 * list that the adapter and getCurrentFragment read, and back presses and activity results go to
 * the shown fragment through that list. setIndexDefault must be called before setFragments for the
 * pager to start on that tab, because setFragments and reset both read indexDefault.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.fragment.BaseFragment;

/**
 * Tabs on top (a CusLinearSelector) over a pager of fragments: choosing a tab shows its fragment
 * and swiping the pager moves the tab. Back presses and activity results go to the fragment
 * shown.
 */
public class CusTopSelectionPager extends LinearLayout {

    /** How the tabs share the width: evenly, or each as wide as its title. */
    public enum FillStrategy {
        /**
         * setFillStrategy passes true to the selector for WRAP_CONTENT and false for MONO_SPACE.
         */
        MONO_SPACE, WRAP_CONTENT
    }

    private final View topLine;
    private final CusLinearSelector selector;
    private final View divider;
    private final ViewPager viewPager;
    /**
     * The adapter reads this list live for both count and items.
     */
    private final ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private Object[] passThroughArr;
    private boolean tabClickable = true;
    private boolean boldSelected = true;
    private boolean showRightButton = true;
    /**
     * The index of the tab to start on, used by setFragments and reset.
     */
    private int indexDefault;

    public CusTopSelectionPager(Context context) {
        this(context, null);
    }

    public CusTopSelectionPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topLine = new View(context);
        topLine.setBackgroundColor(Color.parseColor("#e5e5e5"));
        addView(topLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        selector = new CusLinearSelector(context);
        // 44 dp, truncated to px: at density 3 this is 132 px.
        addView(selector, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * getResources().getDisplayMetrics().density)));
        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
        addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        viewPager = new ViewPager(context);
        // FragmentPagerAdapter tags its fragments with the container's id, so a pager built in
        // code needs a generated one.
        viewPager.setId(View.generateViewId());
        // A height of 0 with weight 1 gives the pager all the height left below the tabs.
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        selector.setOnChangeTabListener(new CusLinearSelector.OnTabChangeListener() {
            @Override
            public void onTabChanged(int oldIndex, int newIndex) {
                // The pager is not moved when tabs are not clickable, when the index has no
                // fragment (more titles than fragments), or when it is already on that page. The
                // last check also stops a loop if the selector reports the change made by
                // onPageSelected.
                if (tabClickable && newIndex >= 0 && newIndex < fragments.size() && viewPager.getCurrentItem() != newIndex) {
                    viewPager.setCurrentItem(newIndex, true);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes and setCurrentItem calls both land here, so the tab follows every page
                // change.
                selector.selectWithoutCallback(position);
            }
        });
    }

    public CusLinearSelector getCusLinearSelector() {
        return selector;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setTitles(String[] titles) {
        selector.setTitles(titles);
    }

    public void setTabClickable(boolean tabClickable) {
        this.tabClickable = tabClickable;
    }

    public void setShowDivider(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowBottomDivider(boolean show) {
        setShowDivider(show);
    }

    public void setShowTopLine(boolean show) {
        topLine.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowRightButton(boolean show) {
        this.showRightButton = show;
    }

    public void setBoldSelected(boolean boldSelected) {
        this.boldSelected = boldSelected;
    }

    public void setFillStrategy(FillStrategy strategy) {
        selector.setStrategyWrapContent(strategy == FillStrategy.WRAP_CONTENT);
    }

    public void setItemsCountOneScreenInMonoSpaceMode(int count) {
        selector.setItemsCountOneScreenInMonoSpaceMode(count);
    }

    public void setLinearSelectorStyle(int style) {
        selector.setStyle(style);
    }

    /** The tab shown first. */
    public void setIndexDefault(int index) {
        this.indexDefault = index;
        selector.setIndexDefault(index);
    }

    /** Views of the screen the fragments may reach (the top bar, ...). */
    public void setPassThroughArr(Object[] passThroughArr) {
        this.passThroughArr = passThroughArr;
    }

    public Object[] getPassThroughArr() {
        return passThroughArr;
    }

    public void setRedPointCount(int position, int count, int status) {
        selector.updateRedPoint(position, count, status);
    }

    /** Shows the fragments in the pager, one per tab, starting at the default tab. */
    public void setFragments(FragmentActivity activity, ArrayList<BaseFragment> list) {
        fragments.clear();
        fragments.addAll(list);
        // Keeps every page's fragment alive: with 3 fragments the limit is 3. The limit is at
        // least 1 even for an empty list.
        viewPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
        // With this behaviour only the shown fragment is resumed; the others stop at started.
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // The pager starts at 0, so only a positive index in range needs setting. It is set
        // without animation, and an out-of-range index is ignored.
        if (indexDefault > 0 && indexDefault < fragments.size()) {
            viewPager.setCurrentItem(indexDefault, false);
        }
    }

    public int getCurrentFragmentIndex() {
        return viewPager.getCurrentItem();
    }

    public BaseFragment getCurrentFragment() {
        int index = getCurrentFragmentIndex();
        // The pager reports item 0 even with no fragments, so the range check returns null for an
        // empty list.
        return index >= 0 && index < fragments.size() ? fragments.get(index) : null;
    }

    /** Offers back to the fragment shown; true when it took it. */
    public boolean interceptBack() {
        BaseFragment fragment = getCurrentFragment();
        // False when there is no fragment, so the caller handles the back press itself.
        return fragment != null && fragment.handleBackPressed();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            // Only the shown fragment gets the result; fragments on other pages do not.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Back to the default tab. */
    public void reset() {
        if (viewPager.getAdapter() != null) {
            // Clamps the default into range without animation: indexDefault 5 with 3 fragments
            // goes to 2, and with none it goes to max(0, -1) = 0.
            viewPager.setCurrentItem(Math.max(0, Math.min(indexDefault, fragments.size() - 1)), false);
        }
    }
}
