/*
 * A row view with a title text and a content text, inflated from its own layout. Callers set the
 * label and the value through setTitle and setContent.
 */
package com.calnonia.ismpbc.equity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

public class EquityBillDetailView extends LinearLayout {
	private TextView tvTitle, tvContent;

	public String getContent() {
		return tvContent.getText().toString();
	}

	public String getTitle() {
		return tvTitle.getText().toString();
	}

	public TextView getTv_content() {
		return tvContent;
	}

	public TextView getTv_title() {
		return tvTitle;
	}

	public void setContent(String content) {
		tvContent.setText(content);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * Replaces the view that setContent and getContent use. The inflated view stays in the layout.
	 */
	public void setTv_content(TextView tv_content) {
		this.tvContent = tv_content;
	}

	public void setTv_title(TextView tv_title) {
		this.tvTitle = tv_title;
	}

	public EquityBillDetailView(Context ctx, AttributeSet attrs) {

		super(ctx, attrs);
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this LinearLayout, so root is this view and both TextViews are found among
		// its children.
		View root = inflater.inflate(R.layout.equity_view_bill_details, this);
		tvTitle = (TextView) root.findViewById(R.id.tv_title);
		tvContent = (TextView) root.findViewById(R.id.tv_content);

	}

	public EquityBillDetailView(Context ctx) {
		// Passes null attributes, for creating the row from code instead of from XML.
		this(ctx, null);
	}
}
