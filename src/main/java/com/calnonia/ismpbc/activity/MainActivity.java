/*
 * Hosts the bottom tab bar and the drawers, and switches tab fragments. bindViews builds one
 * TextView per entry of TAB_FRAGMENTS, hides those whose class cannot be loaded, registers for bus
 * events and opens the tab named by the "tab" extra. selectTab keeps one fragment per tab in
 * fragments: each is created by reflection on first use and later only hidden or shown. currentTab
 * records the visible tab, and back presses and activity results act on it. Bus events switch
 * tabs, open or close the drawers, or rerun login setup. HomeDrawerLayout lets callers stop the
 * drawer from taking touches.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.view.DrawerLayoutLeftViewForApplet;
import com.calnonia.ismpbc.view.MainRightDrawerView;
import com.calnonia.util.KeyboardUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.account.BaseApplication;
import app.fragment.BaseFragment;

/**
 * 主界面：底部标签（消息、动态、通讯录、我的、朋友圈）、左侧抽屉和未读计数。
 */
public class MainActivity extends BaseActivity {

    public static int unreadCount;
    public static int unreadChatCount;
    public static int unreadGroupCount;
    public static int unreadFriendCount;
    public static int unreadNoticeCount;

    /**
     * Tab order follows WidgetUtil.postSelectHomeTab: 1 is the post feed, 3 is the "me" tab that
     * logout returns to. A tab whose fragment class is not in the build is left out of the bar.
     */
    private static final String[] TAB_FRAGMENTS = {
            "app.fragment2.MessageFragment",
            "com.calnonia.ismpbc.activity.MainRmsgListFragment",
            "com.calnonia.ismpbc.fragment.GroupCloudContactsTabFragment",
            "app.fragment2.PersonalSettingFragment",
            "com.calnonia.ismpbc.activity.CircleOfFriendFragment"};
    /**
     * Read at the same index as TAB_FRAGMENTS, so both arrays need the same length and order; a
     * shorter titles array would throw in bindViews.
     */
    private static final int[] TAB_TITLES = {R.string.main_tab_message, R.string.main_tab_rmsg,
            R.string.main_tab_contacts, R.string.main_tab_me, R.string.main_tab_feed};

