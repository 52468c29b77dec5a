/*
 * Shows a key text and lets the user copy it. bindViews finds the top bar, the export button and
 * the key TextView, then setupViews wires the back action and the copy button.
 */
package com.calnonia.ismpbc.equity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.StringUtil;

public class EquityExportKeysAct extends BaseActivity {
	private Button btnExport;
	private TextView tvPrivateKeys;
	private Topbar topbar;
	
	@Override
	protected void bindViews(View freeTipView) {
		topbar = (Topbar) findView(R.id.topbar);
		btnExport = (Button) findView(R.id.btn_export);
		tvPrivateKeys = (TextView) findView(R.id.tv_private_keys);
		setupViews();
	}

	public void setupViews() {
		topbar.setTitle("导出密钥");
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
		btnExport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies only when the displayed text is non-empty. The text is read from the view
				// at tap time, so any later change is picked up.
				if (StringUtil.isNotEmpty(tvPrivateKeys.getText().toString())) {
					ClipboardUtil.copyToClipboard(self, tvPrivateKeys.getText().toString());
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back press ends the screen the same way the top bar's left button does.
		finish();
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.equity_act_export_keys;
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		
	}
}
