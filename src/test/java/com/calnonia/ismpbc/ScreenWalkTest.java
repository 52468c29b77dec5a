package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calnonia.ismpbc.activity.GroupAddFriendActivity;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.login.LoginDlg;
import com.calnonia.ismpbc.login.LoginDlgList;
import com.calnonia.ismpbc.login.PreLogin;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.account.BaseApplication;

/**
 * A new user's way in, by touch, on a phone of 360 x 740 dp: the privacy dialog, the main tabs,
 * the create button's login question, the login screens, the tabs again, the create menu and the
 * add-friend screen it opens. On each screen every shown control that the code taps has a size,
 * lies in the window (or in something that scrolls) and is what a finger on its middle reaches.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest extends AppTestBase {

    @After
    public void forgetPrivacyDialog() throws Exception {
        Field dialog = PreLogin.class.getDeclaredField("privacyDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    @Test
    public void aNewUserReachesEachControlByTouch() {
        bindPushService();
        Robolectric.buildActivity(PreLogin.class).setup();
        advance(1100);
        Dialog privacy = ShadowDialog.getLatestDialog();
        checkControls(privacy.getWindow().getDecorView());
        touch(privacy.findViewById(R.id.agreement_agree));

        MainActivity main = startNext(MainActivity.class);
        walkTabs(main);
        // the message tab's create button asks for a login first
        touch(((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(0));
        touch(createButton(main));
        Dialog ask = ShadowDialog.getLatestDialog();
        checkControls(ask.getWindow().getDecorView());
        touch(ask.findViewById(R.id.btn_dialog_ok));
        LoginDlgList ways = startNext(LoginDlgList.class);
        checkControls(ways.getWindow().getDecorView());
        touch(ways.findViewById(R.id.tv_login));

        LoginDlg login = startNext(LoginDlg.class);
        checkControls(login.getWindow().getDecorView());
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Walker");
        touch(login.findViewById(R.id.et_phone));
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        touch(login.findViewById(R.id.et_pwd));
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc12345");
        touch(login.findViewById(R.id.ll_readed));
        touch(login.findViewById(R.id.btn_goon));
        assertTrue("logged in", waitUntil(() -> BaseApplication.getInstance().isLoggedIn()));
        advance(600); // the login screens close and leave the main screen that asked for them
        assertTrue(login.isFinishing() && ways.isFinishing());
        walkTabs(main);
        touch(((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(0));
        touch(createButton(main));
        List<View> menu = windows();
        View addFriend = findText(menu.get(menu.size() - 1), "添加朋友");
        checkControls(addFriend.getRootView());
        touch(addFriend);
        checkControls(startNext(GroupAddFriendActivity.class).getWindow().getDecorView());
    }

    /** The tapped frame of the message tab's create (+) button in its top bar. */
    private static View createButton(MainActivity main) {
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab_0").getView();
        View button = tab.findViewById(R.id.multi_func_button_img);
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        return button;
    }

    /** Touches each tab of the main screen and checks the controls it shows. */
    private static void walkTabs(MainActivity main) {
        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        for (int t = 0; t < tabs.getChildCount(); t++) {
            int tab = t;
            touch(tabs.getChildAt(tab));
            shownTab(main, tab);
            try {
                finishCalls();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            checkControls(main.getWindow().getDecorView());
        }
    }

    private static String name(View v) {
        return v.getId() > 0xffffff ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
    }

    /** The middle of v on the screen, where a finger taps it. */
    private static int[] middle(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        at[0] += v.getWidth() / 2;
        at[1] += v.getHeight() / 2;
        return at;
    }

    /** Whether x, y on the screen lies within v's bounds. */
    private static boolean contains(View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return x >= at[0] && y >= at[1] && x < at[0] + v.getWidth() && y < at[1] + v.getHeight();
    }

    /** What keeps a finger from v: no size, a middle off the screen, or another view on top; null if none. */
    private static String fault(View v) {
        int[] at = middle(v);
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            return name(v) + " is 0 px";
        }
        android.util.DisplayMetrics screen = v.getResources().getDisplayMetrics();
        boolean across = at[0] >= 0 && at[0] < screen.widthPixels, down = at[1] >= 0 && at[1] < screen.heightPixels;
        if (!(across || scrolls(v, true)) || !(down || scrolls(v, false))) {
            return name(v) + " is off the screen at " + at[0] + "," + at[1];
        }
        if (!across || !down || !inScrolledPart(v, at[0], at[1])) {
            return null; // scrolled into the window when wanted
        }
        View h = hitOnScreen(at[0], at[1]);
        return h != null && within(h, v) ? null : name(v) + " is covered by " + (h == null ? "nothing tapped" : name(h));
    }

    /** Whether a parent of v brings it into the window by scrolling (sideways or down). */
    private static boolean scrolls(View v, boolean sideways) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof RecyclerView || p instanceof AbsListView
                    || (sideways ? p instanceof HorizontalScrollView || p instanceof ViewPager
                    : p instanceof ScrollView || p instanceof NestedScrollView
                    || p.getClass().getSimpleName().matches("(?i).*(refresh|spring).*"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether x, y lies in the part of v's nearest scrolling parent that is in view (true if none scrolls). */
    private static boolean inScrolledPart(View v, int x, int y) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof NestedScrollView || p instanceof RecyclerView || p instanceof AbsListView) {
                return contains((View) p, x, y);
            }
        }
        return true;
    }

    /** The window roots, the last shown on top. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> type = Class.forName("android.view.WindowManagerGlobal");
            Object global = type.getMethod("getInstance").invoke(null);
            Field views = type.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(global));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The view that takes a touch at x, y on the screen: the topmost one there that is tapped. */
    private static View hit(View v, int x, int y) {
        if (v.getVisibility() != View.VISIBLE || !contains(v, x, y)) {
            return null;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View h = hit(((ViewGroup) v).getChildAt(i), x, y);
                if (h != null) {
                    return h;
                }
            }
        }
        return v.isClickable() || v.isLongClickable() || v instanceof EditText ? v : null;
    }

    /** Whether root is the window of a finished activity, which the system has taken away. */
    private static boolean closed(View root) {
        try {
            Field window = root.getClass().getDeclaredField("mWindow");
            window.setAccessible(true);
            Object context = ((android.view.Window) window.get(root)).getContext();
            return context instanceof Activity && ((Activity) context).isFinishing();
        } catch (ReflectiveOperationException e) {
            return false; // not an activity's or dialog's window
        }
    }

    /** The topmost shown window under x, y takes the touch. */
    private static View hitOnScreen(int x, int y) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root.isShown() && !closed(root) && contains(root, x, y)) {
                return hit(root, x, y);
            }
        }
        return null;
    }

    private static boolean within(View v, View parent) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }

    /** Every shown control under root that the code taps has room and takes a finger on its middle. */
    private static void checkControls(View root) {
        advance(50);
        List<View> controls = new ArrayList<>();
        collectControls(root, controls);
        List<String> faults = new ArrayList<>();
        for (View v : controls) {
            String fault = fault(v);
            if (fault != null) {
                faults.add(fault);
            }
        }
        assertTrue(String.join("; ", faults), faults.isEmpty());
    }

    private static void collectControls(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.hasOnClickListeners()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                // a closed drawer lies outside the window until it is pulled in
                if (g instanceof DrawerLayout && ((DrawerLayout.LayoutParams) c.getLayoutParams()).gravity != 0
                        && !((DrawerLayout) g).isDrawerOpen(c)) {
                    continue;
                }
                collectControls(c, out);
            }
        }
    }

    /** A finger's tap on the middle of v: it must land on v, which then answers it. */
    private static void touch(View v) {
        advance(50);
        String fault = fault(v);
        assertTrue(fault, fault == null);
        int[] at = middle(v);
        View root = null;
        for (View r : windows()) {
            if (within(v, r)) {
                root = r;
            }
        }
        int[] rootAt = new int[2];
        root.getLocationOnScreen(rootAt);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] - rootAt[0], at[1] - rootAt[1], 0);
        MotionEvent up = MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, at[0] - rootAt[0], at[1] - rootAt[1], 0);
        assertEquals(name(v) + " takes the touch", true, root.dispatchTouchEvent(down));
        advance(80);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        advance(100);
    }
}
