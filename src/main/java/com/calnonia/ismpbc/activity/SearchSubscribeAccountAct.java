/*
 * Hosts two search pages in a pager under a two-title top bar and keeps the selected title and
 * page in step. A title tap moves the pager through selectTab, and a swipe selects the matching
 * title through onPageSelected. For this to work, title index i must match fragments index i. The
 * screen registers on the event bus once its content is set and unregisters when it is destroyed.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;

import app.adapter2.FragmentListAdapter;
import app.fragment2.OfficialAccountSearchFragment;
import app.fragment2.SearchSubscribeFragment;

import java.util.ArrayList;

public class SearchSubscribeAccountAct extends BaseActivity {
    private TopBarForMultiFunc topBar;
    private FragmentListAdapter pagerAdapter;
    private CusViewPager viewPager;
    private SearchSubscribeFragment accountFragment;
    private OfficialAccountSearchFragment mediaFragment;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void bindViews(View contentView) {
        topBar = (TopBarForMultiFunc) findViewById(R.id.topbar);
        // Title order matches the fragment order added below: index 0 is the subscription-account
        // search, index 1 the media search.
        topBar.setTitleList("订阅号", "已收录的媒体");
        topBar.layoutTitleWithRight();
        topBar.showArrowBack();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int position) {
                selectTab(position, true);

            }

            @Override
            public void onButtonClick(int viewId) {
                // Only a button id of 99 closes the screen; other ids are ignored.
                if (viewId == 99) {
                    finish();
                }
            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onMoodClick() {

            }
        });


        accountFragment = new SearchSubscribeFragment();
        mediaFragment = new OfficialAccountSearchFragment();

        fragments.add(accountFragment);
        fragments.add(mediaFragment);
        viewPager = (CusViewPager) findViewById(R.id.view_pager);
        // With only two pages, a limit of 8 keeps both fragments alive, so switching tabs rebuilds
        // neither.
        viewPager.setOffscreenPageLimit(8);
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the top bar in step when the user swipes instead of tapping a title.
                topBar.selectTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * @param smoothScroll 是否有滑动过程
     */
    private void selectTab(int position, boolean smoothScroll) {
        viewPager.setCurrentItem(position, smoothScroll);
    }

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed; the two must stay matched so a
        // destroyed screen stops receiving events.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);

        // Null or action-less intents stop here; an intent with an action also ends the method,
        // since nothing follows the check.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_subscribe_account_and_wxgzh;
    }
}
