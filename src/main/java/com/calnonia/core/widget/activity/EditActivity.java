/*
 * Edits one text value and sends it back to the caller, configured entirely by Intent extras:
 * title, default text, hint, description, character limits, a showtype switch and a bit-flag mode.
 * bindViews calls readArguments, initViews and setupViews in that order; setupViews then wires
 * listeners that rely on the fields and views the first two filled. Email mode (0x800) shows an
 * AutoCompleteTextView with suffix suggestions; other modes show a plain EditText. Text watchers
 * keep the text within countLimit and update the counter and clear button. The right top-bar
 * button either returns the trimmed text at once or runs submit's validation, which hands the text
 * to editFinishListener or finishes with RESULT_OK and a return_value extra.
 */
package com.calnonia.core.widget.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.calnonia.core.widget.view.Topbar;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ScreenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.res.IdRes;
import app.res.LayoutIds;

public class EditActivity extends BaseActivity {
	private Topbar topbar;
	private AutoCompleteTextView autoCompleteText;
	protected EditText editText;
	protected String result;
	/**
	 * When non-null, submit gives the validated text to this listener and does not call
	 * returnResult.
	 */
	OnEditFinishListener editFinishListener;
	private TextView descText;
	private LinearLayout countLayout;
	private TextView countText, countOverText, dynamicCountText;
	private ImageButton clearButton;
	/**
	 * Replaced in readArguments by the right_text extra when that extra is not empty.
	 */
	protected String rightText = "完成";
	public static String DESC_EXTRA = "desc";
	public static String HINT_EXTRA = "hint";
	private ArrayAdapter<String> suggestionAdapter;
	/**
	 * Maximum number of characters; a missing or zero count_limit extra becomes 100.
	 */
	private int countLimit;
	/** 输入模式的标志位 */
	private int mode;
	/** 最少字数 */
	private int countLimitMin;
	/**
	 * Prefilled into both the EditText and the auto-complete field by setupViews.
	 */
	private String defaultValue;
	private String hint;
	private String desc;
	private String title;
	/** 编辑框所在的布局 */
	private LinearLayout editContainer;

	/** 智能提示后缀 */
	private String[] emailSuffixes = { "@staff.example", "@qq.com", "@vip.sina.com", "@sina.com", "@126.com", "@163.com", "@hotmail.com", "@gmail.com", "@sohu.com" };
	/** 设置为1时点击右侧按钮直接返回输入内容,设置为18时过滤掉\r */
	private int showType = 0;

	private void updateEmailSuggestions(CharSequence input) {
		if (input != null && input.toString().endsWith("@")) {
			String[] autos = new String[emailSuffixes.length];
			for (int i = 0; i < emailSuffixes.length; i++) {
				autos[i] = input.toString().substring(0, input.length() - 1) + emailSuffixes[i];
			}
			suggestionAdapter = new ArrayAdapter<String>(self, LayoutIds.login_item_textview, IdRes.tv_mail, autos);
			autoCompleteText.setAdapter(suggestionAdapter);
			autoCompleteText.setThreshold(input.length() - 1);
			autoCompleteText.setDropDownAnchor(IdRes.group_editview_ll);
			autoCompleteText.showDropDown();
		} else {
			if (input.toString().contains("@")) {
				String before = input.toString().substring(0, input.toString().indexOf("@"));
				if (autoCompleteText.getAdapter() != null && autoCompleteText.getAdapter().getCount() > 0) {
					String firstSuggestion = (String) autoCompleteText.getAdapter().getItem(0);
					if (!firstSuggestion.startsWith(before)) {
						List<String> emailList = new ArrayList<String>();
						for (int i = 0; i < emailSuffixes.length; i++) {
							String suggestion = before + emailSuffixes[i];
							if (suggestion.startsWith(input.toString()) && !suggestion.equals(input.toString())) {
								emailList.add(suggestion);
							}
						}
						if (emailList.size() > 0) {
							suggestionAdapter = new ArrayAdapter<String>(self, LayoutIds.login_item_textview, IdRes.tv_mail, emailList);
							autoCompleteText.setAdapter(suggestionAdapter);
							autoCompleteText.setThreshold(before.length());
							autoCompleteText.setDropDownAnchor(IdRes.group_editview_ll);
							autoCompleteText.showDropDown();
						}

					} else {
						autoCompleteText.setDropDownAnchor(IdRes.group_editview_ll);
						autoCompleteText.showDropDown();
					}
				}
			} else {
				autoCompleteText.dismissDropDown();
			}
		}
	}

