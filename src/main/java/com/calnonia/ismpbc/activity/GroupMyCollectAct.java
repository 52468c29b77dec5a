/*
 * Shows the user's collections as pages in a ViewPager with a sliding tab strip, plus a search bar
 * that opens a separate search screen. The account id, source type and target contact come from
 * the starting Intent and are handed to the pager adapter. The search screen receives the source
 * type and target contact but not the account id.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import adapter.CollectPagerAdapter;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ScreenUtil;

public class GroupMyCollectAct extends BaseActivity {
    private LinearLayout searchLayout;
    private Topbar topbar;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private CollectPagerAdapter pagerAdapter;


    private long showAccountId;
    /**
     * Set only in onRestoreInstanceState, so it is true in initData only if that callback ran
     * first.
     */
    private boolean restored;
    private int fromType;
    private AbsModel targetContact;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_collect;
    }

    private void initViews() {
        searchLayout = (LinearLayout) findView(R.id.ll_search);
        topbar = (Topbar) findView(R.id.topbar);
        tabLayout = (SlidingTabLayout) findView(R.id.tab);
        viewPager = (ViewPager) findView(R.id.viewPager);
    }

    private void initData() {
        showAccountId = getIntent().getLongExtra("showAccountId", -1);
        fromType = getIntent().getIntExtra("fromType", 0);
        targetContact = (AbsModel) getIntent().getSerializableExtra("targetContact");
        topbar.setTitle("收藏");
        topbar.setButtonVisibility(true, false, false);
        pagerAdapter = new CollectPagerAdapter(getSupportFragmentManager(), showAccountId, fromType, targetContact);
        // When state was restored, the new adapter is notified before it is attached to the pager.
        if(restored){
            pagerAdapter.notifyDataSetChanged();
        }
        viewPager.setAdapter(pagerAdapter);
        // Takes one fifth of the screen width in pixels and converts it to dp for the tab strip,
        // so five tabs fill the screen width.
        tabLayout.setTabWidth(ScreenUtil.px2dp(self, ScreenUtil.getScreenWidth(self) / 5));
        tabLayout.setViewPager(viewPager);
        // Keeps up to five pages on each side of the current one alive instead of recreating them
        // when the user swipes.
        viewPager.setOffscreenPageLimit(5);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(self, MyCollectSearchAct.class);
                it.putExtra("fromType", fromType);
                it.putExtra("targetContact", targetContact);
                startActivity(it);
            }
        });

    }

    @Override
    protected void bindViews(View view) {
        initViews();
        initData();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restored = true;
    }
}
