/*
 * Builds a top bar with an avatar logo, a search bar and a right button, and a CusViewPager of
 * seven RmsgListFragment2 pages. The pages are, in order, FOLLOW, DEPTH_1 to DEPTH_5 and
 * MANUAL_SELECT. Every page gets the same channel id, lazy-load flag and read-record flag from the
 * arguments, and the pages differ only by request type. The CusPersonRelationDepthSelector and the
 * pager follow each other: a selector change moves the pager to the type's ordinal, and a page
 * change updates the selector. The fragment starts on the DEPTH_1 page. Login and logout events
 * refresh the avatar and the no-login cover, and unread-count events update the selector's count.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.NoLoginEmptyViewController;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.util.RmsgUnreadCounter;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusPersonRelationDepthSelector;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import app.account.BaseApplication;
import app.adapter2.FragmentListAdapter;
import app.fragment.BaseFragment;
import app.fragment.LazyFragment;

import java.util.ArrayList;

public class RmsgListFragment extends BaseFragment {

    private PopupWindow popupWindow;
    private TopBarForMultiFunc topBar;
    private CusPersonRelationDepthSelector relationDepthSelector;
    private FragmentListAdapter pagerAdapter;
    private CusViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String channelId = "";
    /**
     * When false, the top bar is hidden but still set up, so later calls on it still work.
     */
    private boolean hasTopBar = true;
    private int currentPage = 0;
    /**
     * Copied into each page's Bundle, and true when the argument is absent.
     */
    private boolean enableLazyLoad = true;
    private boolean needRecordReadRmsgId = false;

    private void initTopBar(View contentView) {
        topBar = contentView.findViewById(R.id.topbar);
        // Lets ImmersionBar fit the top bar below the status bar.
        ImmersionBar.setTitleBar(this, topBar);
        topBar.setVisibility(hasTopBar ? View.VISIBLE : View.GONE);
        topBar.setLogoStyle(0);
        // Declares one right button of type 0, which onButtonClick routes to onTopBarSearchClick.
        topBar.setRightButtons(new int[]{0});
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int index) {
            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onLogoClick() {
                Intent intent = new Intent(activity, HomeMyselfAct.class);
                ActivityNavigator.startActivity(activity, intent);
            }

            @Override
            public void onButtonClick(int type) {
                // Type 1 opens the global search screen and type 0 goes to onTopBarSearchClick.
                // Other types are ignored.
                if (type == 1) {
                    Intent intent = new Intent(activity, SearchAllAct.class);
                    ActivityNavigator.startActivity(activity, intent);
                }
                if (type == 0) {
                    onTopBarSearchClick();
                }
            }
        });
        topBar.showSearchBar("医用口罩", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WidgetUtil.checkLoggedIn(activity))
                    return;
                Intent intent = new Intent(activity, SearchAllAct.class);
                ActivityNavigator.startActivity(activity, intent);
            }
        });
        // Sets the logo before the pages are built, based on the current login state.
        refreshTopBarAvatar();

        viewPager = contentView.findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(5);
        RmsgListFragment2 fragment = new RmsgListFragment2();
        Bundle b1 = new Bundle();
        // All seven Bundles follow this pattern and differ only in BUNDLE_REQUEST_TYPE_INT.
        b1.putBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", enableLazyLoad);
        b1.putBoolean("BUNDLE_NEED_RECORD_READ_RMSG_ID", needRecordReadRmsgId);
        b1.putInt("BUNDLE_IN_CHANNEL_FLAG", 1);
        // Request types come from CusPersonRelationDepthSelector.toIndex, so a page's type matches
        // the selector's numbering.
        b1.putInt("BUNDLE_REQUEST_TYPE_INT",
                CusPersonRelationDepthSelector.toIndex(CusPersonRelationDepthSelector.SeekType.FOLLOW));
        b1.putString("BUNDLE_REQUEST_CHANNEL_ID", channelId);
        fragment.setArguments(b1);
        fragments.add(fragment);
        RmsgListFragment2 fragment1 = new RmsgListFragment2();
        Bundle b11 = new Bundle();
        b11.putBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", enableLazyLoad);
        b11.putBoolean("BUNDLE_NEED_RECORD_READ_RMSG_ID", needRecordReadRmsgId);
        b11.putInt("BUNDLE_IN_CHANNEL_FLAG", 1);
        b11.putInt("BUNDLE_REQUEST_TYPE_INT",
                CusPersonRelationDepthSelector.toIndex(CusPersonRelationDepthSelector.SeekType.DEPTH_1));
        b11.putString("BUNDLE_REQUEST_CHANNEL_ID", channelId);
        fragment1.setArguments(b11);
        fragments.add(fragment1);
        RmsgListFragment2 fragment2 = new RmsgListFragment2();
        Bundle b2 = new Bundle();
        b2.putBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", enableLazyLoad);
        b2.putBoolean("BUNDLE_NEED_RECORD_READ_RMSG_ID", needRecordReadRmsgId);
        b2.putInt("BUNDLE_IN_CHANNEL_FLAG", 1);
        b2.putInt("BUNDLE_REQUEST_TYPE_INT",
                CusPersonRelationDepthSelector.toIndex(CusPersonRelationDepthSelector.SeekType.DEPTH_2));
        b2.putString("BUNDLE_REQUEST_CHANNEL_ID", channelId);
        fragment2.setArguments(b2);
        fragments.add(fragment2);
        RmsgListFragment2 fragment3 = new RmsgListFragment2();
        Bundle b3 = new Bundle();
        b3.putBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", enableLazyLoad);
        b3.putBoolean("BUNDLE_NEED_RECORD_READ_RMSG_ID", needRecordReadRmsgId);
        b3.putInt("BUNDLE_IN_CHANNEL_FLAG", 1);
        b3.putInt("BUNDLE_REQUEST_TYPE_INT",
                CusPersonRelationDepthSelector.toIndex(CusPersonRelationDepthSelector.SeekType.DEPTH_3));
        b3.putString("BUNDLE_REQUEST_CHANNEL_ID", channelId);
        fragment3.setArguments(b3);
        fragments.add(fragment3);
        RmsgListFragment2 fragment4 = new RmsgListFragment2();
        Bundle b4 = new Bundle();
        b4.putBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", enableLazyLoad);
        b4.putBoolean("BUNDLE_NEED_RECORD_READ_RMSG_ID", needRecordReadRmsgId);
        b4.putInt("BUNDLE_IN_CHANNEL_FLAG", 1);
        b4.putInt("BUNDLE_REQUEST_TYPE_INT",
                CusPersonRelationDepthSelector.toIndex(CusPersonRelationDepthSelector.SeekType.DEPTH_4));
        b4.putString("BUNDLE_REQUEST_CHANNEL_ID", channelId);
        fragment4.setArguments(b4);
        fragments.add(fragment4);
        RmsgListFragment2 fragment5 = new RmsgListFragment2();
        Bundle b5 = new Bundle();
        b5.putBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", enableLazyLoad);
        b5.putBoolean("BUNDLE_NEED_RECORD_READ_RMSG_ID", needRecordReadRmsgId);
        b5.putInt("BUNDLE_IN_CHANNEL_FLAG", 1);
        b5.putInt("BUNDLE_REQUEST_TYPE_INT",
                CusPersonRelationDepthSelector.toIndex(CusPersonRelationDepthSelector.SeekType.DEPTH_5));
        b5.putString("BUNDLE_REQUEST_CHANNEL_ID", channelId);
        fragment5.setArguments(b5);
        fragments.add(fragment5);
        RmsgListFragment2 fragment6 = new RmsgListFragment2();
        Bundle b6 = new Bundle();
        b6.putBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", enableLazyLoad);
        b6.putBoolean("BUNDLE_NEED_RECORD_READ_RMSG_ID", needRecordReadRmsgId);
        b6.putInt("BUNDLE_IN_CHANNEL_FLAG", 1);
        b6.putInt("BUNDLE_REQUEST_TYPE_INT",
                CusPersonRelationDepthSelector.toIndex(CusPersonRelationDepthSelector.SeekType.MANUAL_SELECT));
        b6.putString("BUNDLE_REQUEST_CHANNEL_ID", channelId);
        fragment6.setArguments(b6);
        // The manual-select page must stay last, because onSelectPopupType reaches it as the final
        // list element.
        fragments.add(fragment6);

        relationDepthSelector = contentView.findViewById(R.id.person_relation_depth_selector);
        relationDepthSelector.setOnSeekTypeChangeListener(new CusPersonRelationDepthSelector.SeekTypeChangeListener() {
            @Override
            public void onSeekTypeChanged(CusPersonRelationDepthSelector.SeekType type) {
                // The ordinal is used as the page index. This needs the pages to be added in the
                // same order as the SeekType declarations.
                int index = type.ordinal();
                viewPager.setCurrentItem(index, true);
            }

            @Override
            public void onSelectPopupType(CusPersonRelationDepthSelector.SeekType type) {
                // the last page holds the manually selected depth
                RmsgListFragment2 fragment = (RmsgListFragment2) fragments.get(fragments.size() - 1);
                // Changes what the manual page requests without switching pages.
                fragment.setSeekType(type);
            }
        });
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Jzvd.releaseAllVideos();
                // Keeps the selector's highlighted depth in step when the user swipes between
                // pages.
                relationDepthSelector.selectDepth(position, false, true);

                // For a swipe from page 1 to page 2, oldPage is 1 and currentPage becomes 2. Page
                // 2 is loaded and page 1 gets onPageShown.
                int oldPage = currentPage;
                currentPage = position;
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
        // Opens on the DEPTH_1 page. If onPageSelected fires during this call, it runs while
        // currentPage is still 0, and the next line leaves currentPage at 1 either way.
        viewPager.setCurrentItem(1, false);
        currentPage = 1;

        // Applies the login state once the content views exist.
        loadNoLoginView();
    }

    private void loadNoLoginView() {
        ViewGroup vg = rootView.findViewById(R.id.root_frame);
        View content = rootView.findViewById(R.id.content_frame);
        // Hands the root and content frames to the controller with the current login flag, so it
        // can show or hide the no-login view for this tab.
        NoLoginEmptyViewController.getInstance().bindLoginState(activity, NoLoginEmptyViewController.ViewTypeEnum.TAB_RMSG_LIST,
                vg, content, BaseApplication.getInstance().isLoggedIn());
    }

    private void onTopBarSearchClick() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_rmsg_list;
    }

    @Override
    protected void initViews(View contentView) {
        initTopBar(contentView);
    }

    /**
     * Shows the account logo when logged in, or a default image otherwise. It runs at setup and on
     * each login or logout event.
     */
    private void refreshTopBarAvatar() {
        if (BaseApplication.getInstance().isLoggedIn()) {
            topBar.setLogoUrl(BaseApplication.getInstance().getLogo2());
        } else {
            topBar.setLogoImage(R.drawable.default_boy);
        }
    }

    @Override
    protected void initArguments(Bundle arguments) {
        if (arguments != null) {
            // A missing argument falls back to these defaults: top bar shown, lazy loading on, and
            // read ids not recorded.
            channelId = arguments.getString("BUNDLE_REQUEST_CHANNEL_ID", "");
            hasTopBar = arguments.getBoolean("BUNDLE_HAS_TOPBAR", true);
            enableLazyLoad = arguments.getBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", true);
            needRecordReadRmsgId = arguments.getBoolean("BUNDLE_NEED_RECORD_READ_RMSG_ID", false);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Back presses close open popups one at a time, first this popup and then the selector's
        // popup. Returning true consumes the press, and only when neither is open does the base
        // class handle it.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
        }

        if (relationDepthSelector != null && relationDepthSelector.dismissPopup()) {
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void markActive() {
        super.markActive();
        GroupApplication.getInstance2().resumeVideo(activity);
    }

    @Override
    public void onRefreshTick() {
        super.onRefreshTick();
        GroupApplication.getInstance2().pauseVideo(activity);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK)
            return;
        // Request 1000 expects a Channel under RETURN_KEY_CHANNEL and opens publishing with that
        // channel's template.
        if (requestCode == 1000) {
            Channel channel = (Channel) data.getSerializableExtra("RETURN_KEY_CHANNEL");
            if (channel != null) {
                WidgetUtil.openPublishByTemplate(activity, channel);
            }
        }
    }

    @Override
    public void onEventMainThread(Intent event) {
        super.onEventMainThread(event);
        if (event == null || TextUtils.isEmpty(event.getAction())) {
            return;
        }
        // Login and logout both refresh the avatar and the no-login cover, so the tab matches the
        // new account state.
        if ("com.calnonia.action.login.success".equals(event.getAction())
                || "com.calnonia.action.logout.success".equals(event.getAction())) {
            refreshTopBarAvatar();
            loadNoLoginView();
        }
        if ("RmsgUnreadCountController_INTENT_UPDATE_RMSG_UNREAD_COUNT".equals(event.getAction())) {
            if (relationDepthSelector != null) {
                // Reads the unread count for this fragment's channel and shows it on the selector.
                int counts = RmsgUnreadCounter.getInstance().getUnreadCounts(channelId);
                relationDepthSelector.setCurrentCounts(counts);
            }
        }
    }

}
