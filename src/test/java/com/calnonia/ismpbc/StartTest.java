/*
 * Drives the PreLogin start screen under Robolectric through three first-run outcomes: agreeing to
 * the privacy terms, tapping the splash ad while logged in, and refusing the terms twice. Each
 * test builds PreLogin, calls advance, and then acts on whatever dialog ShadowDialog reports as
 * the latest, so each step depends on that dialog being the one just shown. Consent is read back
 * from the FIRST_INSTALL shared preferences. After agreeing, FIRST_INSTALL_KEY holds the text
 * FIRST_INSTALL; after refusing, it stays empty. The @After hook clears PreLogin's static
 * privacyDialog so that one test's dialog does not carry into the next.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.login.PreLogin;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.account.BaseApplication;

/** The first run asks for consent and opens the main screen. */
public class StartTest extends AppTestBase {

    /** The privacy dialog is kept in a static field until the user agrees. */
    @After
    public void forgetPrivacyDialog() throws Exception {
        // getDeclaredField reaches the private field, and passing null as the target to set works
        // only because the field is static; if the field is renamed, NoSuchFieldException fails
        // the teardown.
        java.lang.reflect.Field dialog = PreLogin.class.getDeclaredField("privacyDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    @Test
    public void firstRunAgreesAndOpensMainScreen() {
        Robolectric.buildActivity(PreLogin.class).setup();
        advance(1100);
        // getLatestDialog returns null when no dialog has been shown, and the next assertion turns
        // that into a named failure instead of a NullPointerException on the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", dialog);
        dialog.findViewById(R.id.agreement_agree).performClick();
        // The default "" passed to getString is what a refusal leaves behind, as the last test
        // checks.
        assertEquals("FIRST_INSTALL", RuntimeEnvironment.getApplication()
                .getSharedPreferences("FIRST_INSTALL", Context.MODE_PRIVATE).getString("FIRST_INSTALL_KEY", ""));
        MainActivity main = startNext(MainActivity.class);
        // Only a non-negative tab index is required, so any tab passes; this test makes no
        // loggedIn call, and the main screen must open for a logged-out user.
        assertTrue(main.getCurrentTab() >= 0);
        assertTrue(!BaseApplication.getInstance().isLoggedIn());
    }

    /** Logged in, the splash ad's picture is tapped and the main screen opens the ad's link. */
    @Test
    public void tappedSplashAdOpensItsLink() {
        loggedIn("Tester");
        // The picture URL asks the test backend's staticimage path for a 720 by 1280 image; the
        // link is the exact value later expected in the ACTION_VIEW intent.
        backend.setSplashAd(backend.baseUrl() + "staticimage?width=720&height=1280", "http://127.0.0.1/ad.html");
        PreLogin splash = Robolectric.buildActivity(PreLogin.class).setup().get();
        advance(600); // the splash asks for its ad
        View ad = splash.findViewById(R.id.ad_img);
        // The click listener is checked as well as the height, because performClick on a view with
        // no listener does nothing, and the intent checks below would then fail.
        assertTrue("ad shown", waitUntil(() -> ad.getHeight() > 0 && shadowOf(ad).getOnClickListener() != null));
        ad.performClick();
        advance(600);
        startNext(MainActivity.class);
        // getNextStartedActivity returns the next started intent not yet consumed, and this intent
        // is expected to be the ad's view intent.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1/ad.html", link.getDataString());
    }

    /** Refusing the privacy terms, then refusing again in the second dialog, ends the app. */
    @Test
    public void refusingTwiceEndsTheApp() {
        Robolectric.buildActivity(PreLogin.class).setup();
        advance(1100);
        ShadowDialog.getLatestDialog().findViewById(R.id.agreement_disagree).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotNull("second dialog", second);
        // The replacement manager turns a System.exit call from the dialog into a
        // SecurityException instead of ending the test JVM; the empty checkPermission lets every
        // other check pass, including the one made when the finally block restores the previous
        // manager.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            second.findViewById(R.id.agreement_disagree).performClick();
            // Reaching fail means the second refusal returned without calling exit.
            fail("the app went on");
        } catch (SecurityException e) {
            // The exception message carries the exit status, so this checks that the app ends with
            // status 1.
            assertEquals("exit 1", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The preference is still the empty default, which shows that a refusal stores no consent.
        assertEquals("", RuntimeEnvironment.getApplication()
                .getSharedPreferences("FIRST_INSTALL", Context.MODE_PRIVATE).getString("FIRST_INSTALL_KEY", ""));
    }
}
