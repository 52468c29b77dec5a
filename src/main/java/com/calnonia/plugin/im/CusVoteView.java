/*
 * Vote view that inflates cus_vote_view into itself from each of its three constructors. initView
 * looks up the title, two selection views and the logo, but only into local variables. It sets no
 * content on them, so the inflated layout shows whatever the layout file itself defines.
 */
package com.calnonia.plugin.im;

import com.calnonia.ismpbc.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CusVoteView extends RelativeLayout {

	public CusVoteView(Context context) {
		super(context);
		initView(context);
	}

	public CusVoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CusVoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.cus_vote_view, this);

		TextView title = (TextView) findViewById(R.id.title);
		TextView selection1 = (TextView) findViewById(R.id.selection_1);
		TextView selection2 = (TextView) findViewById(R.id.selection_2);
		ImageView logo = (ImageView) findViewById(R.id.logo);

	}
}
