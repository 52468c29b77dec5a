/*
 * Middle step of the complaint flow. It reads the source, type, reason and report model from the
 * intent and passes all four unchanged to the evidence screen when the audit row is tapped.
 * Tapping the complaint text opens the notice page instead.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.GroupReportModel;

public class GroupReportSubmitActivity extends BaseActivity {
    private Topbar topbar;
    private TextView complaintView;
    private LinearLayout submitTeamAuditLayout;
    /**
     * These defaults are replaced in readIntentArgs; when an extra is missing the type becomes 0,
     * not -1, and the reason becomes null.
     */
    private int complaintType = -1;
    private int complaintFrom;
    private String complaintReason = "";
    private GroupReportModel reportModel = new GroupReportModel();
    @Override
    protected int getLayoutId2() {
        return R.layout.act_report_submit_layout;
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        complaintView = (TextView) findView(R.id.tv_complaint);
        submitTeamAuditLayout = (LinearLayout) findView(R.id.ll_submit_team_audit);
        topbar.setTitle("投诉");
        submitTeamAuditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openReportProof(self, complaintFrom, complaintType, complaintReason, reportModel);
            }
        });
        complaintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //投诉须知
                ActivityNavigator.openComplaintNotice(self);
            }
        });

    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        complaintFrom = getIntent().getIntExtra("complaintFrom", 0);
        complaintType = getIntent().getIntExtra("complaintType", 0);
        complaintReason = getIntent().getStringExtra("complaintReason");
        // The model is not read here, only forwarded to openReportProof.
        reportModel = (GroupReportModel) getIntent().getSerializableExtra("GroupReportModel");
    }
}
