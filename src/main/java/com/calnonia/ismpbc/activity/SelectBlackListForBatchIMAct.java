/*
 * Reuses the shared contact picker to choose contacts to exclude from a batch message, with its
 * own title and a counting confirm button.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import compat.ColorUtil;

public class SelectBlackListForBatchIMAct extends SelectContactListPublicAct {
 	@Override
	protected String getTitleText() {
		return  "设置群发排除名单";
	}
	@Override
	protected void updateConfirmButton() {
		 Topbar topbar = (Topbar) findViewById(9000);
		 // Shows selected over total, e.g. 3 picked of 40 gives "(3/40)", and stays clickable even
		 // with nothing picked.
		 topbar.setRightTextWithColor("确定" + String.format("(%d/%d)", selectedContacts.size(),contacts.size()), Topbar.POSITION_RIGHT, 0,  ColorUtil.getColor(self, R.color.main_blue));
		 topbar.setRightAreaTextBtnClickable(true);
	}
}
