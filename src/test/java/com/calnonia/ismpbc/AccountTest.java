/*
 * Robolectric tests that drive the account screens as a user would, by typing into fields and
 * clicking views. They then check what follows: the toast text, the next activity queued, the
 * latest dialog, BaseApplication's login state and what the backend records. Each test works on
 * numbers from newMobile and on accounts it registers on the backend itself. openLogin and login
 * drive the password form, and openSettings and openAccountAndSecurity reach the settings screens.
 * checkPassword answers the old-password dialog, and loginAnswer with passwordWorks asks the
 * backend directly whether a phone and password log in.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.LXDialog_Deprecated;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.activity.DisplayUserPrivacyAgreementsAct;
import com.calnonia.ismpbc.activity.GroupSetingDefend;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.NewFriendListAct;
import com.calnonia.ismpbc.activity.RmsgInviteCodeListAct;
import com.calnonia.ismpbc.activity.SettingAboutAct;
import com.calnonia.ismpbc.activity.SettingBindListAct;
import com.calnonia.ismpbc.activity.SettingChangePwd;
import com.calnonia.ismpbc.activity.SettingNewAct;
import com.calnonia.ismpbc.activity.UpdateAct;
import com.calnonia.ismpbc.login.BindOauthMobileAct0;
import com.calnonia.ismpbc.login.BindOauthMobileAct1;
import com.calnonia.ismpbc.login.BindOauthMobileAct2;
import com.calnonia.ismpbc.login.FindPwd1;
import com.calnonia.ismpbc.login.FindPwd2;
import com.calnonia.ismpbc.login.LoginAuthCodeAct;
import com.calnonia.ismpbc.login.LoginDlg;
import com.calnonia.ismpbc.login.LoginDlgList;
import com.calnonia.ismpbc.login.LoginMsgDialogAct;
import com.calnonia.ismpbc.login.LoginVerificationAct;
import com.calnonia.ismpbc.login.LoginVerificationFriend;
import com.calnonia.ismpbc.login.LoginVerificationFriendFailure;
import com.calnonia.ismpbc.login.PreLogin;
import com.calnonia.ismpbc.login.PwdAuthCodeAct;
import com.calnonia.ismpbc.login.RegQC3InfoActivity;
import com.calnonia.ismpbc.login.reg.AuthCodeActivity;
import com.calnonia.ismpbc.login.reg.RegMobileActivity;
import com.calnonia.ismpbc.login.reg.RegPawActivity;
import com.calnonia.ismpbc.wxapi.WXEntryActivity;
import com.calnonia.plugin.activity.QQCallBackAct;
import com.calnonia.plugin.im.RoomApi;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.account.BaseApplication;
import app.account2.AccountApi;
import http.ApiCallback;

/** Account screens: login's second step, registration, passwords, phone, security, settings. */
public class AccountTest extends AppTestBase {

    @Before
    public void bind() {
        bindPushService();
    }

    /** The login list's phone login opens the login screen. */
    private static LoginDlg openLogin() {
        // setup takes the login list through creation to resumed, so its views exist. The click
        // queues LoginDlg's intent, which startNext then picks up.
        Robolectric.buildActivity(LoginDlgList.class).setup().get().findViewById(R.id.tv_login).performClick();
        return startNext(LoginDlg.class);
    }