	/**
	 * Hides the soft keyboard first, then finishes with RESULT_OK and the text under return_value.
	 * Both the showtype 1 path and submit use this.
	 */
	public void returnResult(String result) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
		Intent intent = new Intent();
		intent.putExtra("return_value", result);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void readArguments() {
		defaultValue = getIntent().getStringExtra("default_value");
		hint = getIntent().getStringExtra(HINT_EXTRA);
		desc = getIntent().getStringExtra(DESC_EXTRA);
		title = getIntent().getStringExtra("title");
		showType = getIntent().getIntExtra("showtype", 0);
		if (StringUtil.isNotEmpty(getIntent().getStringExtra("right_text"))) {
			rightText = getIntent().getStringExtra("right_text");
		}
		// The default of -1 makes submit's minimum-length check pass for every string, because no
		// length is below -1.
		countLimitMin = getIntent().getIntExtra("count_limit_min", -1);
		if (countLimit == 0) {
			countLimit = Integer.MAX_VALUE;
		}
		mode = getIntent().getIntExtra("mode", 0);
		countLimit = getIntent().getIntExtra("count_limit", 0);

		// For example, count_limit 0 or an absent extra gives a limit of 100, and count_limit 20
		// stays 20.
		if (countLimit == 0) {
			countLimit = 100;
		}

	}

