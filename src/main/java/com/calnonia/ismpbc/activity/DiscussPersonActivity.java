/*
 * Builds a personal page for one contact: a user info bar bound to the contact read from the
 * intent, a top bar whose left button closes the page, and a three-page pager of fragments titled
 * 评论, 抬 and 杠. The pager and the title strip are linked both ways. Tapping a title moves the pager
 * through selectPage, and a page change highlights the matching title. readIntentArgs must have
 * stored userContact before bindViews runs, because initViews binds it and reads its id for the
 * fragment arguments.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter2.FragmentListAdapter;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.CusUserInfoBar;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;

import java.util.ArrayList;

/**
 * 用户讨论信息页
 */
public class DiscussPersonActivity extends BaseActivity {
    private CusViewPager viewPager;
    private DiscussListFragment commentFragment;
    /**
     * disagreeFragment is assigned a NoLimitListFragment, so that class must extend
     * SpringCommentFragment for this field to hold it.
     */
    private SpringCommentFragment agreeFragment, disagreeFragment;
    private TopBarForMultiFunc topBar;
    private FragmentListAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private CloudContact userContact;

    /**
     * Shared by the title-tap listener; the index is a pager position, 0 to 2 here.
     */
    private void selectPage(int index, boolean animSmooth) {
        viewPager.setCurrentItem(index, animSmooth);
    }

    protected void initViews(View v) {
        CusUserInfoBar cusUserInfoBar = (CusUserInfoBar) v.findViewById(R.id.head);
        cusUserInfoBar.bind(userContact, CusUserInfoBar.Mode.PERSONAL_PAGE);
        // 顶部导航
        Topbar topbar = (Topbar) v.findViewById(R.id.topbar);
        topbar.setTitle("个人主页");
        // Only the left (back) button is shown, so the centre and right callbacks below are left
        // empty.
        topbar.showButtons(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onCenterClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
        // 目录控件
        topBar = (TopBarForMultiFunc) findViewById(R.id.viewPagerTitles);
        // Title order must match the fragments list order, since a tapped title index is passed
        // straight to the pager.
        topBar.setTitleList("评论", "抬", "杠");
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {

            @Override
            public void onButtonClick(int leftIconIndex) {
            }

            @Override
            public void onTitleClick(int index) {
                selectPage(index, true);
            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onLogoClick() {
            }
        });

        commentFragment = new DiscussListFragment();
        agreeFragment = new SpringCommentFragment();
        disagreeFragment = new NoLimitListFragment();

        // The comment fragment gets the contact id under the key "aid".
        Bundle args = new Bundle();
        args.putLong("aid", userContact.getId());
        commentFragment.setArguments(args);

        Bundle argsSpring = new Bundle();
        argsSpring.putLong("aid", userContact.getId());
        agreeFragment.setArguments(argsSpring);
        // One Bundle instance is handed to both the 抬 and 杠 fragments, so both receive the same
        // "aid" value.
        disagreeFragment.setArguments(argsSpring);

        // Adding order fixes pager positions: 0 is comments, 1 is 抬, 2 is 杠.
        fragments.add(commentFragment);
        fragments.add(agreeFragment);
        fragments.add(disagreeFragment);

        viewPager = (CusViewPager) findViewById(R.id.view_pager);
        // A limit of 3 with only three pages keeps every fragment alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        // The adapter gets the same three titles in the same order as the fragments, so index i
        // names the same page in the strip and in the pager.
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments, "评论", "抬", "杠");
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the strip highlight in step when the user swipes rather than taps a title.
                topBar.selectTitle(position);
            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    @Override
    protected void bindViews(View v) {
        initViews(v);
        initData();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        userContact = (CloudContact) bundle.getSerializable("userinfo");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_discuss_person;
    }

    private void initData() {
    }
}
