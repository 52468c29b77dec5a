/*
 * Lists complaint reasons from the report_reason string array. Tapping one opens the proof step
 * with that reason's text, the entry at the same index of the report_reason_type int array, the
 * complaintFrom value and the GroupReportModel read from the launching intent. The notice text
 * view opens the complaint description screen.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.GroupReportModel;

import java.util.ArrayList;
import java.util.List;

public class GroupReportActivity extends BaseActivity {

    private Topbar topbar;
    private ReasonAdapter adapter;
    private ListView listView;
    private TextView noticeView;
    private GroupReportModel report;
    private List<String> reasons = new ArrayList<String>();
    private String reasonText;
    /**
     * Stays -1 until a reason row is tapped.
     */
    private int reasonType = -1;
    private int[] reasonTypes;
    private String[] reasonTexts;
    /**
     * Read from the intent and passed unchanged to the proof step; 0 when the extra is absent.
     */
    private int complaintFrom;

    /**
     * Appends without clearing, so each call adds another full copy of the texts.
     */
    private void addReasons(String[] texts) {
        for (int i = 0; i < texts.length; i++) {
            reasons.add(texts[i]);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_report_layout;
    }

    @Override
    protected void bindViews(View contentView) {
        topbar = (Topbar) findView(R.id.topbar);
        TextView reportView = (TextView) findView(R.id.tv_report);
        noticeView = (TextView) findView(R.id.tv_notice);
        topbar.setTitle("投诉");
        // The two arrays are indexed together, so entry i of report_reason_type must belong to
        // entry i of report_reason, and the int array needs at least as many entries.
        reasonTexts = getResources().getStringArray(R.array.report_reason);
        reasonTypes = getResources().getIntArray(R.array.report_reason_type);
        listView = (ListView) findView(R.id.listview);
        adapter = new ReasonAdapter(this);
        // reasons is filled from reasonTexts in order, so row i shows reasonTexts[i].
        addReasons(reasonTexts);
        adapter.setData(reasons);
        listView.setAdapter(adapter);
        noticeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openReportDescription(self);
            }
        });
    }

    class ReasonAdapter extends AbsViewHolderAdapter<String> {

        public ReasonAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.act_report_item;
        }

        // 绑定适配器
        @Override
        public void convert(BaseViewHodler holder, String supply) {
            ((TextView) holder.getView(R.id.tv_content)).setText(supply);
            // The last row hides its divider; with five reasons only the row at index 4 has none.
            holder.getView(R.id.divider_line).setVisibility(holder.getPosition() == getData().size() - 1 ? View.GONE : View.VISIBLE);
            final int itemPosition = position;
            holder.getView(R.id.rl_root).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same index selects both the type and the text, which are passed along
                    // with complaintFrom and report.
                    reasonType = reasonTypes[itemPosition];
                    reasonText = reasonTexts[itemPosition];
                    ActivityNavigator.openReportProof(context, complaintFrom, reasonType, reasonText, report);
                }
            });
        }

        @Override
        public void setData(List<String> data) {
            super.setData(data);
        }
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        // The values come from getIntent() rather than the args bundle; report is null when no
        // GroupReportModel extra was sent.
        complaintFrom = getIntent().getIntExtra("complaintFrom", 0);
        report = (GroupReportModel) getIntent().getSerializableExtra(
                "GroupReportModel");
    }
}
