/*
 * Shows a finish screen with two buttons, returnThirdApp and stayLX, and closes the activity when
 * either is tapped. The swipe layout's gesture is turned off in addColorBackground, so a swipe
 * does not dismiss the screen.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

public class ChangeNFTIconFinishAct extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId2() {
        return R.layout.change_nft_icon_finish;
    }

    @Override
    protected void addColorBackground() {
        getSwipeBackLayout().setEnableGesture(false);
    }

    @Override
    protected void bindViews(View contentView) {
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.returnThirdApp).setOnClickListener(this);
        findViewById(R.id.stayLX).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both cases end the same way with finish() and set no result, so the two buttons behave
        // the same for the caller.
        switch (v.getId()) {
            case R.id.returnThirdApp:
                finish();
                break;
            case R.id.stayLX:
                finish();
                break;
        }
    }

    @Override
    protected void readIntentArgs(Bundle b) {
        super.readIntentArgs(b);
    }

}