    /**
     * Fills in the phone and password, clicks ll_readed and then btn_goon, and returns the screen
     * so callers can read its strings. Empty strings are typed as they are, which
     * protectedLoginTakesTheSmsStep uses to get the empty-account toast.
     */
    private static LoginDlg login(String mobile, String password) {
        LoginDlg dlg = openLogin();
        ((EditText) dlg.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) dlg.findViewById(R.id.et_pwd)).setText(password);
        dlg.findViewById(R.id.ll_readed).performClick();
        dlg.findViewById(R.id.btn_goon).performClick();
        return dlg;
    }

    private static boolean toastShown(String text) {
        // String.valueOf turns a missing toast into the text null instead of failing, and contains
        // accepts the text anywhere inside a longer message.
        return waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
    }

    private static boolean asked(Class<? extends Activity> next) {
        return waitUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // peekNextStartedActivity looks at the queued intent without taking it, so startNext
            // can still open the same screen afterwards; only the component's class name is
            // compared.
            return i != null && next.getName().equals(i.getComponent().getClassName());
        });
    }

    /** A protected account on a new device confirms the login with the SMS code sent to its phone. */
    @Test
    public void protectedLoginTakesTheSmsStep() {
        String mobile = newMobile();
        // The account is registered and then defended on the backend, so the right password alone
        // leads to the verification step rather than the main screen.
        backend.defendAccount(backend.registerAccount(mobile, "abc12345", "Guarded"));
        LoginDlg empty = login("", "abc12345");
        // Compared at once, without waitUntil: the empty phone is rejected during the click
        // itself.
        assertEquals(empty.getString(R.string.login_passport_empty), ShadowToast.getTextOfLatestToast());
        login(mobile, "abc12345");
        assertTrue(asked(LoginVerificationAct.class));
        // verifying by friends needs three of them; this account has none
        startNext(LoginVerificationAct.class).verificationFriendText.performClick();
        // Opening the friend screen for an account with no friends queues the failure screen,
        // whose reason text is then compared in full.
        startNext(LoginVerificationFriend.class);
        assertTrue(asked(LoginVerificationFriendFailure.class));
        assertEquals("你的好友数量不足，无法进行好友验证",
                startNext(LoginVerificationFriendFailure.class).reasonText.getText().toString());

        // A second login brings a fresh verification screen, since the first one was left for the
        // friend check.
        login(mobile, "abc12345");
        assertTrue(asked(LoginVerificationAct.class));
        LoginVerificationAct step = startNext(LoginVerificationAct.class);
        assertEquals(mobile, step.phoneText.getText().toString());

        // An empty code is refused during the click, before any code has been sent.
        step.goonButton.performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        step.authCodeLayout.getRightText().performClick();
        assertTrue("code sent", waitUntil(() -> backend.getSentSafeCode(mobile) != null));
        // The x in front makes the entry differ from the code the backend sent, so this submit
        // must fail, while the sent code still works on the next try.
        step.authCodeLayout.getEditText().setText("x" + backend.getSentSafeCode(mobile));
        step.goonButton.performClick();
        assertTrue(toastShown("验证码错误"));

        step.authCodeLayout.getEditText().setText(backend.getSentSafeCode(mobile));
        step.goonButton.performClick();
        // Only the right code reaches the main screen and marks the application logged in.
        assertTrue(asked(MainActivity.class));
        assertNotNull(startNext(MainActivity.class));
        assertTrue(BaseApplication.getInstance().isLoggedIn());
    }

    /** After three wrong passwords the login asks for the code of a picture; a wrong one brings a new picture. */
    @Test
    public void wrongPasswordsLeadToThePictureCode() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Forgetful");
        // Three wrong logins in a row. ShadowToast.reset clears the last toast each time, so each
        // toastShown waits for that attempt's own message rather than matching the one before.
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            login(mobile, "wrong999x");
            assertTrue(toastShown("用户名或密码错误"));
        }
        // The fourth login, with the right password, is still turned to the picture-code screen.
        login(mobile, "abc12345");
        assertTrue(asked(LoginAuthCodeAct.class));
        LoginAuthCodeAct check = startNext(LoginAuthCodeAct.class);
        ImageView picture = check.findViewById(R.id.image);
        // Waits for both the backend's code and the picture on the image view, which must have an
        // intrinsic width of 100.
        assertTrue("picture shown", waitUntil(() -> backend.getCaptcha(mobile) != null
                && picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 100));
        EditText code = check.findViewById(R.id.edit);
        Topbar bar = check.findViewById(R.id.topbar);
        code.setText("x" + backend.getCaptcha(mobile));
        // Button 4 of the top bar submits the typed code; the same button is used in
        // passwordCheckAsksForThePictureCode.
        bar.getButton(4).performClick();
        assertTrue(toastShown("验证码不正确"));
        assertTrue("new picture", waitUntil(() -> backend.getCaptcha(mobile) != null));
        // The code is read from the backend again after the failure, since a new picture comes
        // with its own code.
        code.setText(backend.getCaptcha(mobile));
        bar.getButton(4).performClick();
        assertTrue(asked(MainActivity.class));
        assertNotNull(startNext(MainActivity.class));
        assertTrue(BaseApplication.getInstance().isLoggedIn());
    }

    /** A frozen account's login is refused with the server's reason in the message dialog. */
    @Test
    public void frozenAccountIsToldWhy() {
        String mobile = newMobile();
        backend.freezeAccount(backend.registerAccount(mobile, "abc12345", "Rogue"));
        login(mobile, "abc12345");
        assertTrue(asked(LoginMsgDialogAct.class));
        LoginMsgDialogAct notice = startNext(LoginMsgDialogAct.class);
        // The server's freeze message is shown word for word in the dialog's message view, and the
        // application stays logged out.
        assertEquals("你的帐号存在违规情况，已被冻结，请联系客服",
                ((TextView) notice.findViewById(R.id.message)).getText().toString());
        assertFalse(BaseApplication.getInstance().isLoggedIn());
    }

    /** Instead of the code, the login is confirmed by picking three of the account's friends. */
    @Test
    public void protectedLoginByThreeFriends() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Guarded");
        Set<Long> friends = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            long f = backend.registerAccount(newMobile(), "abc12345", "Friend" + i);
            backend.makeFriends(me, f);
            friends.add(f);
        }
        // A stranger is registered too. The wait for more than three grid entries means the
        // friends are picked out by id from a longer list.
        backend.registerAccount(newMobile(), "abc12345", "Stranger");
        backend.defendAccount(me);
        login(mobile, "abc12345");
        assertTrue(asked(LoginVerificationAct.class));
        startNext(LoginVerificationAct.class).verificationFriendText.performClick();
        LoginVerificationFriend pick = startNext(LoginVerificationFriend.class);
        ListAdapter grid = pick.friendGrid.getAdapter();
        assertTrue("friends listed", waitUntil(() -> grid.getCount() > 3));

        // Each friend is clicked in grid order, and its id leaves the set only after the check.
        // Before removal the set holds 3, then 2, then 1, so the first two picks are each followed
        // by a press that is refused, and the third pick is not.
        for (int i = 0; i < grid.getCount(); i++) {
            if (friends.contains(((CloudContact) grid.getItem(i)).getId())) {
                // performItemClick gets no view, with both position and id set to i.
                pick.friendGrid.performItemClick(null, i, i);
                if (friends.size() > 1) {
                    pick.goOnButton.performClick();
                    assertEquals("选择好友数不足", ShadowToast.getTextOfLatestToast());
                }
                friends.remove(((CloudContact) grid.getItem(i)).getId());
            }
        }
        // With all three friends picked, go on confirms the login and queues the main screen.
        pick.goOnButton.performClick();
        assertTrue(asked(MainActivity.class));
        assertNotNull(startNext(MainActivity.class));
    }

    /** The "me" tab's settings row opens the settings hub. */
    private static SettingNewAct openSettings(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        advance(100);
        main.findViewById(R.id.ll_setting).performClick();
        return startNext(SettingNewAct.class);
    }

    /** The stand-in's answer to a login with this phone and password, as the login screen sends them. */
    private static String loginAnswer(String mobile, String password) {
        // A one-element array lets the anonymous callback store the answer. onFailure stores the
        // word failed, so a failed request never counts as a working password.
        final String[] answer = {null};
        AccountApi.loginWithoutRandom(mobile, password, new ApiCallback() {
            @Override public void onFailure(Object tag, HTTPException e) { answer[0] = "failed"; }
            @Override public void onSuccess(Object tag, String data) { answer[0] = data; }
        });
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    private static boolean passwordWorks(String mobile, String password) {
        // Matches the raw JSON text: a success answer must hold "ok":true written with no space.
        return loginAnswer(mobile, password).contains("\"ok\":true");
    }

    /** Forgot password, from the login screen: SMS code for the phone, then a new password twice. */
    @Test
    public void forgottenPasswordIsResetBySms() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Forgetful");
        openLogin().findViewById(R.id.tv_forget_pwd).performClick();
        FindPwd1 find = startNext(FindPwd1.class);
        // The phone is cleared first, so asking for a code gives the missing-phone toast during
        // the click.
        find.phoneLayout.getEditText().setText("");
        find.codeLayout.getRightText().performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        find.phoneLayout.getEditText().setText(mobile);
        find.codeLayout.getRightText().performClick();
        assertTrue("code sent", waitUntil(() -> backend.getSentSafeCode(mobile) != null));
        // As in the login test, an x in front of the sent code makes a wrong code and leaves the
        // sent one valid.
        find.codeLayout.getEditText().setText("x" + backend.getSentSafeCode(mobile));
        find.nextButton.performClick();
        assertTrue(toastShown("验证码错误"));
        find.codeLayout.getEditText().setText(backend.getSentSafeCode(mobile));
        find.nextButton.performClick();
        assertTrue(asked(FindPwd2.class));

        FindPwd2 reset = startNext(FindPwd2.class);
        // mobileEditLayout and passwordEditLayout take the new password and its repeat; two
        // different values are refused at once, and the same value twice resets the password.
        reset.mobileEditLayout.getEditText().setText("new12345");
        reset.passwordEditLayout.getEditText().setText("new54321");
        reset.findViewById(R.id.btn_goon).performClick();
        assertEquals("两次输入的密码不一样请重新输入！", ShadowToast.getTextOfLatestToast());
        reset.mobileEditLayout.getEditText().setText("new12345");
        reset.passwordEditLayout.getEditText().setText("new12345");
        reset.findViewById(R.id.btn_goon).performClick();
        assertTrue(toastShown("密码已重置"));
        // The new password is checked by a separate login request, not through any screen.
        assertTrue(passwordWorks(mobile, "new12345"));
    }

    /** Logged in, settings > account and security > password: the old one is checked first. */
    @Test
    public void passwordIsChangedFromSettings() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Changer");
        openSettings(loginToMain(mobile, "abc12345")).findViewById(R.id.account_and_safe).performClick();
        startNext(SettingBindListAct.class).findViewById(R.id.app_password).performClick();
        SettingChangePwd change = startNext(SettingChangePwd.class);
        ((EditText) change.findViewById(R.id.oldPwdET)).setText("wrong1234");
        ((EditText) change.findViewById(R.id.newPwdET)).setText("new12345");
        ((EditText) change.findViewById(R.id.confirmPwdET)).setText("new12345");
        ((Topbar) change.findViewById(R.id.topbar)).getButton(4).performClick();
        assertTrue(toastShown("旧密码效验失败"));
        ((EditText) change.findViewById(R.id.oldPwdET)).setText("abc12345");
        ((Topbar) change.findViewById(R.id.topbar)).getButton(4).performClick();
        assertTrue(toastShown("新密码修改成功"));
        // On success the screen finishes itself, and the new password logs in.
        assertTrue(change.isFinishing());
        assertTrue(passwordWorks(mobile, "new12345"));
    }

    private static SettingBindListAct openAccountAndSecurity(String mobile) {
        openSettings(loginToMain(mobile, "abc12345")).findViewById(R.id.account_and_safe).performClick();
        SettingBindListAct safe = startNext(SettingBindListAct.class);
        TextView bound = ((CusSettingBar)
                safe.findViewById(R.id.mobile_number)).getTailTextView();
        // Waits until the bound phone row shows this account's number, so the screen has its data
        // before callers click logout or logoff.
        assertTrue("bound phone shown", waitUntil(() -> mobile.equals(bound.getText().toString())));
        return safe;
    }

    /** Account and security > sign out: the session ends on the server and here; the login list opens. */
    @Test
    public void signOutFromAccountAndSecurity() {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Leaver");
        openAccountAndSecurity(mobile).findViewById(R.id.logout).performClick();
        // The latest dialog is the confirmation, and btn_dialog_ok accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(asked(LoginDlgList.class));
        assertFalse(BaseApplication.getInstance().isLoggedIn());
        // After the sign-out, apiCodeOf gives null for the account on the backend.
        assertNull(backend.apiCodeOf(aid));
    }

    /** Account and security > delete account: the account is gone, its password no longer logs in. */
    @Test
    public void accountIsDeleted() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Deleter");
        openAccountAndSecurity(mobile).findViewById(R.id.logoff).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(asked(LoginDlgList.class));
        assertFalse(BaseApplication.getInstance().isLoggedIn());
        // Deletion is checked by a direct login request with the old password, which must now
        // fail.
        assertFalse(passwordWorks(mobile, "abc12345"));
    }

    /**
     * Account protection turned on with a code sent to the phone trusts this device, and is turned off
     * again. SettingAct would open GroupSetingDefend, but no screen opens SettingAct and its protection row is
     * never listed, so the test starts the screen for the logged-in account.
     */
    @Test
    public void accountProtectionTrustsThisDevice() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Careful");
        loginToMain(mobile, "abc12345");
        // Built straight after loginToMain, so the screen works on the account that just logged
        // in.
        GroupSetingDefend defend = Robolectric.buildActivity(GroupSetingDefend.class).setup().get();
        EditText code = defend.findViewById(R.id.et_code);
        defend.findViewById(R.id.tv_open).performClick();
        // Opening protection with no code typed is refused at once.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        defend.findViewById(R.id.tv_send_code).performClick();
        assertTrue(toastShown("验证码已发送"));
        code.setText("x" + backend.getSentSafeCode(mobile));
        defend.findViewById(R.id.tv_open).performClick();
        assertTrue(toastShown("验证码错误"));
        code.setText(backend.getSentSafeCode(mobile));
        defend.findViewById(R.id.tv_open).performClick();
        LinearLayout devices = defend.findViewById(R.id.ll_devices);
        // Once protection is on, the device list holds exactly one row, for this device.
        assertTrue("this device trusted", waitUntil(() -> devices.getChildCount() == 1));
        assertTrue(((TextView) defend.findViewById(R.id.tv_state)).getText().toString().startsWith("已保护"));

        defend.findViewById(R.id.tv_close).performClick();
        // The close is awaited until the state text changes back.
        assertTrue(waitUntil(() -> ((TextView) defend.findViewById(R.id.tv_state)).getText().toString().startsWith("未开启")));
    }

    /** Types the password into BindOauthMobileAct0's check and confirms it. */
    private static void checkPassword(BindOauthMobileAct0 first, String password) {
        first.findViewById(R.id.btn_goon).performClick();
        // btn_goon opens the password dialog, taken as the latest dialog; button1 confirms what
        // was typed into message_edit.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message_edit)).setText(password);
        dialog.findViewById(R.id.button1).performClick();
    }

    /**
     * Three wrong passwords in the old-password check ask for the code of a picture (PwdAuthCodeAct);
     * a wrong code brings a new picture, the right one lets the password through. The check is the one of
     * BindOauthMobileAct0, which no screen opens (see boundPhoneIsChanged).
     */
    @Test
    public void passwordCheckAsksForThePictureCode() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Clumsy");
        loginToMain(mobile, "abc12345");
        BindOauthMobileAct0 first = Robolectric.buildActivity(BindOauthMobileAct0.class,
                new Intent().putExtra("phone", mobile)).setup().get();
        // The same pattern as the login: three wrong passwords, each awaiting its own toast after
        // a reset.
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            checkPassword(first, "wrong1234");
            assertTrue(toastShown("密码错误"));
        }
        // The right password at the fourth try is turned to PwdAuthCodeAct instead of moving on.
        checkPassword(first, "abc12345");
        assertTrue(asked(PwdAuthCodeAct.class));
        PwdAuthCodeAct check = startNext(PwdAuthCodeAct.class);
        assertTrue("picture code made", waitUntil(() -> backend.getCaptcha(mobile) != null));
        EditText code = check.findViewById(R.id.edit);
        Topbar bar = check.findViewById(R.id.topbar);
        code.setText("x" + backend.getCaptcha(mobile));
        bar.getButton(4).performClick();
        // The failure text is the screen's login_authcode_error string resource.
        assertTrue(toastShown(check.getString(R.string.login_authcode_error)));
        assertTrue("new picture", waitUntil(() -> backend.getCaptcha(mobile) != null));
        code.setText(backend.getCaptcha(mobile));
        bar.getButton(4).performClick();
        assertTrue(toastShown("验证成功"));
        assertTrue(check.isFinishing());

        // After the picture check, the same right password passes straight on to
        // BindOauthMobileAct1.
        checkPassword(first, "abc12345");
        assertTrue(asked(BindOauthMobileAct1.class));
    }

    /**
     * Change the bound phone: old password, then an SMS code to the new number; the user must log in
     * with it. No screen of the app opens BindOauthMobileAct0, so the test starts it with the phone it reads.
     */
    @Test
    public void boundPhoneIsChanged() {
        String mobile = newMobile();
        String newPhone = newMobile();
        backend.registerAccount(mobile, "abc12345", "Mover");
        loginToMain(mobile, "abc12345");
        BindOauthMobileAct0 first = Robolectric.buildActivity(BindOauthMobileAct0.class,
                new Intent().putExtra("phone", mobile)).setup().get();
        // A single wrong password only shows a toast; the picture code comes after three.
        checkPassword(first, "wrong1234");
        assertTrue(toastShown("密码错误"));
        checkPassword(first, "abc12345");
        assertTrue(asked(BindOauthMobileAct1.class));

        BindOauthMobileAct1 change = startNext(BindOauthMobileAct1.class);
        change.phoneLayout.getEditText().setText(newPhone);
        change.codeLayout.getRightText().performClick();
        assertTrue("code sent", waitUntil(() -> backend.getSentSafeCode(newPhone) != null));
        change.codeLayout.getEditText().setText(backend.getSentSafeCode(newPhone));
        change.nextButton.performClick();
        // Waits for an LXDialog_Deprecated in particular, since the password dialog opened earlier
        // is also a dialog ShadowDialog knows.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LXDialog_Deprecated));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(asked(LoginDlgList.class));
        assertFalse(BaseApplication.getInstance().isLoggedIn());
        // After the change the account logs in with its new phone and no longer with the old one,
        // both times with the unchanged password.
        assertTrue(passwordWorks(newPhone, "abc12345"));
        assertFalse(passwordWorks(mobile, "abc12345"));
    }

    /** A small PNG picture on the device, as the picture picker hands one back. */
    private static File avatarFile() {
        try {
            File f = File.createTempFile("avatar", ".png");
            // An 8 by 8 ARGB bitmap compressed to PNG gives a small real image file.
            Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return f;
        } catch (IOException e) {
            // IOException is rethrown as AssertionError, so a test using the file fails at once
            // without declaring the exception.
            throw new AssertionError(e);
        }
    }

    /** Register from the login screen: phone, the SMS code, a password, then avatar and nickname; the main screen opens. */
    @Test
    public void registersWithPhoneAndSmsCode() {
        String mobile = newMobile();
        openLogin().findViewById(R.id.tv_reg).performClick();
        RegMobileActivity reg = startNext(RegMobileActivity.class);
        reg.findViewById(R.id.ll_readed).performClick();
        reg.findViewById(R.id.regGoon).performClick();
        // With no phone typed, go on is refused at once with the input_mobile string.
        assertEquals(reg.getString(R.string.input_mobile), ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.cv_single_mobile)).setText(mobile);
        reg.findViewById(R.id.regGoon).performClick();
        assertTrue(asked(AuthCodeActivity.class));

        AuthCodeActivity code = startNext(AuthCodeActivity.class);
        EditText digits = code.findViewById(R.id.et_code);
        // The code is typed one digit per setText call and no button is pressed; the move to
        // RegPawActivity follows from the entries alone.
        for (char c : backend.getSentSafeCode(mobile).toCharArray()) {
            digits.setText(String.valueOf(c));
        }
        assertTrue(asked(RegPawActivity.class));

        RegPawActivity pwd = startNext(RegPawActivity.class);
        pwd.findViewById(R.id.ll_readed).performClick();
        ((EditText) pwd.findViewById(R.id.et_center)).setText("abc123");
        pwd.findViewById(R.id.regGoon).performClick();
        // abc123 has 6 characters, below the 8 to 20 the toast asks for; abc12345 has 8 and
        // passes.
        assertEquals("密码错误，请设置8~20位密码", ShadowToast.getTextOfLatestToast());
        ((EditText) pwd.findViewById(R.id.et_center)).setText("abc12345");
        pwd.findViewById(R.id.regGoon).performClick();
        assertTrue(asked(RegQC3InfoActivity.class));

        RegQC3InfoActivity info = startNext(RegQC3InfoActivity.class);
        info.findViewById(R.id.cv_headLogo).performClick();
        // getNextStartedActivity takes the picker's intent off the queue, and receiveResult
        // answers it with one picked media item holding the temporary PNG's path.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LocalMedia picked = new LocalMedia();
        picked.setPath(avatarFile().getPath());
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(picked))));
        ((EditText) info.findViewById(R.id.et_name)).setText("");
        info.findViewById(R.id.regGoon).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.et_name)).setText("Newbie");
        info.findViewById(R.id.regGoon).performClick();
        assertTrue(asked(MainActivity.class));
        assertNotNull(startNext(MainActivity.class));
        assertEquals("Newbie", BaseApplication.getInstance().getContact2().getName());
        String answer = loginAnswer(mobile, "abc12345");
        // (?s) lets .* cross line breaks; the answer must hold the new name and a logo value of at
        // least one character.
        assertTrue(answer, answer.contains("\"name\":\"Newbie\"") && answer.matches("(?s).*\"logo\":\"[^\"]+\".*"));
    }

    /** Settings hub: about shows the version and the service agreement; clearing the cache; check update finds a newer version. */
    @Test
    public void settingsAboutAndUpdate() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Curious");
        SettingNewAct settings = openSettings(loginToMain(mobile, "abc12345"));
        settings.findViewById(R.id.about).performClick();
        SettingAboutAct about = startNext(SettingAboutAct.class);
        assertTrue(((TextView) about.findViewById(R.id.versions)).getText().toString().startsWith("版本"));
        TextView agreement = about.findViewById(R.id.tv_agree);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(),
                ClickableSpan.class)[0].onClick(agreement);
        // The agreement dialog must show more than 20 characters after trimming.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim().length() > 20);

        settings.findViewById(R.id.clear_cache).performClick();
        // button1 confirms the clear-cache dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(toastShown("清除成功"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first check runs before any newer version is set on the backend, so it finds
        // nothing.
        settings.findViewById(R.id.check_update).performClick();
        assertTrue(toastShown("已是最新版本"));
        // Version code 99999 on the backend makes the next check find an update. The finally block
        // sets it back to 0 with empty texts so that later tests again see no update.
        backend.setLatestVersion(99999, "9.9.9", "新版本说明");
        try {
            settings.findViewById(R.id.check_update).performClick();
            assertTrue(asked(UpdateAct.class));
            UpdateAct update = startNext(UpdateAct.class);
            // The update screen shows the backend's version name and notes as given.
            assertEquals("最新版本:9.9.9", ((TextView) update.findViewById(R.id.update_version)).getText().toString());
            assertEquals("新版本说明", ((TextView) update.findViewById(R.id.content)).getText().toString());
        } finally {
            backend.setLatestVersion(0, "", "");
        }
    }

    /** Message tab > new friends > invite: the account's invitation codes are listed, all three unused. */
    @Test
    public void invitationCodesAreListed() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Inviter");
        MainActivity main = loginToMain(mobile, "abc12345");
        advance(100);
        main.findViewById(R.id.im_new_friend_frame).performClick();
        NewFriendListAct newFriends = startNext(NewFriendListAct.class);
        ((BaseQuickAdapter<?, ?>) ((RecyclerView)
                newFriends.findViewById(R.id.recyclerView)).getAdapter()).getHeaderLayout()
                .findViewById(R.id.select_local_contact).performClick();
        RmsgInviteCodeListAct codes = startNext(RmsgInviteCodeListAct.class);
        TextView remain = codes.findViewById(R.id.tv_inviteRemainNum);
        // The remaining count arrives from the server, so the test waits for the text with 3
        // before counting rows.
        assertTrue(waitUntil(() -> "剩余邀请次数 3".equals(remain.getText().toString())));
        RecyclerView list = codes.findViewById(R.id.inviteCodeRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Lays out the window so the rows and the search field get real sizes; without it their
        // heights stay 0 and the check below fails.
        layout(codes.getWindow().getDecorView());
        View search = codes.findViewById(R.id.EditText_Search); // the contacts' page under the codes
        assertTrue("shown", list.getChildAt(0).getHeight() > 0 && search.isShown() && search.getHeight() > 0);

        // An invitee uses the first code; the inviter's list then names them on that code's row.
        String code = ((TextView) list.getChildAt(0).findViewById(R.id.code)).getText().toString();
        String invitee = newMobile();
        backend.registerAccount(invitee, "abc12345", "Invitee");
        // logout3 ends the inviter's session so the invitee can log in on the same device.
        AccountApi.logout3(RuntimeEnvironment.getApplication());
        loginToMain(invitee, "abc12345");
        AtomicBoolean used = new AtomicBoolean();
        // onFailure does nothing, so a refused code leaves used false and the waitUntil below
        // fails the test.
        AldeRioApi.submitInviteCode(code, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                used.set(true);
            }

            @Override
            public void onFailure(Object tag, String message) {
            }
        });
        assertTrue("code used", waitUntil(used::get));
        AccountApi.logout3(RuntimeEnvironment.getApplication());
        // The inviter logs back in and reopens the code list through the same new-friends header.
        loginToMain(mobile, "abc12345").findViewById(R.id.im_new_friend_frame).performClick();
        ((BaseQuickAdapter<?, ?>) ((RecyclerView) startNext(NewFriendListAct.class).findViewById(R.id.recyclerView))
                .getAdapter()).getHeaderLayout().findViewById(R.id.select_local_contact).performClick();
        View usedCodes = startNext(RmsgInviteCodeListAct.class).getWindow().getDecorView();
        assertTrue("invitee named", waitUntil(() -> {
            // Layout is redone on every check, since the rows arrive only after the list's data
            // loads.
            layout(usedCodes);
            return findText(usedCodes, "Invitee") != null;
        }));
    }

    /**
     * Sign in with WeChat or QQ from the login list, then bind a phone. The WeChat stand-in counts as not
     * installed and the QQ one answers "cancelled"; QQ's answer for a user is then handed on the way
     * QQCallBackAct passes it (an event of the response type with openid, token and profile).
     * No screen opens BindOauthMobileAct0, so the test starts it as for an account with no phone.
     */
    @Test
    public void qqSignInThenBindsPhone() {
        LoginDlgList list = Robolectric.buildActivity(LoginDlgList.class).setup().get();
        list.findViewById(R.id.auth_wechat).performClick();
        // The WeChat button only shows its not-installed toast, at once.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // what WeChat's callback screen does with the (cancelled) answer the system hands it
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        assertEquals(wx.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
        list.findViewById(R.id.auth_qq).performClick();
        QQCallBackAct qq = startNext(QQCallBackAct.class);
        // The QQ attempt comes back cancelled: a toast, the callback screen finishes, and nobody
        // is logged in.
        assertTrue(toastShown("取消登录"));
        assertTrue(qq.isFinishing());
        assertFalse(BaseApplication.getInstance().isLoggedIn());

        // Building the openid from a newMobile number makes it differ from the other numbers this
        // test run uses.
        String openId = "QQ" + newMobile();
        // The event is an Intent with the QQ login action and three extras: openid, access token
        // and the profile JSON, whose nickname becomes the account name. The extra keys must match
        // exactly, letter case included.
        EventBus.getDefault().post(new Intent("com.calnonia.plugin.login.thirdLogin_QQLogin")
                .putExtra("com.calnonia.plugin.activity.QQCALLBACKACT_RESPONSE_OPENID", openId)
                .putExtra("com.calnonia.plugin.activity.QQCALLBACKACT_RESPONSE_ACCESSTOKEN", "token-" + openId)
                .putExtra("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_DATA",
                        "{\"nickname\":\"Penguin\",\"gender\":\"男\",\"figureurl_qq_2\":\"\"}"));
        assertTrue(asked(MainActivity.class));
        startNext(MainActivity.class);
        assertTrue(BaseApplication.getInstance().isLoggedIn());
        assertEquals("Penguin", BaseApplication.getInstance().getContact2().getName());

        String mobile = newMobile();
        // Started without a phone extra, the phone-binding screen goes straight on to
        // BindOauthMobileAct1, with no password check.
        Robolectric.buildActivity(BindOauthMobileAct0.class).setup();
        BindOauthMobileAct1 bind = startNext(BindOauthMobileAct1.class);
        bind.phoneLayout.getEditText().setText(mobile);
        bind.codeLayout.getRightText().performClick();
        assertTrue("code sent", waitUntil(() -> backend.getSentSafeCode(mobile) != null));
        bind.codeLayout.getEditText().setText(backend.getSentSafeCode(mobile));
        bind.nextButton.performClick();
        assertTrue(asked(BindOauthMobileAct2.class));
        BindOauthMobileAct2 password = startNext(BindOauthMobileAct2.class);
        // mobileEditLayout and passwordEditLayout both take the new password.
        password.mobileEditLayout.getEditText().setText("qq123456");
        password.passwordEditLayout.getEditText().setText("qq123456");
        password.findViewById(R.id.btn_goon).performClick();
        assertTrue(toastShown("绑定成功"));
        // The bound phone now logs in with that password and answers with the QQ nickname.
        assertTrue(loginAnswer(mobile, "qq123456").contains("\"name\":\"Penguin\""));
    }

    /** The first run's privacy notice links to the privacy policy page, which shows its text. */
    @Test
    public void firstRunNoticeOpensThePrivacyPolicy() {
        Robolectric.buildActivity(PreLogin.class).setup();
        advance(1100);
        Dialog notice = ShadowDialog.getLatestDialog();
        TextView message = notice.findViewById(R.id.agreement_message);
        Spanned text = (Spanned) message.getText();
        // The span is looked up at the offset of the policy link's text in the message, so that
        // link is clicked even if other links come before it.
        int at = text.toString().indexOf("《隐私政策》");
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(message);
        DisplayUserPrivacyAgreementsAct page = startNext(DisplayUserPrivacyAgreementsAct.class);
        assertTrue(((TextView) page.findViewById(R.id.content)).getText().toString().trim().length() > 20);
        notice.findViewById(R.id.agreement_agree).performClick();
    }
}
