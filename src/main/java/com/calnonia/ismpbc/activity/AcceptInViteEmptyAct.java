/*
 * Stores the incoming URI as the application's pending URI, then routes the user. If not logged
 * in, it opens login. If logged in with MainActivity on the stack, it enters the main screen, and
 * otherwise it starts PreLogin. It finishes itself in every case.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.account.BaseApplication;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.login.PreLogin;
import app.account2.AccountApi;

public class AcceptInViteEmptyAct extends BaseActivity {

    private Uri targetUri;

    @Override
    protected void bindViews(View parent) {
        targetUri = getIntent().getData();
        // The URI is stored before any navigation so the next screen can pick it up. It is passed
        // along even when the intent has no data.
        GroupApplication.getInstance2().setPendingUri(targetUri);
        if (!BaseApplication.getInstance().isLoggedIn()) {
            AccountApi.goLoginActivity(self);
        } else {
            if (ActivityStack.getInstance().containsActivity(MainActivity.class.getName())) {
                AccountApi.enterMainActivityDefault(self);
            } else {
                startActivity(new Intent(self, PreLogin.class));
            }
        }
        finish();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_accept_invite;
    }
}
