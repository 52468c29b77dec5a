package com.calnonia.ismpbc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.calnonia.core.http.HTTPException;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.login.LoginDlg;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.account.BaseApplication;
import app.account2.AccountApi;
import http.RequestListener;

/** J8: keeping the session when the server no longer takes its apiCode. */
public class SessionTest extends AppTestBase {

    @Before
    public void bind() {
        bindPushService();
    }

    private static final RequestListener IGNORE = new RequestListener() {
        @Override public void onFailure(Object tag, HTTPException e) { }
        @Override public void onSuccess(Object tag, String data) { }
    };

    @Test
    public void invalidTokenLogsInAgainWithTheStoredPassword() {
        long aid = backend.registerAccount("13800000021", "abc12345", "Tester");
        LoginDlg dlg = Robolectric.buildActivity(LoginDlg.class).setup().get();
        ((EditText) dlg.findViewById(R.id.et_phone)).setText("13800000021");
        ((EditText) dlg.findViewById(R.id.et_pwd)).setText("abc12345");
        dlg.findViewById(R.id.ll_readed).performClick();
        dlg.findViewById(R.id.btn_goon).performClick();
        assertTrue("logged in", waitUntil(() -> BaseApplication.getInstance().isLoggedIn()));
        assertNotNull(startNext(MainActivity.class));
        final String first = BaseApplication.getInstance().getApiCode2();

        // The same account logs in elsewhere, so the server drops this session's apiCode.
        AccountApi.loginWithoutRandom("13800000021", "abc12345", IGNORE);
        assertTrue(waitUntil(() -> !first.equals(backend.apiCodeOf(aid))));

        // The next call is refused as token-invalid; the app logs in again by itself.
        AldeRioApi.getFriendList(aid, IGNORE);
        assertTrue("new session", waitUntil(() -> backend.apiCodeOf(aid).equals(BaseApplication.getInstance().getApiCode2())));
        assertNotEquals(first, BaseApplication.getInstance().getApiCode2());
        assertTrue(BaseApplication.getInstance().isLoggedIn());
    }
}
