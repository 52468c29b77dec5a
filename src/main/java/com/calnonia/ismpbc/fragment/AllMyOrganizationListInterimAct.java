package com.calnonia.ismpbc.fragment;

import android.content.Intent;

import com.calnonia.ismpbc.model.AldeRioInfo;

/**
 * Picks one of the user's organizations to forward an article to: the tapped organization goes
 * back with RESULT_OK as "INTENT_HOME_INFO".
 */
public class AllMyOrganizationListInterimAct extends AllMyOrganizationListAct {

    @Override
    protected String getTitleText() {
        return "选择组织";
    }

    @Override
    protected void onItemSelected(AldeRioInfo info) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_HOME_INFO", info);
        setResult(RESULT_OK, intent);
        finish();
    }
}
