/*
 * Shows two ShareAccountListFragment pages in a pager: one created with mode 0 under the title
 * "我管理的" and one with mode 1 under "我关注的". Title taps move the pager, and page changes select the
 * matching title, which keeps the two in step. The right search button opens SearchAllAct and the
 * back button finishes the activity. The fragment registers on the event bus in onViewReady and
 * unregisters in onCleanup.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter2.FragmentListAdapter;
import app.fragment.BaseFragment;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;

import app.fragment2.ShareAccountListFragment;

import java.util.ArrayList;

public class MyShareAccountListMultiFragment extends BaseFragment {

    private CusViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    private TopBarForMultiFunc topBar;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Set only by title taps; swiping the pager does not update it.
     */
    private int currentTab = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fra_my_share_account_multi_list;
    }

    @Override
    protected void initArguments(Bundle arguments) {

    }

    @Override
    protected void initViews(View rootView) {
        initViews3(rootView);
    }

    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // The base class sees the event first; null intents stop here.
        super.onEventMainThread(intent);
        if (intent == null) return;
        String action = intent.getAction();
        TextUtils.isEmpty(action);
    }

    private void initViews3(View view) {
        topBar = (TopBarForMultiFunc) view.findViewById(R.id.topbar);
        topBar.setTitleList("我管理的", "我关注的");
        topBar.showArrowBack();
        // Registers the single right button; its id 1 is what onButtonClick checks for search.
        topBar.setRightButtons(new int[]{1});
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int idx) {
                // Tapping a title moves the pager with animation. When the page actually changes,
                // onPageSelected then re-selects the same title.
                currentTab = idx;
                switchTab(currentTab, true);
            }

            @Override
            public void onButtonClick(int iconId) {
                // 1 is the search button, 99 the back button
                if (iconId == 1) {
                    Intent intent = new Intent(activity, SearchAllAct.class);
                    com.calnonia.ismpbc.helper.ActivityNavigator.startActivity(activity, intent);
                }
                if (iconId == 99) {
                    finishActivity();
                }
            }

            @Override
            public void onLogoClick() {
            }

            @Override
            public void onMoodClick() {
            }
        });

        viewPager = view.findViewById(R.id.view_pager);
        // A limit of 5 exceeds the two pages, so neither page is torn down while the other is
        // shown.
        viewPager.setOffscreenPageLimit(5);
        Fragment fragmentManaged = new ShareAccountListFragment();
        Bundle args1 = new Bundle();
        args1.putInt("BUNDLE_MODE", 0);
        fragmentManaged.setArguments(args1);
        // Pages are added in title order, so a page index equals its title index; onTitleClick and
        // onPageSelected both rely on this.
        fragments.add(fragmentManaged);

        Fragment fragmentFollowed = new ShareAccountListFragment();
        Bundle args2 = new Bundle();
        args2.putInt("BUNDLE_MODE", 1);
        fragmentFollowed.setArguments(args2);
        fragments.add(fragmentFollowed);

        // Uses the child fragment manager because the pages live inside this fragment.
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                topBar.selectTitle(position);
            }
        });
    }


    /**
     * anim is passed to ViewPager.setCurrentItem as its smooth-scroll flag.
     */
    public void switchTab(int currentTab, boolean anim) {
        viewPager.setCurrentItem(currentTab, anim);
    }

    @Override
    public void markActive() {
        super.markActive();
    }

    @Override
    public void onRefreshTick() {
        super.onRefreshTick();
    }
}
