package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.login.LoginDlg;
import com.calnonia.ismpbc.login.LoginVerificationAct;
import com.calnonia.ismpbc.login.LoginVerificationFriend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import app.account.BaseApplication;

/** Issue #8, the account part: login's second step, registration, passwords, phone, security, settings. */
public class AccountTest extends AppTestBase {

    @Before
    public void bind() {
        bindPushService();
    }

    private static LoginDlg login(String mobile, String password) {
        LoginDlg dlg = Robolectric.buildActivity(LoginDlg.class).setup().get();
        ((EditText) dlg.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) dlg.findViewById(R.id.et_pwd)).setText(password);
        dlg.findViewById(R.id.ll_readed).performClick();
        dlg.findViewById(R.id.btn_goon).performClick();
        return dlg;
    }

    private static boolean toastShown(String text) {
        return waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
    }

    private static boolean asked(Class<? extends Activity> next) {
        return waitUntil(() -> {
            android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && next.getName().equals(i.getComponent().getClassName());
        });
    }

    /** J2: a protected account on a new device confirms the login with the SMS code sent to its phone. */
    @Test
    public void protectedLoginTakesTheSmsStep() {
        String mobile = newMobile();
        backend.defendAccount(backend.registerAccount(mobile, "abc12345", "Guarded"));
        login(mobile, "abc12345");
        assertTrue(asked(LoginVerificationAct.class));
        LoginVerificationAct step = startNext(LoginVerificationAct.class);
        assertEquals(mobile, step.phoneText.getText().toString());

        step.goonButton.performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        step.authCodeLayout.getRightText().performClick();
        assertTrue("code sent", waitUntil(() -> backend.getSentSafeCode(mobile) != null));
        step.authCodeLayout.getEditText().setText("x" + backend.getSentSafeCode(mobile));
        step.goonButton.performClick();
        assertTrue(toastShown("验证码错误"));

        step.authCodeLayout.getEditText().setText(backend.getSentSafeCode(mobile));
        step.goonButton.performClick();
        assertTrue(asked(MainActivity.class));
        assertNotNull(startNext(MainActivity.class));
        assertTrue(BaseApplication.getInstance().isLoggedIn());
    }

    /** J2: instead of the code, the login is confirmed by picking three of the account's friends. */
    @Test
    public void protectedLoginByThreeFriends() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Guarded");
        Set<Long> friends = new java.util.HashSet<>();
        for (int i = 0; i < 3; i++) {
            long f = backend.registerAccount(newMobile(), "abc12345", "Friend" + i);
            backend.makeFriends(me, f);
            friends.add(f);
        }
        backend.registerAccount(newMobile(), "abc12345", "Stranger");
        backend.defendAccount(me);
        login(mobile, "abc12345");
        assertTrue(asked(LoginVerificationAct.class));
        startNext(LoginVerificationAct.class).verificationFriendText.performClick();
        LoginVerificationFriend pick = startNext(LoginVerificationFriend.class);
        ListAdapter grid = pick.friendGrid.getAdapter();
        assertTrue("friends listed", waitUntil(() -> grid.getCount() > 3));

        for (int i = 0; i < grid.getCount(); i++) {
            if (friends.contains(((CloudContact) grid.getItem(i)).getId())) {
                pick.friendGrid.performItemClick(null, i, i);
                if (friends.size() > 1) {
                    pick.goOnButton.performClick();
                    assertEquals("选择好友数不足", ShadowToast.getTextOfLatestToast());
                }
                friends.remove(((CloudContact) grid.getItem(i)).getId());
            }
        }
        pick.goOnButton.performClick();
        assertTrue(asked(MainActivity.class));
        assertNotNull(startNext(MainActivity.class));
    }
}
