/*
 * Exercises the app's session handling against the test backend with a fresh account and a full
 * login in each test. One test makes the server drop the stored apiCode and checks that the next
 * refused call ends with the app holding the server's new code. Another logs the same account in
 * from a different device over raw HTTP and expects the next call to end the session. The last
 * feeds push command 62000 straight to the message callback and expects a logout and an
 * EditDialog.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calnonia.core.http.HTTPException;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.core.widget.view.EditDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.account.BaseApplication;
import app.account2.AccountApi;
import app.ipc.ReceiveMessageCallback;
import http.RequestListener;

/** Keeping the session when the server no longer takes its apiCode, and losing it when kicked out. */
public class SessionTest extends AppTestBase {

    @Before
    public void bind() {
        bindPushService();
    }

    /**
     * Listener callbacks are ignored because outcomes are read from backend state and
     * BaseApplication instead.
     */
    private static final RequestListener IGNORE = new RequestListener() {
        @Override public void onFailure(Object tag, HTTPException e) { }
        @Override public void onSuccess(Object tag, String data) { }
    };

    @Test
    public void invalidTokenLogsInAgainWithTheStoredPassword() {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Tester");
        loginToMain(mobile, "abc12345");
        // Captured before the second login so later checks can prove the code really changed.
        final String first = BaseApplication.getInstance().getApiCode2();

        // The same account logs in elsewhere, so the server drops this session's apiCode.
        AccountApi.loginWithoutRandom(mobile, "abc12345", IGNORE);
        assertTrue(waitUntil(() -> !first.equals(backend.apiCodeOf(aid))));

        // The next call is refused as token-invalid; the app logs in again by itself.
        AldeRioApi.getFriendList(aid, IGNORE);
        // Waits for the app's code to equal the server's current one, not merely to differ from
        // first.
        assertTrue("new session", waitUntil(() -> backend.apiCodeOf(aid).equals(BaseApplication.getInstance().getApiCode2())));
        assertNotEquals(first, BaseApplication.getInstance().getApiCode2());
        assertTrue(BaseApplication.getInstance().isLoggedIn());
    }

    @Test
    public void loginOnAnotherDeviceFailsTheDeviceCheckAndLogsOut() throws Exception {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Tester");
        loginToMain(mobile, "abc12345");

        // A direct POST skips the app's HTTP client so the login can carry mobileId
        // "another-phone"; the 200 confirms the server accepted it.
        HttpURLConnection other = (HttpURLConnection) new URL(backend.baseUrl() + "account/login").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write(("mobileOrEmail=" + mobile + "&password=abc12345&mobileId=another-phone")
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());

        AldeRioApi.getFriendList(aid, IGNORE);
        assertTrue("logged out", waitUntil(() -> !BaseApplication.getInstance().isLoggedIn()));
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof EditDialog));
    }

    @Test
    public void pushCommand62000LogsOut() throws Exception {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Tester");
        loginToMain(mobile, "abc12345");

        new ReceiveMessageCallback(RuntimeEnvironment.getApplication())
                .onMessage("{\"commandId\":62000}", "{\"code\":0,\"errorMsg\":\"kicked\"}");
        // Checked without waiting, so the logout must happen inside onMessage itself; only the
        // dialog is awaited.
        assertFalse(BaseApplication.getInstance().isLoggedIn());
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof EditDialog));
    }
}
