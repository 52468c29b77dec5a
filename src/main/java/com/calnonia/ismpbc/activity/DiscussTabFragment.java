/*
 * Hosts two pages for one home, comments and articles, inside a view pager whose tabs are drawn by
 * a top bar. Tab clicks move the pager, and page changes select the matching tab, so the two stay
 * in step. The home id from this fragment's arguments is copied into each child's arguments.
 * Refresh enable and disable calls are passed on to both children, so they only work after
 * initViews has created them.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter2.FragmentListAdapter;
import app.fragment.BaseFragment;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;

import java.util.ArrayList;

public class DiscussTabFragment extends BaseFragment {
    private TopBarForMultiFunc topBar;
    private CusViewPager viewPager;
    private int currentIndex = 0;
    private FragmentListAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList();
    private CommentListFragment commentFragment;
    private GoodArticleFragment articleFragment;
    private long homeId;

    private void initViews4(View view) {
        topBar = (TopBarForMultiFunc) view.findViewById(R.id.topbar);
        // 设置tab
        topBar.setLogoStyle(1);
        // Title order must match the order of fragments below, since a tab index is used directly
        // as a pager position and a pager position as a tab index.
        topBar.setTitleList("评论", "文章");
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {

            @Override
            public void onTitleClick(int index) {
                // currentIndex records the last tapped tab; pager swipes update the top bar but
                // not this field.
                currentIndex = index;
                selectPage(currentIndex, true);
            }

            @Override
            public void onMoodClick() {
            }

            @Override
            public void onLogoClick() {
            }

            @Override
            public void onButtonClick(int index) {
            }
        });
        commentFragment = new CommentListFragment();
        // Each child gets its own bundle holding the same home id, read by that child in
        // initArguments.
        Bundle b = new Bundle();
        b.putLong("KEY_HOME_ID", homeId);
        commentFragment.setArguments(b);

        articleFragment = new GoodArticleFragment();
        Bundle b2 = new Bundle();
        b2.putLong("KEY_HOME_ID", homeId);
        articleFragment.setArguments(b2);
        fragments.add(commentFragment);
        fragments.add(articleFragment);
        viewPager = (CusViewPager) view.findViewById(R.id.view_pager);
        // With only two pages, a limit of 4 keeps both children and their loaded lists alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments, "评论", "文章");
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Moves the tab highlight when the user swipes, the reverse of onTitleClick.
                topBar.selectTitle(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        hideTips();
    }

    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    protected void initViews(View view) {
        initViews4(view);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    public void hideTips() {
        TextView broadcase_cast_tips = (TextView) rootView.findViewById(R.id.broad_cast_tips);
        // The logo style is set to the same value used in initViews4.
        topBar.setLogoStyle(1);
    }

    public void selectPage(int index, boolean isScroll) {
        // isScroll selects an animated scroll over an instant jump.
        viewPager.setCurrentItem(index, isScroll);
    }

    public void disableRefresh() {
        // Both child fields are null until initViews4 has run, so calling this earlier throws a
        // NullPointerException.
        commentFragment.disableRefresh();
        articleFragment.disableRefresh();
    }

    public void enableRefresh() {
        commentFragment.enableRefresh();
        articleFragment.enableRefresh();
    }

    @Override
    public void onEventMainThread(Intent event) {
        super.onEventMainThread(event);
        // Returns early on a null event or empty action, so the checks below can call equals on
        // the action safely.
        if (event == null || TextUtils.isEmpty(event.getAction())) return;
        if (event.getAction().equals("com.calnonia.action.login.success")) {

        }
        if (event.getAction().equals("com.calnonia.action.logout.success")) {

        }
    }

    @Override
    protected void initArguments(Bundle extras) {
        if (extras != null) {
            // Read before initViews4 runs, so the children receive this value; a missing key or
            // bundle leaves 0.
            homeId = extras.getLong("KEY_HOME_ID", 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_discuss_multi;
    }

}
