/*
 * Reuses the friend picker from SelectFriendToCreateTalkGroupAct with a title passed in by the
 * caller and a right-side "完成" button that returns the selection. readIntentArgs stores the title
 * that setupTopbar shows, and initData is overridden with an empty body.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import com.calnonia.core.widget.view.Topbar;

public class OrganizeSelectUserSubscribe extends SelectFriendToCreateTalkGroupAct {
    private String topbarTitle;

    @Override
    protected void setupTopbar(Topbar topbar) {
        topbar.setTitleWithStyle(topbarTitle, true, false, false);
        topbar.setLeftButton("完成", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onConfirmClick(View v) {
                returnSelection();
            }

            @Override
            public void onExtraClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                // Hides the soft keyboard tied to the view registered as 9002 before closing.
                inputMethodManager.hideSoftInputFromWindow(viewRegistry.getView(9002).getWindowToken(), 0);
                finish();
            }
        });
        updateConfirmButton();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        // This key matches the extra that OrganizeSubscribedListAct puts when it opens this
        // screen.
        topbarTitle = bundle.getString("INTENT_TOPBAR_TITLE");

    }

    @Override
    protected void initData() {

    }
}
