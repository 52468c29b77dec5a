/*
 * Shows the complaint notice page by inflating act_report_des, titling the top bar 投诉须知 and
 * filling the content view with a fixed notice about complaining in good faith and how complaints
 * and personal information are handled.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

public class GroupReportDesActivity  extends BaseActivity {

	private Topbar topbar;
	private TextView tvcontent;
	@Override
	protected int getLayoutId2() {
		return R.layout.act_report_des;
	}
	@Override
	protected void bindViews(View contentView) {		
		topbar = (Topbar) findView(R.id.topbar);
		tvcontent = (TextView) findView(R.id.tv_content);
		topbar.setTitle("投诉须知");
		tvcontent.setText("你应保证你的投诉行为基于善意，并代表你本人真实意思。云舟作为中立的平台服务者，收到你投诉后，会尽快按照相关法律法规的规定独立判断并进行处理。云舟将会采取合理的措施保护你的个人信息；除法律法规规定的情形外，未经用户许可云舟不会向第三方公开、透露你的个人信息。");
	}
}