	/**
	 * Only looks up views. It must run before setupViews, which attaches listeners to all of them.
	 */
	private void initViews() {
		topbar = (Topbar) findViewById(IdRes.topbar);
		topbar.getLine().setVisibility(View.VISIBLE);
		editText = (EditText) findViewById(IdRes.group_editview);
		countLayout = (LinearLayout) findViewById(IdRes.group_editview_count_ll);
		editContainer = (LinearLayout) findViewById(IdRes.ll_edit);
		// 点击LL触发EditText
		editContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.requestFocus();
				KeyboardUtil.showSoftInput(self, editText);
			}
		});
		countText = (TextView) findViewById(IdRes.group_editview_count_tv);
		countOverText = (TextView) findViewById(IdRes.group_editview_count_out_tv);
		clearButton = (ImageButton) findViewById(IdRes.group_editview_clear_ib);
		autoCompleteText = (AutoCompleteTextView) findViewById(IdRes.group_actv);
		dynamicCountText = (TextView) findViewById(IdRes.tv_dynamic_count);
		descText = (TextView) findViewById(IdRes.tv_desc);
	}

	// 验证是否是手机号码
	private boolean isPhoneNumber(String phone) {
		if (phone == null) {
			return false;
		}
		// Accepts exactly 11 digits: 1, then 3, 5 or 8, then nine more digits.
		Pattern pattern = Pattern.compile("^[1][358]\\d{9}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	// 不做格式校验,非空即视为固定电话
	private boolean isFixedPhone(String phone) {
		if (phone == null) {
			return false;
		}
		return true;
	}

	/**
	 * Mode flags used here and in submit: 1 single line, 2 auto-height with a minimum height, 0x20
	 * count panel, 0x40 not focusable, 0x80 eight lines, 0x100 empty input allowed, 0x200 mobile
	 * or fixed phone, 0x400 mobile phone keypad and check, 0x800 email auto-complete.
	 */
	private void setupViews() {
		topbar.initTitleBar(title, true, false, true);
		topbar.setButtonTexts("", "", rightText);
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onTitleClick(View title) {
			}

			@Override
			public void onRightClick(View rightButton) {
				// Showtype 1 returns the trimmed text directly, skipping every check in submit.
				if (showType == 1) {
					returnResult(editText.getText().toString().trim());
				} else {
					submit();
				}

			}

			@Override
			public void onLeftClick(View leftButton) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
				finish();
			}
		});

		// This compares with equality, not as a bit test. Mode 0x21 keeps the live counter
		// visible, while mode 1 hides it.
		if (mode == 1 || mode == 2) {
			dynamicCountText.setVisibility(View.GONE);
		}
		// For example, a default value of abc with a limit of 100 shows 3/100字.
		dynamicCountText.setText((StringUtil.isEmpty(defaultValue) ? 0 : defaultValue.length()) + "/" + countLimit + "字");
		// 0x800: 邮箱输入,使用自动完成
		if ((mode & 0x800) != 0) {
			autoCompleteText.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
			suggestionAdapter = new ArrayAdapter<String>(self, LayoutIds.login_item_textview, IdRes.tv_mail, emailSuffixes);
			autoCompleteText.setAdapter(suggestionAdapter);
			autoCompleteText.setThreshold(1);
			autoCompleteText.setFocusable(true);
		} else {
			autoCompleteText.setVisibility(View.GONE);
			editText.setVisibility(View.VISIBLE);
			editText.setFocusable(true);
		}
		autoCompleteText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					int position = editText.getText().toString().length();
					editText.setSelection(position);
					if (position > 0 && ((mode & 1) != 0 || (mode & 2) != 0)) {
						clearButton.setVisibility(View.VISIBLE);
					}
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Puts the cursor at the end. The clear button appears only for flag 1 or 2 with
				// non-empty text, and losing focus hides it.
				if (hasFocus) {
					int position = editText.getText().toString().length();
					editText.setSelection(position);
					if (position > 0 && ((mode & 1) != 0 || (mode & 2) != 0)) {
						clearButton.setVisibility(View.VISIBLE);
					}
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		// checkTextLength returns early on empty text, so this handler resets the clear button and
		// counters itself after emptying both fields.
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText("");
				autoCompleteText.setText("");
				clearButton.setVisibility(View.INVISIBLE);
				countText.setText(formatCount(0));
				countOverText.setVisibility(View.GONE);
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When checkTextLength truncates the text, its setText call runs this watcher
				// again with the shortened text. The displayed count is capped at the limit, so
				// 105 characters with a limit of 100 shows 100/100字.
				String temp = s.toString();
				checkTextLength(temp, editText);
				int selectionStart = s.length();
				if (selectionStart > countLimit) {
					selectionStart = countLimit;
				}
				dynamicCountText.setText(selectionStart + "/" + countLimit + "字");
			}
		});
		// 当有自动完成的时候监听
		autoCompleteText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The suggestion list is recomputed on every change, before afterTextChanged
				// applies the length check.
				updateEmailSuggestions(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				checkTextLength(temp, autoCompleteText);
			}
		});
		if ((mode & 0x20) != 0) {
			countLayout.setVisibility(View.VISIBLE);
			countText.setVisibility(View.VISIBLE);
			countOverText.setVisibility(View.GONE);
		} else {
			countLayout.setVisibility(View.GONE);
		}
		// 判断单行文本类型，显示右侧的清控键
		// 比如用户名，标题等类似只编辑一行文本的状态
		if (defaultValue != null && defaultValue.length() > 0) {
			if ((mode & 1) != 0 || (mode & 2) != 0) {
				clearButton.setVisibility(View.VISIBLE);
			}
		}
		if (StringUtil.isNotEmpty(defaultValue)) {
			editText.setText(defaultValue);
			autoCompleteText.setText(defaultValue);
		}
		if (StringUtil.isNotEmpty(hint)) {
			editText.setHint(hint);
			autoCompleteText.setHint(hint);
		}
		if (StringUtil.isNotEmpty(desc)) {
			descText.setVisibility(View.VISIBLE);
			descText.setText(desc);
		}
		// Flags are checked in priority order: 1, then 0x80, then 2, then a four-line default.
		// Mode 0x81 therefore gets the single-line layout, with a weight of 1000 and a 53dp
		// height.
		if ((mode & 1) != 0) {
			LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, ScreenUtil.dp2px(self, 53.0F), 1000);
			editText.setLayoutParams(llp);
			editText.setSingleLine(true);
			editText.setGravity(Gravity.CENTER_VERTICAL);
		} else if ((mode & 0x80) != 0) {
			LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			editText.setLayoutParams(llp);
			editText.setLines(8);
			editText.setGravity(Gravity.TOP | Gravity.LEFT);
			editText.setScrollbarFadingEnabled(true);
		} else if ((mode & 2) != 0) {
			LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1000);
			editText.setLayoutParams(llp);
			editText.setMinHeight(ScreenUtil.dp2px(self, 45.0F));
		} else {
			LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			editText.setLayoutParams(llp);
			editText.setLines(4);
			editText.setGravity(Gravity.TOP | Gravity.LEFT);
			editText.setScrollbarFadingEnabled(true);
		}
		// Flag 0x40 makes both fields non-focusable, so they cannot be edited by touch or keyboard
		// focus.
		if ((mode & 0x40) != 0) {
			editText.setFocusable(false);
			autoCompleteText.setFocusable(false);
		}
		// 处理电话号码输入
		if ((mode & 0x400) != 0) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		}
	}

	/**
	 * Equality with mode 1 re-applies the text after switching to a single line and moves the
	 * cursor to the end. Every other mode sets at least five lines. The keyboard request runs from
	 * a Timer task 500 ms after focus is requested.
	 */
	private void focusAndShowKeyboard(final EditText target) {
		target.setFocusable(true);
		target.setFocusableInTouchMode(true);
		target.requestFocus();
		if (mode == 1) {
			target.setSingleLine(true);
			target.setMaxLines(1);
			target.setText(target.getText());
			target.setSelection(target.getText().toString().length());
		} else {
			target.setMinLines(5);
		}
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				((InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(target, 0);
			}
		}, 500);
	}

	/**
	 * 检查文本域内容长度
	 * 
	 * @param text
	 *            文本
	 */
	private void checkTextLength(String text, EditText target) {
		// Empty or null input returns at once, leaving the over-limit notice and clear button as
		// they were.
		if (StringUtil.isEmpty(text) || target == null) {
			return;
		}
		try {
			int len = text.length();
			// With showtype 18, carriage returns are removed from the local copy that is used when
			// truncating.
			if (showType == 18) {
				// 过滤掉\r
				for (int i = 0; i < text.length(); i++) {
					if (text.charAt(i) == '\r') {
						text = text.replace(text.charAt(i) + "", "");
					}
				}
			}
			// Trace for a 120-character paste with a limit of 100: setText re-enters through the
			// watcher with 100 characters, which hides the notice. Control then returns here, the
			// cursor moves to 100, and the notice is made visible again, so it stays shown.
			if (isOverLimit(len)) {
				target.setText(text.substring(0, countLimit));
				target.setSelection(countLimit);
				countOverText.setVisibility(View.VISIBLE);
			} else {
				countOverText.setVisibility(View.GONE);
			}
			// Any non-empty text shows the clear button, whatever the mode flags are.
			if (len > 0) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutId2() {
		return LayoutIds.edit_act;
	}

	/**
	 * The order matters: setupViews reads the fields filled by readArguments and the views found
	 * by initViews.
	 */
	@Override
	protected void bindViews(View view) {
		readArguments();
		initViews();
		setupViews();
	}

	/**
	 * Text comes from whichever field the 0x800 flag made visible. Checks run in order, and the
	 * first failure shows a toast and keeps the activity open. For example, mode 0x400 with 12345
	 * fails the mobile-number check.
	 */
	protected void submit() {
		if ((mode & 0x800) != 0) {
			result = autoCompleteText.getText().toString().trim();
		} else {
			result = editText.getText().toString().trim();
		}
		// Empty input passes this check only with flag 0x100. It then reaches the minimum-length
		// check as length 0.
		if (StringUtil.isEmpty(result) && ((mode & 0x100) == 0)) {
			Toast.makeText(self, "输入内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (result.length() < countLimitMin) {
			Toast.makeText(self, "字数太少(最少" + countLimitMin + "个字符)", Toast.LENGTH_SHORT).show();
		} else if ((mode & 0x400) != 0 && !isPhoneNumber(result)) {
			Toast.makeText(self, "请填写\"1(3/5/8)\" 开始的11位手机号码", Toast.LENGTH_SHORT).show();
		} else if ((mode & 0x200) != 0 && !isPhoneNumber(result) && !isFixedPhone(result)) {
			Toast.makeText(self, "请填写\"1(3/5/8)\" 开始的11位手机号码\n或者固定电话", Toast.LENGTH_SHORT).show();
		} else if ((mode & 0x800) != 0 && !isEmail(result)) {
			Toast.makeText(self, "请填写正确的邮箱地址", Toast.LENGTH_SHORT).show();
		} else {
			if (editFinishListener != null) {
				editFinishListener.onEditFinish(self, result);
			} else {
				returnResult(result);
			}
		}
	}

	/**
	 * Returns the same count as the live counter but without the 字 suffix; for example, 0 with a
	 * limit of 100 gives 0/100.
	 */
	String formatCount(int count) {
		return count + "/" + countLimit;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen focuses the visible field and requests
		// the keyboard again.
		if (editText.getVisibility() == View.VISIBLE) {
			focusAndShowKeyboard(editText);
		} else if (autoCompleteText.getVisibility() == View.VISIBLE) {
			focusAndShowKeyboard(autoCompleteText);
		}
	}

	/**
	 * The comparison is strict, so text exactly countLimit characters long is allowed.
	 */
	boolean isOverLimit(int len) {
		return len > countLimit;
	}

	public boolean isEmail(String strEmail) {
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern = Pattern.compile(strPattern);
		Matcher matcher = pattern.matcher(strEmail);
		return matcher.matches();
	}

	/**
	 * Extending Serializable lets an implementation be stored as a Serializable extra.
	 */
	public static interface OnEditFinishListener extends Serializable {
		public void onEditFinish(Context context, String result);
	}
}
