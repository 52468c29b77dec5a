/*
 * Collections screen with two tabs, articles and comments, each a fragment inside a CusViewPager.
 * The tab bar and the pager are kept in step both ways: a title tap pages smoothly to that index
 * and a page change highlights the matching title. Because of this, the order in fragments must
 * match the title order "文章", "评论". The top bar closes on the left area, shows a search icon in
 * area 4 and sends right-area taps to onSearchClick.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter2.FragmentListAdapter;
import app.fragment2.ArticleCollectionListFragment;
import app.fragment2.CommentCollectionListFragment;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;

import java.util.ArrayList;

public class MyArticleAndCommentCollectionAct extends BaseActivity {
    private Topbar topbar;
    private TopBarForMultiFunc topSelectionBar;
    private CusViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentListAdapter pagerAdapter;
    private ArticleCollectionListFragment articleFragment;
    private CommentCollectionListFragment commentFragment;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_article_collection;
    }

    private void initTopbar() {
        topbar = findViewById(R.id.topbar);
        topbar.setTitle("收藏");
        topbar.setAreaIcon(R.drawable.topbar_icon_search, 4);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightAreaClick(View v) {
                onSearchClick();
            }

            @Override
            public void onLeftAreaClick(View view) {
                finish();
            }

            @Override
            public void onTitleAreaClick(View v) {
            }
        });
    }

    private void onSearchClick() {

    }


    @Override
    protected void bindViews(View container) {
        initTopbar();
        topSelectionBar = findViewById(R.id.top_selection_bar);
        topSelectionBar.setTitleList("文章", "评论");
        topSelectionBar.layoutTitleWithRight();
        topSelectionBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int index) {
                // viewPager is assigned later in bindViews; this callback only runs on taps after
                // bindViews returns, so it sees the pager.
                viewPager.setCurrentItem(index, true);
            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onButtonClick(int clickId) {

            }
        });
        // Index 0 is articles and 1 is comments, matching the titles given to both the tab bar and
        // the adapter.
        articleFragment = new ArticleCollectionListFragment();
        commentFragment = new CommentCollectionListFragment();
        fragments.add(articleFragment);
        fragments.add(commentFragment);
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments, "文章", "评论");
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted title in step when the user swipes between pages.
                topSelectionBar.selectTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
