package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calnonia.core.http.HTTPException;
import com.calnonia.imcache.helper.AldeRioApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import app.account.BaseApplication;
import app.account2.AccountApi;
import http.RequestListener;

/** Login and a logged-in list call against the backend stand-in. */
public class ApiTest extends AppTestBase {

    private static RequestListener into(AtomicReference<String> out) {
        return new RequestListener() {
            @Override public void onFailure(Object tag, HTTPException e) { out.set("FAILURE " + e); }
            @Override public void onSuccess(Object tag, String data) { out.set(data); }
        };
    }

    private static JSONObject login(String mobile, String password) throws Exception {
        AtomicReference<String> out = new AtomicReference<>();
        AccountApi.loginWithoutRandom(mobile, password, into(out));
        assertTrue("login answered", waitUntil(() -> out.get() != null));
        return new JSONObject(out.get());
    }

    @Test
    public void loginGivesTheSessionApiCode() throws Exception {
        long aid = backend.registerAccount("13800000101", "abc123", "Alice");
        JSONObject json = login("13800000101", "abc123");
        assertTrue(json.toString(), json.optBoolean("ok"));
        assertEquals(backend.apiCodeOf(aid), json.getJSONObject("data").getString("apiCode"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        backend.registerAccount("13800000102", "abc123", "Bob");
        JSONObject json = login("13800000102", "wrong99");
        assertFalse(json.optBoolean("ok"));
        assertFalse(json.optString("msg").isEmpty());
    }

    @Test
    public void friendListHoldsTheFriendAfterLogin() throws Exception {
        long me = backend.registerAccount("13800000103", "abc123", "Carol");
        long friend = backend.registerAccount("13800000104", "abc123", "Dave");
        backend.makeFriends(me, friend);
        JSONObject json = login("13800000103", "abc123");
        String apiCode = json.getJSONObject("data").getString("apiCode");
        BaseApplication.getInstance().getAccountInfo().setApiCode(apiCode);
        AccountApi.saveLoginAccount(RuntimeEnvironment.getApplication(), "13800000103", "abc123", json, 0);

        AtomicReference<String> out = new AtomicReference<>();
        AldeRioApi.getFriendList(me, into(out));
        assertTrue("list answered", waitUntil(() -> out.get() != null));
        JSONObject answer = new JSONObject(out.get());
        assertTrue(answer.toString(), answer.optBoolean("ok"));
        JSONArray list = answer.getJSONObject("data").getJSONArray("list");
        assertEquals(1, list.length());
        assertEquals(friend, list.getJSONObject(0).getLong("aid"));
        assertEquals("Dave", list.getJSONObject(0).getJSONObject("profile").getString("name"));
    }
}
