/*
 * Shows the detail page for one bill. bindViews looks up the top bar, the amount text and five
 * title/content rows, then bindDetails fills them. The row texts are fixed literals in the code.
 */
package com.calnonia.ismpbc.equity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

public class BillDetailsAct extends BaseActivity {
	private EquityBillDetailView viewType, viewTime, viewOrderId,
			viewRemainingBalance, viewDetails;
	private TextView tvNum;
	private Topbar topbar;

	/**
	 * Needs every field set by bindViews first. Each EquityBillDetailView row gets a label through
	 * setTitle and a value through setContent.
	 */
	private void bindDetails() {
		topbar.setTitle("明细");
		topbar.setButtonIcons(0, 0, 0);
		topbar.setButtonTexts("", "", "");
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onLeftClick(View btn) {
				finish();
			}

			@Override
			public void onRightClick(View btn) {

			}

			@Override
			public void onTitleClick(View btn) {

			}
		});
		// The newline puts the amount on the first line and the bill kind beneath it, in the same
		// TextView.
		tvNum.setText("+ 20\n文章打赏");
		viewType.setTitle("类型");
		viewType.setContent("入账");
		viewTime.setTitle("时间");
		viewTime.setContent("2017-05-10 13:14:00");
		viewOrderId.setTitle("交易单号");
		viewOrderId.setContent("237958739831566348902967130");
		viewRemainingBalance.setTitle("钱包余额");
		viewRemainingBalance.setContent("7000");
		viewDetails.setTitle("详情");
		viewDetails.setContent("收到 Tom 给你的文章《高玩技能分享》打赏");
	}

	@Override
	protected void bindViews(View freeTipView) {
		topbar = ((Topbar) findView(R.id.topbar));
		tvNum = ((TextView) findView(R.id.tv_num));
		viewType = ((EquityBillDetailView) findView(R.id.view_type));
		viewTime = ((EquityBillDetailView) findView(R.id.view_time));
		viewOrderId = ((EquityBillDetailView) findView(R.id.view_order_id));
		viewRemainingBalance = ((EquityBillDetailView) findView(R.id.view_remaining_balance));
		viewDetails = ((EquityBillDetailView) findView(R.id.view_details));
		// Runs last so that every view field is non-null when bindDetails writes to it.
		bindDetails();
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.equity_act_bill_details;
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		if (bundle != null) {
			// The key must match the extra BillListAct puts when it starts this screen; the cast
			// holds because that extra is an EquityBill.
			EquityBill bill = (EquityBill) bundle.getSerializable("walletBill");
		}
	}
}
