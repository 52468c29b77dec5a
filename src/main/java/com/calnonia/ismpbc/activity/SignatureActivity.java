/*
 * Edits a personal signature. The current value arrives in the "signature" argument, the text
 * field starts with it and the cursor at its end, and a counter shows 30 minus the typed length.
 * The right button returns the text as "return_value" with RESULT_OK, and the left one hides the
 * keyboard and closes without a result.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

/**
 * 个性签名
 */
public class SignatureActivity extends BaseActivity {

	private EditText editView;
	private TextView countView;
	private Topbar topbar;
	private String signature;

	@Override
	protected int getLayoutId2() {
		return R.layout.activity_signature;
	}

	@Override
	protected void readIntentArgs(Bundle b) {
		super.readIntentArgs(b);
		if (b != null) {
			// A missing argument stays null here and is turned into an empty string in bindViews.
			signature = b.getString("signature");
		}
	}

	/**
	 * Acts only when some view holds focus, since the keyboard is hidden through that view's
	 * window token.
	 */
	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void bindViews(View rootview) {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.getLine().setVisibility(View.VISIBLE);
		topbar.setTitleAndButtonsVisible("个性签名",true, false, true);
		topbar.setButtonTexts("取消","", "完成");
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onRightClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("return_value", editView.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onLeftClick(View v) {
				hideKeyboard(SignatureActivity.this);
				finish();
			}

			@Override
			public void onCenterClick(View v) {
			}
		});
		editView = (EditText) findView(R.id.group_editview);
		countView = (TextView) findView(R.id.group_editview_count_tv);
		// Set to empty so the length and selection below also work when no signature exists yet.
		if (signature == null) {
			signature = "";
		}
		editView.setText(signature);
		int l = signature.length();
		countView.setText("" + (30 - l));
		editView.setSelection(signature.length());
		editView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed on every edit; for example, 12 characters leave 18.
				int l = s.toString().length();
				countView.setText("" + (30 - l));
			}
		});
	}

}
