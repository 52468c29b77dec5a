/*
 * Shows a single-choice list of strings passed in the launching Intent and marks the entry equal
 * to selectedItem with an arrow and a highlight colour. onCreate runs its hooks in a fixed order:
 * list setup, subclass views, list loading, reading the current value, then the top bar. This
 * order lets a subclass fill its current value while the list is loading. Tapping a row updates
 * selectedItem and redraws. When finishOnSelect is set, a tap also passes the value to
 * returnResult and closes, and the back key always does both. SelectAdapter reads the outer
 * selectedItem in getView, so the highlight follows it after each notifyDataSetChanged.
 */
package com.calnonia.plugin.widget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;

import java.util.ArrayList;
import java.util.Arrays;

import app.res2.ColorIds;
import app.res2.DrawableIds;
import app.res2.IdRes;
import app.res2.LayoutIds;

public abstract class BaseListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Set to this in onCreate before loadSelectList, because SelectAdapter builds its
	 * LayoutInflater from it when it is constructed.
	 */
	protected Activity activity;
	protected Topbar topBar;
	protected ListView listView;
	protected SelectAdapter adapter;
	/**
	 * Starts as getCurrentValue() and is replaced by each tapped row; it is what returnResult
	 * receives.
	 */
	protected String selectedItem;
	protected boolean finishOnSelect = false;			// 是否单击选项即结束
	
	/**
	 * 结束选项activity  
	 */
	protected abstract void finishSelf();
	
	/**
	 * 返回选项结果 
	 */
	protected abstract void returnResult(Object selectedItem);
	
	/**
	 * 初始化组件 
	 */
	protected abstract void initViews();
	
	/**
	 * 绘制TopBar
	 */
	protected abstract void initTopbar();
	
	/**
	 * 记录item项标识符 
	 */
	protected abstract String getCurrentValue();
	
	/**
	 * 初始化listview 
	 */
	protected void initListView(){
		listView = (ListView) findViewById(IdRes.list);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
	};
	
	/**
	 * 构建并绘制listview列表 
	 */
	@SuppressWarnings("unchecked")
	protected void loadSelectList(Intent intent){
        // 从intent中取可选项列表
        String[] selectList = intent.getStringArrayExtra("key_select_list");
        ArrayList<String > itemList = null;
        // The same key may carry a String array or a String ArrayList, and the array is used
        // first; if neither is present, itemList stays null and getCount reports 0 rows.
        if(selectList == null){
        	itemList = intent.getStringArrayListExtra("key_select_list");
        } else{
        	itemList = new ArrayList<String >(Arrays.asList(selectList));
        }
        
        // Each call creates a new adapter, replacing any earlier one.
        adapter = new SelectAdapter();
        adapter.items = itemList;
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		
	    initListView();
	    
	    initViews();

	    // Must run before getCurrentValue, since a subclass may set its current value while
	    // loading the list.
	    loadSelectList(getIntent());

	    //记录选择的item项
		selectedItem = getCurrentValue();
	    
	    initTopbar();
	    
	}

	/**
	 * 单击选项事件 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header views take the first ListView positions but are not adapter items, so they are
		// subtracted; with one header, position 3 maps to items index 2.
		int realId = position - listView.getHeaderViewsCount();
        selectedItem = adapter.items.get(realId);
        // Redraws the rows so the arrow moves to the new selection even when the activity stays
        // open.
        adapter.notifyDataSetChanged();
        
        //是否单击即结束
        if(finishOnSelect){
        	returnResult(selectedItem);
        	finishSelf();
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back passes whatever is selected, even if unchanged, to returnResult instead of using
		// the default back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			returnResult(selectedItem);
			finishSelf();
 			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	};
	
	
	public class SelectAdapter extends BaseAdapter{
		private ArrayList<String >  items;
		private LayoutInflater inflater = LayoutInflater.from(activity);

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView,  ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the ViewHolder stored in its tag, so the child views are
			// looked up only once per row view.
			if(convertView == null){
				convertView=inflater.inflate(LayoutIds.layout_select_list_item, null);
				holder = new ViewHolder();
				holder.itemLayout = convertView.findViewById(IdRes.itemLayout);
				holder.titleText=(TextView)convertView.findViewById(IdRes.title);
				holder.arrowIcon = (ImageView) convertView.findViewById(IdRes.fun_arrow);
				
				convertView.setTag(holder);
			} else {
				holder=(ViewHolder)convertView.getTag();
			}
			
			holder.titleText.setText(items.get(position));
			
			// Only the row whose text equals selectedItem shows the arrow and the selector colour;
			// other rows hide the arrow but keep its space, because it is INVISIBLE rather than
			// GONE.
			if (holder.titleText.getText().equals(selectedItem)) {
				holder.arrowIcon.setVisibility(View.VISIBLE);
				holder.titleText.setTextColor(activity.getResources().getColor(ColorIds.text_selector_color));
			} else {
				holder.arrowIcon.setVisibility(View.INVISIBLE);
				holder.titleText.setTextColor(activity.getResources().getColor(ColorIds.black));
			}
			holder.itemLayout.setBackgroundResource(DrawableIds.ic_preference_middle);
			
			return convertView;
		}

	};
	
	private class ViewHolder {
	    TextView titleText;
	    ImageView arrowIcon;
	    View itemLayout;
	}

	@Override
	protected int getLayoutId2() {
		return LayoutIds.listview_topbar_only;
	}

	@Override
	protected void bindViews(View view) {
		
	}

}
