/*
 * Shows two child fragments in a swipeable pager under a top bar with two titles. A title tap
 * moves the pager through selectPage, and a page change moves the title highlight back, so the two
 * stay in step through these listeners. The right buttons open the create-share-account and search
 * screens, and button 99 finishes the hosting activity. Swiping is enabled according to the login
 * state at setup time. The event bus is registered in onViewReady and released in onCleanup.
 */
package com.calnonia.ismpbc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.account.BaseApplication;
import app.adapter2.FragmentListAdapter;
import app.fragment.BaseFragment;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.CreateShareAccountAct;
import com.calnonia.ismpbc.activity.SearchAllAct;
import com.calnonia.ismpbc.activity.ShareAccountRmsgListFragment;
import com.calnonia.ismpbc.activity.MyShareAccountFragment;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import java.util.ArrayList;

//分享号首页
public class ShareAccountMultiFragment extends BaseFragment {

    private CusViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TopBarForMultiFunc topBar;
    private MyShareAccountFragment shareFragment;
    private ShareAccountRmsgListFragment recommendFragment;
    /**
     * Index of the last title tapped; swiping updates the top bar but not this field.
     */
    private int currentIndex = 0;


    private void setupViews(View view) {
        topBar = view.findViewById(R.id.topbar);
        topBar.setTitleList("分享号", "朋友的选推");
        topBar.setRightButtons(new int[]{1, 0});
        topBar.layoutTitleWithRight();
        topBar.showArrowBack();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onTitleClick(int index) {
                currentIndex = index;
                selectPage(currentIndex, true);
            }

            @Override
            public void onButtonClick(int which) {
                if (which == 0) {
                    Intent intent = new Intent(activity, CreateShareAccountAct.class);
                    ActivityNavigator.startActivity(activity, intent);
                }
                if (which == 1) {
                    Intent intent = new Intent(activity, SearchAllAct.class);
                    ActivityNavigator.startActivity(activity, intent);
                }
                if (which == 99) {
                    finishActivity();
                }
            }

            @Override
            public void onMoodClick() {

            }

        });

        // The order in fragments has to match the titles at 619 and on the top bar: page 0 is
        // shareFragment and page 1 is recommendFragment.
        shareFragment = new MyShareAccountFragment();
        recommendFragment = new ShareAccountRmsgListFragment();

        fragments.add(shareFragment);
        fragments.add(recommendFragment);
        viewPager = view.findViewById(R.id.view_pager);
        // A limit of 4 is above the two pages, so both child fragments stay attached while
        // swiping.
        viewPager.setOffscreenPageLimit(4);

        String[] arrays = {"分享号", "朋友的选推"};
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments, arrays);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                topBar.selectTitle(index);
            }
        });
        if (viewPager != null) {
            // Checked once here; the event handler below does nothing beyond super, so a later
            // login does not change this setting.
            viewPager.setScanScroll(BaseApplication.getInstance().isLoggedIn());
        }
    }

    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    protected void initViews(View view) {
        setupViews(view);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }


    @Override
    protected void initArguments(Bundle args) {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fra_share_account_multi;
    }

    /**
     * viewPager is assigned only in setupViews, so callers must wait until initViews has run; b is
     * passed on as the smooth-scroll flag.
     */
    public void selectPage(int index, boolean b) {
        viewPager.setCurrentItem(index,b);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        // Events with no action return early.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
    }
}
