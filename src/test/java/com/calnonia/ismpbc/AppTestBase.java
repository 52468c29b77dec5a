package com.calnonia.ismpbc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnonia.core.http.HttpClient;
import com.calnonia.core.service.RemoteCoreService;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.login.LoginDlg;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import app.account.BaseApplication;

import backend.BackendServer;
import backend.PushCenterStandIn;

/**
 * Runs the app under Robolectric against the backend stand-in, which one test JVM starts once on
 * a free port of 127.0.0.1; ServerUrls reads its address from the app.server.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer backend;
    /** The push center beside it, where the app registers after login and keeps its push socket. */
    protected static PushCenterStandIn push;
    private static final AtomicLong MOBILES = new AtomicLong(13900000000L);

    /** A phone number that no other test of this JVM uses. */
    protected static String newMobile() {
        return String.valueOf(MOBILES.incrementAndGet());
    }

    /** The push service binds in-process here, as the system would hand over its binder. */
    protected static void bindPushService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteCoreService.class),
                Robolectric.buildService(RemoteCoreService.class).create().get().onBind(null));
    }

    /** Registers an account with a new phone number and logs it in to the main screen; returns its aid. */
    protected static long loggedIn(String name) {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", name);
        loginToMain(mobile, "abc12345");
        return aid;
    }

    /** Logs in through the app's login screen, as a user does, and opens the main screen it starts. */
    protected static MainActivity loginToMain(String mobile, String password) {
        LoginDlg dlg = Robolectric.buildActivity(LoginDlg.class).setup().get();
        ((EditText) dlg.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) dlg.findViewById(R.id.et_pwd)).setText(password);
        dlg.findViewById(R.id.ll_readed).performClick();
        dlg.findViewById(R.id.btn_goon).performClick();
        if (!waitUntil(() -> BaseApplication.getInstance().isLoggedIn())) {
            throw new AssertionError("login of " + mobile + " failed");
        }
        // the main screen binds the push service, which the system starts for the logged-in account
        bindPushService();
        return startNext(MainActivity.class);
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendServer().start(0);
            System.setProperty("app.server.url", backend.baseUrl());
            push = new PushCenterStandIn(backend).start(0, 0);
            // the app's push socket is TLS: it trusts the stand-in's certificate
            javax.net.ssl.SSLContext.setDefault(push.clientContext());
            System.setProperty("app.push.url", push.httpUrl());
            backend.setPushCenterUrl(push.httpUrl());
        }
    }

    /**
     * Ends a test: its HTTP calls finish, the answers of other threads still on their way and the
     * frames they ask for land in it, then its windows are closed.
     */
    @After
    public void endTest() throws Exception {
        finishCalls();
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
        advance(100);
        closeWindows();
    }

    /**
     * Lets the HTTP calls a test started finish and answer on its own main looper, so that no
     * answer lands in the next test, after its state has been reset.
     */
    protected static void finishCalls() throws Exception {
        Field executor = HttpClient.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ThreadPoolExecutor calls = (ThreadPoolExecutor) executor.get(null);
        waitUntil(() -> {
            if (calls.getActiveCount() > 0 || !calls.getQueue().isEmpty()) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle(); // the answers they posted last
            return calls.getActiveCount() == 0 && calls.getQueue().isEmpty();
        });
    }

    /**
     * Marks the test's windows as no longer added, so that a view which a late background answer
     * touches gets no layout pass while Robolectric sets up the next test, when no application
     * exists yet.
     */
    private static void closeWindows() throws Exception {
        Class<?> type = Class.forName("android.view.WindowManagerGlobal");
        Object global = type.getMethod("getInstance").invoke(null);
        Field roots = type.getDeclaredField("mRoots");
        roots.setAccessible(true);
        for (Object root : new ArrayList<>((List<?>) roots.get(global))) {
            Field added = root.getClass().getDeclaredField("mAdded");
            added.setAccessible(true);
            added.setBoolean(root, false);
        }
    }

    /** Taps the main screen's tab and answers the tab's view once it is shown. */
    protected static View openTab(MainActivity main, int tab) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(tab).performClick();
        return shownTab(main, tab);
    }

    /** Waits until the main screen shows the tab and answers the tab's view. */
    protected static View shownTab(MainActivity main, int tab) {
        assertTrue("tab " + tab, waitUntil(() -> main.getCurrentTab() == tab
                && main.getSupportFragmentManager().findFragmentByTag("tab_" + tab).getView() != null));
        return main.getSupportFragmentManager().findFragmentByTag("tab_" + tab).getView();
    }

    /** Starts a web site on this machine that answers every path with the HTML page made from it. */
    protected static com.sun.net.httpserver.HttpServer serveSite(java.util.function.Function<String, String> pageOfPath)
            throws java.io.IOException {
        com.sun.net.httpserver.HttpServer site = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", ex -> {
            byte[] page = pageOfPath.apply(ex.getRequestURI().getPath()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(200, page.length);
            try (java.io.OutputStream os = ex.getResponseBody()) {
                os.write(page);
            }
        });
        site.start();
        return site;
    }

    /** Runs the main looper until the condition holds, while the HTTP calls finish off it. */
    protected static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Lets the main looper's delayed tasks (splash timers) run. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Starts the activity that the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Picks a row of the menu dialog shown last. */
    protected static void pickMenu(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = firstOf(dialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T firstOf(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row with this title in the drawer that the feed tab's menu button opens. */
    protected static void openDrawerRow(MainActivity main, String title) {
        openTab(main, 1);
        EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_RIGHT_DRAWER_OPEN"));
        View drawer = main.findViewById(R.id.main_right_drawer);
        View rows = drawer.findViewById(R.id.right_drawer_recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        ArrayList<View> found = new ArrayList<>();
        drawer.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).findViewById(R.id.node_root).performClick();
    }

    /** The text view under root that shows exactly this text, or null. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All texts shown under a view (recycler rows laid out so far included). */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    protected static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }
}
