/*
 * Lets the user draw a new gesture pattern twice and, once the two drawings agree, stores it and
 * announces the result. setupViews reads mode for the title, and the success callback later copies
 * mode into the event, so mode must already be set when bindViews calls setupViews. The lock view
 * reports progress through its listener. The first drawing updates the prompt. A matching second
 * drawing saves the pattern through WalletPrefs, posts an Intent on eventBus and closes the
 * screen. A differing one only shows a toast.
 */
package com.calnonia.ismpbc.wallet.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.GestureLockViewGroup;
import com.calnonia.ismpbc.wallet.WalletPrefs;

public class GestureEditActivity extends BaseActivity {
    private Topbar topBar;
    private TextView descView;
    private GestureLockViewGroup gestureLockView;
    /**
     * Stays 0 unless the saved-state bundle holds a "type" entry. The values 3, 4 and 5 pick
     * specific titles, and the value is forwarded as the "type" extra of the success Intent.
     */
    private int mode = 0;
    private String title = "";

    private String resolveTitle() {
        // Any mode other than 3, 4 or 5, including the default 0, falls to the generic title; the
        // result is also cached in title.
        if (mode == 3) {
            title = "开启手势密码";
        } else if (mode == 4) {
            title = "修改手势密码";
        } else if (mode == 5) {
            title = "忘记手势密码";
        } else {
            title = "设置密码";
        }
        return title;
    }

    private void setupViews() {
        topBar.setTitle(resolveTitle());
        topBar.setButtonIcons(0, 0, 0);
        topBar.setButtonTexts("", "", "");
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
            }

            @Override
            public void onTitleClick(View view) {
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });

        gestureLockView.setEditMode(true);
        // Passes a far higher unmatched limit (10000) than the 5 that GestureVerifyActivity uses.
        gestureLockView.setUnMatchExceedBoundary(10000);

        gestureLockView.setOnGestureLockViewListener(new GestureLockViewGroup.GestureLockListener() {
            @Override
            public void onFirstInputFinished(boolean matched) {
                // matched is false when the first drawing is rejected; the toast text then asks
                // for at least four points.
                if (matched) {
                    descView.setText("请再次输入以确认");
                    return;
                }
                showToast("需要四个点以上");
            }

            @Override
            public void onUnmatchedExceedBoundary() {
                showToast("错误5次...");
            }

            @Override
            public void onGestureEvent(boolean isSuccess) {
                if (isSuccess) {
                    showToast("设置成功");
                    // The pattern from getChooseStr is saved before the event is posted, so
                    // receivers that read WalletPrefs on the event already see it.
                    WalletPrefs.setGestureDetails(self, gestureLockView.getChooseStr());
                    Intent intent = new Intent("com.calnonia.ismpbc.wallet.gesture.success");
                    // A mode of 3 here is what makes TransactionSafetyAct flip its gesture switch;
                    // it ignores other values.
                    intent.putExtra("type", mode);
                    eventBus.post(intent);
                    finish();
                    return;
                }
                showToast("手势不一致，请重试");
            }

            @Override
            public void onGestureError(int errorTime) {
            }
        });
    }

    @Override
    protected void bindViews(View contentView) {
        topBar = (Topbar) findView(R.id.topbar);
        descView = (TextView) findView(R.id.tv_desc);
        gestureLockView = (GestureLockViewGroup) findView(R.id.id_gestureLockViewGroup);
        setupViews();
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, which lands on the default title.
            mode = savedInstanceState.getInt("type");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_gesture_edit;
    }
}
