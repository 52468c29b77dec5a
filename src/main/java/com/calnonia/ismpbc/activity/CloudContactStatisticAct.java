/*
 * Shows the read-count statistics for one cloud contact. readIntentArgs looks the contact up by
 * account id in the account entity cache. bindViews then passes that contact to the name/relation
 * view, the logo view and two counters. bindViews dereferences contact without a check, so contact
 * must already be set when it runs.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.CusPersonStatNumberView;

public class CloudContactStatisticAct extends BaseActivity {
    /**
     * Restored from the saved state under the key "accountId", defaulting to 0 when the key is
     * absent.
     */
    private long accountId;
    private CloudContact contact;
    private CusAutoSizeNameAndRelationDegreeView relationView;
    private CusPersonLogoView logoView;
    private CusPersonStatNumberView viewCountByOther;
    private CusPersonStatNumberView viewCountByMe;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_cloudcontact_statistic;
    }

    @Override
    protected void bindViews(View root) {
        initTopbar();
        viewCountByOther = (CusPersonStatNumberView) findViewById(R.id.ta_bring_me_read_count);
        viewCountByMe = (CusPersonStatNumberView) findViewById(R.id.i_bring_ta_read_count);
        logoView = (CusPersonLogoView) findViewById(R.id.cus_person_logo);
        relationView = (CusAutoSizeNameAndRelationDegreeView) findViewById(R.id.cus_auto_size_view);
        relationView.bindContactInMode(contact, CusAutoSizeNameAndRelationDegreeView.Mode.CENTER);

        // The first counter shows reads the contact brought to the user; the second shows reads
        // the user brought to the contact.
        viewCountByOther.setDataWithDesc(contact.getViewCountByOtherToMe(), "他给我带来的阅读量");
        viewCountByMe.setDataWithDesc(contact.getViewCountByMeToOther(), "我给他带去的阅读量");

        logoView.bindContact(contact);
    }

    private void initTopbar() {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("信息数据统计");
        // Only the left button acts, and it closes this screen; the right and center callbacks are
        // deliberately empty.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        super.readIntentArgs(savedInstanceState);
        // The contact is restored here only when savedInstanceState is non-null; any other source
        // of contact is left to the superclass.
        if (savedInstanceState != null) {
            accountId = savedInstanceState.getLong("accountId", 0);
            contact = EntityCacheController.switchAccountCache().getModelById(CloudContact.class, accountId);
            // When the cache has no contact for this id, the activity is closed instead of going
            // on to bind views with a null contact.
            if (contact == null)
                forceFinish();
        }
    }
}
