/*
 * Binds a list of key maps to grid cells for an on-screen keyboard, reusing each inflated cell
 * through a KeyHolder tag. Two fixed positions are handled differently from all the others:
 * position 9 gets a grey background behind its label, and position 11 hides the text key and shows
 * the delete view.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import app.res2.DrawableIds;
import app.res2.IdRes;
import app.res2.LayoutIds;

public class VirtualKeyboardAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map supplies the key's label under the "name" entry.
	 */
	private ArrayList<Map<String, String>> keys;

	public VirtualKeyboardAdapter(Context context, ArrayList<Map<String, String>> keys) {
		this.context = context;
		this.keys = keys;
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public Object getItem(int position) {
		return keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeyHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, LayoutIds.grid_item_virtual_keyboard, null);
			holder = new KeyHolder();
			holder.keyButton = (TextView) convertView.findViewById(IdRes.btn_keys);
			holder.deleteButton = (RelativeLayout) convertView.findViewById(IdRes.imgDelete);
			convertView.setTag(holder);
		} else {
			holder = (KeyHolder) convertView.getTag();
		}
		// 位置9为灰底按键，11是删除键，其余为普通按键
		if (position == 9) {
			holder.deleteButton.setVisibility(View.INVISIBLE);
			holder.keyButton.setVisibility(View.VISIBLE);
			// The label comes from this key's "name" entry and is null if that entry is absent.
			holder.keyButton.setText(keys.get(position).get("name"));
			holder.keyButton.setBackgroundColor(Color.parseColor("#e0e0e0"));
		} else if (position == 11) {
			// The text key gets the delete drawable but is then made invisible; only the delete
			// view stays visible at this position.
			holder.keyButton.setBackgroundResource(DrawableIds.keyboard_delete_img);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.keyButton.setVisibility(View.INVISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.INVISIBLE);
			holder.keyButton.setVisibility(View.VISIBLE);
			holder.keyButton.setText(keys.get(position).get("name"));
		}
		return convertView;
	}

	public final class KeyHolder {
		public TextView keyButton;
		public RelativeLayout deleteButton;
	}

}
