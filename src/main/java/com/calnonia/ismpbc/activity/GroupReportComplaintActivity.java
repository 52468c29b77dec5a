/*
 * Shows the complaint process page by inflating act_report_complaint and setting the top bar title
 * to 投诉流程; nothing else on the page is set in code.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

public class GroupReportComplaintActivity  extends BaseActivity {

	private Topbar topbar;
	@Override
	protected int getLayoutId2() {
		return R.layout.act_report_complaint;
	}
	@Override
	protected void bindViews(View contentView) {		
		topbar = (Topbar) findView(R.id.topbar);
		TextView tvContent = (TextView) findView(R.id.tv_content);
		TextView tvTitle = (TextView) findView(R.id.tv_title);
		topbar.setTitle("投诉流程");
	}

}
