/*
 * Logs in through the login screen against the backend, then checks that a later start through
 * PreLogin lands on the main screen still logged in, and that a wrong password leaves the app
 * logged out with the server's message shown in a toast. The push service is bound before each
 * test. The login helper fills both fields, ticks the agreement row and presses continue, then
 * hands the screen back so the caller can wait on the outcome.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.login.LoginDlg;
import com.calnonia.ismpbc.login.PreLogin;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.account.BaseApplication;

/** Log in with phone and password; start when logged in. */
public class LoginTest extends AppTestBase {

    @Before
    public void bind() {
        bindPushService();
    }

    private static LoginDlg login(String mobile, String password) {
        LoginDlg dlg = Robolectric.buildActivity(LoginDlg.class).setup().get();
        ((EditText) dlg.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) dlg.findViewById(R.id.et_pwd)).setText(password);
        // The agreement row is ticked before the continue button is pressed.
        dlg.findViewById(R.id.ll_readed).performClick();
        dlg.findViewById(R.id.btn_goon).performClick();
        return dlg;
    }

    @Test
    public void logsInThenStartsLoggedIn() {
        backend.registerAccount("13800000011", "abc12345", "Tester");
        login("13800000011", "abc12345");
        assertTrue("logged in", waitUntil(() -> BaseApplication.getInstance().isLoggedIn()));
        assertNotNull(startNext(MainActivity.class));

        // commit writes synchronously, so the first-install value is stored before PreLogin is
        // built; the splash ad is set to empty values as well.
        RuntimeEnvironment.getApplication().getSharedPreferences("FIRST_INSTALL", Context.MODE_PRIVATE)
                .edit().putString("FIRST_INSTALL_KEY", "FIRST_INSTALL").commit();
        backend.setSplashAd("", "");
        Robolectric.buildActivity(PreLogin.class).setup();
        // The loop peeks instead of consuming, which leaves the started intent for startNext
        // below.
        assertTrue("PreLogin moves on", waitUntil(() -> {
            advance(100); // the splash timers
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        }));
        assertNotNull(startNext(MainActivity.class));
        // The login state has to survive the second start, not only the first.
        assertTrue(BaseApplication.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasswordStaysLoggedOut() {
        backend.registerAccount("13800000012", "abc12345", "Tester");
        login("13800000012", "wrong999x");
        // the server's refusal shows as a toast with its message
        assertTrue(waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("用户名或密码错误")));
        assertFalse(BaseApplication.getInstance().isLoggedIn());
    }
}
