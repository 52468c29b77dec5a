/*
 * Lets the user toggle two post options, comments and sharing, and returns them to the caller.
 * Each setting is an int where 1 means on and 2 means off. The switches start from the values in
 * the "comment" and "share" extras and update the fields when flipped. finish always sends both
 * fields back with RESULT_OK.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.core.widget.view.SwitchButton;

public class PostSettingActivity extends BaseActivity {

    private Topbar topbar;
    private SwitchButton commentSwitch;
    private SwitchButton shareSwitch;

    /**
     * Any value other than 2 shows the switch as on, so a missing extra, read as 0, shows it on.
     */
    private int commentSetting;
    private int shareSetting;

    private void bindListeners() {
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });

        commentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    commentSetting = 1;
                }
                else {
                    commentSetting = 2;
                }
            }
        });

        shareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    shareSetting = 1;
                }
                else {
                    shareSetting = 2;
                }
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findViewById(R.id.topbar);
        commentSwitch = (SwitchButton) findViewById(R.id.commentSwBtn);
        shareSwitch = (SwitchButton) findViewById(R.id.shareSwBtn);

        bindListeners();

        topbar.setTitle("内容设置");
        topbar.setButtonsVisibility(true, false, false);

        commentSwitch.setChecked(commentSetting != 2);
        shareSwitch.setChecked(shareSetting != 2);

    }

    @Override
    public void finish() {
        // This runs on every finish, including the top bar's back button, so the caller always
        // gets RESULT_OK with the current values, for example comment 2 if that switch was turned
        // off.
        Intent intent = new Intent();
        intent.putExtra("comment", commentSetting);
        intent.putExtra("share", shareSetting);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        // Without a bundle both settings stay 0.
        if (bundle == null) {
            return;
        }

        commentSetting = bundle.getInt("comment");
        shareSetting = bundle.getInt("share");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_post_setting;
    }
}
