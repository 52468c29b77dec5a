package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.ismpbc.R;

/**
 * Inflates the danmu switcher layout, which holds a red-point badge.
 */
public class QuanFansDanmuSwitcherView extends RelativeLayout{

	private CusRedPointView redPointView;
	
	public QuanFansDanmuSwitcherView(Context context) {
		super(context);
		initViews(context);
	}
	
	public QuanFansDanmuSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public QuanFansDanmuSwitcherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_quan_fans_danmu_switcher, this);
		redPointView = (CusRedPointView) findViewById(R.id.red_point);
	}
	
	/**
	 * Passes the count unchanged to the badge from the layout.
	 */
	public void setUnreadCount(int count){
		redPointView.setCurrentCount(count);
	}
}
