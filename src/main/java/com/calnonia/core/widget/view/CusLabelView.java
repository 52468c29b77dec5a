/*
 * A label that inflates a single-text layout and can report its own size to callers before or
 * between layout passes. setContent records whether the text changed, and while that flag is set
 * the size getters measure afresh instead of reading the laid-out width or height; setHighlighted
 * switches the text between white and black.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.IdRes;
import app.res.LayoutIds;

public class CusLabelView extends AbsCustomView {
	private CharSequence content = "";
	private boolean contentChanged = false;
	private TextView textView;

	public CusLabelView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 初始化View
	 */
	private void initView(Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		// Inflated with no parent, so the root's own layout_ attributes are dropped and addView
		// gives it default params.
		View rootView = LayoutInflater.from(context).inflate(LayoutIds.cus_label_view_item, null);
		addView(rootView);
		textView=rootView.findViewById(IdRes.content);
	}

	@Override
	public void setHighlighted(boolean isHighlighted) {
		if (isHighlighted)
			textView.setTextColor(Color.parseColor("#ffffff"));
		else
			textView.setTextColor(Color.parseColor("#000000"));
	}

	@Override
	public void bind(Object cusViewData) {

	}

	@Override
	public CharSequence getContent() {
		return content;
	}

	@Override
	public int getWidgetHeight() {
		// Measures against a very large AT_MOST bound on both axes so the label reports its
		// natural size; this also covers a view not yet laid out, whose getHeight() is still 0.
		if (this.getHeight() == 0 || contentChanged) {
			this.measure(View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST));
			return this.getMeasuredHeight();
		} else
			return this.getHeight();
	}

	@Override
	public int getWidgetWidth() {

		// Same measuring rule as getWidgetHeight, returning the width instead.
		if (this.getWidth() == 0 || contentChanged) {
			this.measure(View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST));
			return this.getMeasuredWidth();
		} else
			return this.getWidth();
	}

	@Override
	public void setContent(CharSequence text) {
		// A change is recorded when the previous text was empty, including the initial "", in
		// which case any new text counts, even an empty one; otherwise it is recorded when the new
		// text differs. contentChanged is not cleared here.
		if (TextUtils.isEmpty(content)) {
			contentChanged = true;
		} else {
			if (!content.equals(text)) {
				contentChanged = true;
			}
		}
		content = text;
		textView.setText(text);
	}

	public CusLabelView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		initView(context);
	}

	public CusLabelView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context,attrs,defStyleAttr);
		initView(context);
	}
}
