/*
 * Drives the app through a scripted session under Robolectric with native graphics. It starts a
 * BackendServer, points the app at it through a system property and registers an account, then
 * walks through a first launch, a login and a logged-in launch. Robolectric does not open the
 * activities the app starts, so startNext and waitForNext take each started intent and build that
 * activity by hand. Every screen passes through show, which lays it out at 1080x1920, prints its
 * visible text and writes a numbered PNG. The shared shot counter keeps file names in capture
 * order.
 */
package com.calnonia.ismpbc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calnonia.core.service.RemoteCoreService;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.login.LoginDlg;
import com.calnonia.ismpbc.login.PreLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The start command (README): runs the app from its launcher against the backend stand-in and
 * prints what each screen shows, saving a PNG of it under target/screens. Not a test of its own:
 * surefire's default includes leave it out, `-Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * This counter is incremented before use, so the first file is numbered 01.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        // baseUrl is read after start, so the property carries whatever address the server
        // actually bound.
        BackendServer backend = new BackendServer().start(0);
        System.setProperty("app.server.url", backend.baseUrl());
        backend.registerAccount("13800000001", "abc12345", "Tester");
        // The push service the app binds to once logged in runs in this process here.
        Application app = RuntimeEnvironment.getApplication();
        // Any bindService call for this component receives the binder from a service created in
        // this process; onBind gets a null intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteCoreService.class),
                Robolectric.buildService(RemoteCoreService.class).create().get().onBind(null));

        System.out.println("== first run");
        Activity splash = Robolectric.buildActivity(PreLogin.class).setup().get();
        // Advances the paused main looper by 1100 ms of virtual time and runs the tasks due in
        // that span.
        idle(1100);
        show("PreLogin", splash);
        // getLatestDialog returns null when no dialog was shown, and the agree click is then
        // skipped.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null) {
            show("Privacy dialog", privacy.getWindow().getDecorView());
            privacy.findViewById(R.id.agreement_agree).performClick();
        }
        Activity main = startNext();
        show("MainActivity", main);

        System.out.println("== log in");
        LoginDlg login = Robolectric.buildActivity(LoginDlg.class).setup().get();
        show("LoginDlg", login);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc12345");
        login.findViewById(R.id.ll_readed).performClick();
        login.findViewById(R.id.btn_goon).performClick();
        // With the main screen already open, the login only closes itself and returns to it.
        Activity loggedIn = waitForNext();
        show("After login", loggedIn != null ? loggedIn : main);

        System.out.println("== logged-in run");
        backend.setSplashAd("", "");
        splash = Robolectric.buildActivity(PreLogin.class).setup().get();
        idle(4000);
        show("PreLogin (logged in)", splash);
        main = waitForNext();
        if (main != null) {
            show("MainActivity (logged in)", main);
        }
        // This is reached only when no earlier step threw.
        backend.stop();
    }

    /**
     * Uses the virtual clock, not real time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so repeated calls never
     * return the same one. The activity is built with that intent so its extras reach it.
     */
    private static Activity startNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Polls up to 300 times, with a real 20 ms sleep each time, for about 6 s of wall time. The
     * sleep lets other threads post results to the main looper, and idle() then runs them.
     */
    private static Activity waitForNext() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity next = startNext();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Idles 100 ms first so that pending UI posts appear in the capture; the label gains the
     * activity's simple class name.
     */
    private void show(String name, Activity activity) throws Exception {
        idle(100);
        show(name + " (" + activity.getClass().getSimpleName() + ")", activity.getWindow().getDecorView());
    }

    private void show(String name, View root) throws Exception {
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("-- " + name + ": " + texts);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // With shot at 2, the name "After login (MainActivity)" becomes
        // "03-After_login_MainActivity_.png", because each run of characters other than letters
        // and digits turns into one underscore.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name.replaceAll("[^A-Za-z0-9]+", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    /**
     * Depth-first and parent before children. An invisible or gone view hides its whole subtree.
     * EditText is a TextView, so text typed into a field is listed too.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Whitespace-only texts are dropped, and kept texts are stored trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
