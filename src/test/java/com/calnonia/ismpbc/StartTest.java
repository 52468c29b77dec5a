package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.login.PreLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.account.BaseApplication;

/** J1: the first run asks for consent and opens the main screen. */
public class StartTest extends AppTestBase {

    @Test
    public void firstRunAgreesAndOpensMainScreen() {
        Robolectric.buildActivity(PreLogin.class).setup();
        advance(1100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", dialog);
        dialog.findViewById(R.id.agreement_agree).performClick();
        assertEquals("FIRST_INSTALL", RuntimeEnvironment.getApplication()
                .getSharedPreferences("FIRST_INSTALL", Context.MODE_PRIVATE).getString("FIRST_INSTALL_KEY", ""));
        MainActivity main = startNext(MainActivity.class);
        assertTrue(main.getCurrentTab() >= 0);
        assertTrue(!BaseApplication.getInstance().isLoggedIn());
    }
}