    private HomeDrawerLayout drawerLayout;
    private LinearLayout tabBar;
    private final List<TextView> tabViews = new ArrayList<>();
    /**
     * One slot per tab, filled by selectTab either from a restored fragment or a new instance;
     * null until then.
     */
    private final Fragment[] fragments = new Fragment[TAB_FRAGMENTS.length];
    /**
     * -1 means no tab shown yet, so the first selectTab never returns early as a repeat.
     */
    private int currentTab = -1;

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_main;
    }

    @Override
    protected void bindViews(View view) {
        drawerLayout = (HomeDrawerLayout) view.findViewById(R.id.main_drawer_layout);
        // The left drawer: its menu (DrawerLayoutLeftViewForApplet) needs this screen as its context.
        DrawerLayoutLeftViewForApplet leftDrawer = new DrawerLayoutLeftViewForApplet(this);
        leftDrawer.setBackgroundResource(R.color.white);
        drawerLayout.addView(leftDrawer, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
        tabBar = (LinearLayout) view.findViewById(R.id.main_tab_bar);
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            final int tab = i;
            TextView tabView = new TextView(this);
            tabView.setText(TAB_TITLES[i]);
            tabView.setGravity(android.view.Gravity.CENTER);
            tabView.setPadding(0, 24, 0, 24);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
            // A hidden tab keeps its index, so tab numbers in intents and events stay fixed.
            tabView.setVisibility(isTabAvailable(i) ? View.VISIBLE : View.GONE);
            // Zero width with weight 1 shares the bar equally among visible tabs; GONE tabs take
            // no space.
            tabBar.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabViews.add(tabView);
        }
        // Registered here and unregistered in onDestroy.
        eventBus.register(this);
        // An out-of-range or unavailable tab from the intent falls back to 0 in selectTab.
        selectTab(getIntent().getIntExtra("tab", 0));
        // The splash ad that was tapped (PreLogin) opens its link.
        KeyboardUtil.openLink(this, getIntent().getStringExtra("ad_url"), true);
        // Otherwise initLoginState waits for the login-success event handled below.
        if (BaseApplication.getInstance().isLoggedIn()) {
            GroupApplication.getInstance2().initData();
            GroupApplication.getInstance2().initLoginState();
        }
    }

    private boolean isTabAvailable(int tab) {
        try {
            // A name that cannot be loaded counts as unavailable; only ClassNotFoundException is
            // caught.
            Class.forName(TAB_FRAGMENTS[tab]);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public HomeDrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void selectTab(int tab) {
        // selectTab(7) becomes 0, and so does selectTab(4) when the fifth fragment class is
        // missing.
        if (tab < 0 || tab >= TAB_FRAGMENTS.length || !isTabAvailable(tab)) {
            tab = 0;
        }
        // Reselecting the current tab does nothing; if tab 0 itself is unavailable, nothing is
        // shown.
        if (tab == currentTab || !isTabAvailable(tab)) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Tab fragments the fragment manager restored after recreation are taken up again by tag.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab_" + i);
            }
            // Every other known tab is hidden, so only the selected one shows in the container.
            if (i != tab && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        if (fragments[tab] == null) {
            // The factory builds the fragment by class name; the "tab_N" tag lets the lookup above
            // find it again after recreation.
            fragments[tab] = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), TAB_FRAGMENTS[tab]);
            transaction.add(R.id.main_fragment_container, fragments[tab], "tab_" + tab);
        } else {
            transaction.show(fragments[tab]);
        }
        // Allowing state loss lets tabs switch even after state was saved, though such a change
        // may not survive a restore.
        transaction.commitAllowingStateLoss();
        // All tab views are updated, hidden ones included, so exactly one is marked selected.
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == tab);
            tabViews.get(i).setTextColor(getResources().getColor(i == tab ? R.color.main_tab_selected : R.color.main_tab_normal));
        }
        // Set last, so the repeat check above compares against the previous tab.
        currentTab = tab;
    }

    /**
     * Results of screens a tab opened through this activity (camera, pickers) go to that tab. Codes
     * above 16 bits are the fragments' own requests, which the result registry has delivered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = currentTab >= 0 ? fragments[currentTab] : null;
        // 0x10005 has upper bits set and is not forwarded; 5 has none and goes to the current tab.
        if (current != null && (requestCode & 0xffff0000) == 0) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the left drawer, then lets the tab handle it, and only then moves the
        // task back.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        Fragment current = currentTab >= 0 ? fragments[currentTab] : null;
        // Only tabs that extend BaseFragment get a say; true from handleBackPressed means the
        // press is used up.
        if (current instanceof BaseFragment && ((BaseFragment) current).handleBackPressed()) {
            return;
        }
        // The main screen goes to the background instead of closing, so the app keeps its state.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.calnonia.action.select.home.tab":
            case "INTENT_GOTO_SPECIFIC_TAB_AND_PAGE":
                // Both actions go through selectTab and so share its fallback to tab 0.
                selectTab(intent.getIntExtra("tab", 0));
                break;
            case "com.calnonia.action.ACTION_RIGHT_DRAWER_OPEN": {
                // The feed's menu opens the right drawer of its sections (clubs, follows, share accounts).
                MainRightDrawerView rightDrawer = (MainRightDrawerView) findViewById(R.id.main_right_drawer);
                rightDrawer.setVisibility(View.VISIBLE);
                rightDrawer.applyMode(0);
                rightDrawer.showDrawer();
                break;
            }
            case "com.calnonia.action.ACTION_RIGHT_DRAWER_CLOSE": {
                MainRightDrawerView rightDrawer = (MainRightDrawerView) findViewById(R.id.main_right_drawer);
                rightDrawer.hideDrawer();
                rightDrawer.setVisibility(View.GONE);
                break;
            }
            case "com.calnonia.action.ACTION_LEFT_DRAWER_OPEN":
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case "com.calnonia.action.ACTION_LEFT_DRAWER_CLOSE":
            case "MainActivity_INTENT_CLOSE_PANEL":
                // closeDrawers closes every open drawer of drawerLayout.
                drawerLayout.closeDrawers();
                break;
            case "com.calnonia.action.login.success":
                // Reruns login setup after a login, as bindViews does for a session that is
                // already logged in.
                GroupApplication.getInstance2().initLoginState();
                break;
            default:
                break;
        }
    }

    /**
     * The main screen's drawer. Views added with addIgnoredView keep their own horizontal
     * gestures, and setBlockInterception(true) keeps the drawer from taking any touch, for example
     * while a voice message is recorded.
     */
    public static class HomeDrawerLayout extends DrawerLayout {
        /**
         * Duplicates are skipped in addIgnoredView, so each view is checked once per touch.
         */
        private final List<View> ignoredViews = new ArrayList<>();
        private boolean blockInterception;

        public HomeDrawerLayout(Context context) {
            super(context);
        }

        public HomeDrawerLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Stays in effect until set back to false; it only stops interception, so children still
         * get touches.
         */
        public void setBlockInterception(boolean block) {
            blockInterception = block;
        }

        public void addIgnoredView(View view) {
            if (view != null && !ignoredViews.contains(view)) {
                ignoredViews.add(view);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning false passes the touch on to children instead of letting the drawer take
            // it.
            if (blockInterception || isInIgnoredView(ev)) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        }

        private boolean isInIgnoredView(MotionEvent ev) {
            int[] location = new int[2];
            for (View v : ignoredViews) {
                // Screen position is compared with the raw, screen-relative event point: for a
                // view at (0, 300) sized 1080x200, rawY 450 is inside and 500 is outside, since
                // the bounds are half-open.
                v.getLocationOnScreen(location);
                // A view that is not shown never blocks the drawer, wherever the touch lands.
                if (v.isShown() && ev.getRawX() >= location[0] && ev.getRawX() < location[0] + v.getWidth()
                        && ev.getRawY() >= location[1] && ev.getRawY() < location[1] + v.getHeight()) {
                    return true;
                }
            }
            return false;
        }
    }
}
