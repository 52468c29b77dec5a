/*
 * Shows one organization message list page, an OrganizationRmsgListFragment2, inside a
 * CusViewPager whose multi-title top bar is built but kept hidden. initArguments must store the
 * organization id before initTopBar runs, because the id is copied into the child page's Bundle
 * there. When a page is selected, all Jzvd videos are released and the selected LazyFragment is
 * asked to load. When the host becomes active or gets a refresh tick, video is resumed or paused
 * through GroupApplication. Callers can switch pager swiping with setForceScanScroll and push an
 * AldeRioInfo to every page with updateAldeRioInfo.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;

import app.adapter2.FragmentListAdapter;
import app.fragment.BaseFragment;
import app.fragment.LazyFragment;

import java.util.ArrayList;

public class OrganizationRmsgListFragment extends BaseFragment {

    private TopBarForMultiFunc topBar;
    private CusViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Index of the page last reported by onPageSelected, kept so the handler can reach the page
     * that was shown before.
     */
    private int currentPage = 0;
    /**
     * Read from the arguments, and 0 when the key is absent.
     */
    private long organizationId;
    /**
     * Starts false, so the first updateTopBarVisibility call locks swiping and snaps to page 0
     * until setForceScanScroll changes it.
     */
    private boolean scanScrollEnabled = false;

    private void initTopBar(View contentView) {
        topBar = contentView.findViewById(R.id.topbar);
        topBar.setTitleList("动态", "上级组织动态");
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int index) {
                // A title index is used directly as the pager position.
                viewPager.setCurrentItem(index, true);
            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onButtonClick(int type) {

            }
        });
        topBar.setVisibility(View.GONE);

        viewPager = contentView.findViewById(R.id.view_pager);
        // Keeps up to five pages on each side of the current one alive, so their loaded state
        // survives page changes.
        viewPager.setOffscreenPageLimit(5);
        OrganizationRmsgListFragment2 fragment = new OrganizationRmsgListFragment2();
        Bundle b1 = new Bundle();
        // Lazy loading is off for this page, so it does not wait to be shown before loading.
        b1.putBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", false);
        b1.putLong("BUNDLE_REQUEST_ORGANIZATION_ID", organizationId);
        b1.putInt("BUNDLE_REQUEST_UP_FLAG", 2);
        fragment.setArguments(b1);
        fragments.add(fragment);

        // The top bar and pager are both set by now, so this call applies the current
        // scanScrollEnabled value instead of returning early.
        updateTopBarVisibility();

        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stops any playing video so it does not keep playing on a page that has left the
                // screen.
                Jzvd.releaseAllVideos();

                // For a move from page 0 to page 1, oldPage is 0 and currentPage becomes 1. The
                // new page is loaded and the old page gets onPageShown.
                int oldPage = currentPage;
                currentPage = position;
                topBar.selectTitle(currentPage);
                Fragment fragment = fragments.get(currentPage);
                Fragment fragment0 = fragments.get(oldPage);
                if (fragment instanceof LazyFragment) {
                    if (oldPage == currentPage) {
                        ((LazyFragment) fragment).loadWithArgs(null);
                    } else {
                        ((LazyFragment) fragment).loadWithArgs(null);
                        ((LazyFragment) fragment0).onPageShown();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Resets the index, so the first onPageSelected compares against page 0.
        currentPage = 0;
        viewPager.setCurrentItem(currentPage, false);
    }

    private void updateTopBarVisibility() {
        // setForceScanScroll can run before initViews. The guard skips the view changes then, and
        // initTopBar applies the stored flag later.
        if (topBar == null || viewPager == null)
            return;
        if (scanScrollEnabled) {
            topBar.setVisibility(View.GONE);
            viewPager.setScanScroll(true);
        } else {
            topBar.setVisibility(View.GONE);
            viewPager.setScanScroll(false);
            // With swiping locked, the pager is forced back to the first page.
            viewPager.setCurrentItem(0, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_rmsg_for_organization_list;
    }

    @Override
    protected void initViews(View contentView) {
        initTopBar(contentView);
    }

    @Override
    protected void initArguments(Bundle arguments) {
        if (arguments != null) {
            organizationId = arguments.getLong("BUNDLE_REQUEST_ORGANIZATION_ID", 0);
        }
    }

    public void setForceScanScroll(boolean scan) {
        // scrolling is always enabled, whatever is passed
        scanScrollEnabled = scan | true;
        updateTopBarVisibility();
    }

    public void updateAldeRioInfo(AldeRioInfo homeInfo) {
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                // The cast holds because initTopBar adds only OrganizationRmsgListFragment2 pages
                // to the list.
                OrganizationRmsgListFragment2 fragment = (OrganizationRmsgListFragment2) fragments.get(i);
                fragment.setHomeInfo(homeInfo);
            }
        }
    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }

    @Override
    public void markActive() {
        super.markActive();
        // Resumes the host activity's video when this fragment becomes active.
        GroupApplication.getInstance2().resumeVideo(activity);
    }

    @Override
    public void onRefreshTick() {
        super.onRefreshTick();
        // Pauses video on each refresh tick.
        GroupApplication.getInstance2().pauseVideo(activity);
    }

    @Override
    public void onViewReady() {
        // Registered here and unregistered in onCleanup, so the fragment gets events only while
        // its view exists.
        eventBus.register(this);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEventMainThread(Intent event) {
        super.onEventMainThread(event);
        // Events without an action are dropped, and no action is handled past this check.
        if (event == null || TextUtils.isEmpty(event.getAction())) {
            return;
        }
    }

}
