/*
 * Shows a registration screen with two ways out: a skip link that opens the main screen and closes
 * this one, and a button that checks the contacts permission and asks for it when it is denied.
 * The permission answer arrives in onPermissionsResult. That method opens the main screen and
 * closes this one once the contacts permission is granted.
 */
package com.calnonia.ismpbc.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import app.account2.AccountApi;

import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ContactSelectHelper;

public class Reg3 extends BaseActivity {
    private Button registerButton;


    private TextView jumpText;


    /**
     * The answer arrives later in onPermissionsResult, not as a return value.
     */
    private void requestContactsPermission(Context context) {
        requestPermissions(PERMISSION.READ_CONTACTS);
    }

    private void bindListeners() {
        this.jumpText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountApi.enterMainActivityDefault(Reg3.this.self);
                Reg3.this.finish();
            }
        });
        this.registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactSelectHelper helper = new ContactSelectHelper(Reg3.this.self);
                // An already granted permission does nothing here. Only a denial leads to a
                // request.
                helper.checkPermission(new ContactSelectHelper.PermissionCallback() {
                    @Override
                    public void onDenied() {
                        Reg3.this.requestContactsPermission(Reg3.this.self);
                    }

                    @Override
                    public void onGranted() {
                    }
                });
            }
        });
    }

    private void findViews() {
        this.jumpText = (TextView) findView(R.id.tv_jump);
        this.registerButton = (Button) findView(R.id.regGoon);
    }

    @Override
    protected void bindViews(View view) {
        // Order matters: bindListeners dereferences the fields that findViews assigns, so swapping
        // the two calls would throw a NullPointerException.
        findViews();
        bindListeners();
    }

    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] permissions, boolean[] results) {
        // The base class handles the result first, and only results it does not claim are checked
        // here. Only the first entry is inspected. The method returns true either way, so a denial
        // just leaves the user on this screen.
        if (super.onPermissionsResult(requestCode, permissions, results)) {
            return true;
        }
        if (permissions[0] == PERMISSION.READ_CONTACTS && results[0]) {
            AccountApi.enterMainActivityDefault(this.self);
            finish();
        }
        return true;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_login_reg_3;
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
