/*
 * A concrete single-choice list that returns the chosen string in the "return_value" extra with
 * RESULT_OK, or RESULT_CANCELED when no usable value is chosen. It closes on the first tap and
 * takes its title and preselected value from the Intent. The top bar's left button returns the
 * current choice the same way the back key does.
 */
package com.calnonia.plugin.widget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnonia.core.widget.view.Topbar;
import com.calnonia.util.StringUtil;

import app.res2.ColorIds;
import app.res2.IdRes;

/**
 * @type 通用select项目
 */
public class BaseSelectActivity extends BaseListActivity{
	protected String title = "选择";			// 标题
	protected View rootView;
	protected String currentValue = "";			// 当前值
	
	/**
	 * 结束选项activity  
	 */
	@Override
	protected void finishSelf(){
		finish();
	}
	
	/**
	 * 构建并绘制listview列表 
	 */
	@Override
	protected void loadSelectList(Intent intent){
		super.loadSelectList(intent);
		intent.getStringExtra("return_activity_name");
		// Read here because the base onCreate calls getCurrentValue right after loadSelectList.
		currentValue = intent.getStringExtra("current_value");
	}

	@Override
	protected String getCurrentValue() {
		return currentValue;
	}

	/**
	 * 返回选项结果 
	 */
	@Override
	protected void returnResult(Object selectedItem){
		try {
			// A null or empty selection yields RESULT_CANCELED, and so does a value that is not a
			// String, through the ClassCastException caught below.
			if(selectedItem == null){
				setResult(Activity.RESULT_CANCELED);
				return;
			}
			
			String selectedItemS = (String)selectedItem;
			if(StringUtil.isEmpty(selectedItemS)){
				setResult(Activity.RESULT_CANCELED);
				return;
			}
			
			Intent i = new Intent();
			i.putExtra("return_value", selectedItemS);
			setResult(Activity.RESULT_OK, i);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(Activity.RESULT_CANCELED);
		}
	};

	@Override
	protected void initViews(){
		rootView = findViewById(IdRes.rootview);
		// Display height in pixels, so the root view is at least as tall as the screen.
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		//设置全屏高度
		rootView.setMinimumHeight(screenHeight);
		
		rootView.setBackgroundColor(getResources().getColor(ColorIds.white));
	};
	
	/**
	 * 绘制TopBar
	 */
	@Override
	protected void initTopbar() {
		topBar = (Topbar) findViewById(IdRes.topbar);
		
		topBar.setTitleAndButtons(title, true, false, true, false);
		topBar.setButtonTexts(null, null, null);

		topBar.setmListener(new Topbar.TopbarListener() {
			
			@Override
			public void onTitleClick(View v) {
			}
			
			@Override
			public void onLeftClick(View v) {
				// Same as the back key: report the current choice, then close.
				returnResult(selectedItem);
				finishSelf();
			}
			
			@Override
			public void onRightClick(View v) {
				
			}
			
		});
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//改为true，单击即结束
		finishOnSelect = true;
		
		//选择项标题
		title = getIntent().getStringExtra("title");

		// Both fields are set before this call because the base onCreate calls initTopbar, which
		// reads title.
		super.onCreate(savedInstanceState);
	};
	
}
