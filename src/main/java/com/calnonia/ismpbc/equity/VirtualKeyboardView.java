/*
 * A twelve-key numeric keypad in a GridView that slides in and out and feeds text to a bound
 * EditText through a listener. Each press first reads the bound view's current text, then appends
 * the key or removes the last character, and reports the result through InputListener.onInput. The
 * keyboard never writes to the view itself. The constructor inflates the layout, loads the
 * animations and builds the key list before attaching the adapter, and tapping the back layout
 * hides the pad.
 */
package com.calnonia.ismpbc.equity;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import app.adapter.VirtualKeyboardAdapter;

import com.calnonia.ismpbc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VirtualKeyboardView extends RelativeLayout implements
		AdapterView.OnItemClickListener {

	Context context;
	private ArrayList<Map<String, String>> keyList;
	private GridView gridView;
	private RelativeLayout backLayout;
	private EditText inputView;
	private InputListener listener;

	private Animation showAnim;
	private Animation hideAnim;

	private String inputText = "";

	public VirtualKeyboardView(Context context) {
		this(context, null);
	}

	private void loadAnimations() {
		showAnim = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in);
		hideAnim = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_out);
	}

	/**
	 * Builds the keys in grid order: positions 0 to 8 hold 1 to 9, position 9 is the decimal
	 * point, 10 is 0, and 11 has an empty name and acts as backspace in onItemClick.
	 */
	private void buildKeys() {

		for (int i = 1; i < 13; i++) {
			Map<String, String> map = new HashMap<String, String>();
			if (i < 10) {
				map.put("name", String.valueOf(i));
			} else if (i == 10) {
				map.put("name", ".");
			} else if (i == 11) {
				map.put("name", String.valueOf(0));
			} else if (i == 12) {
				map.put("name", "");
			}
			keyList.add(map);
		}

	}

	private void setupGrid() {
		VirtualKeyboardAdapter keyboard_adapter = new VirtualKeyboardAdapter(
				context, keyList);
		gridView.setAdapter(keyboard_adapter);
	}

	/**
	 * 隐藏键盘动画
	 */
	public void hide() {
		// Starts the slide-out animation and sets the view to GONE immediately.
		this.startAnimation(hideAnim);
		this.setVisibility(View.GONE);
	}

	/**
	 * 显示键盘动画
	 */
	public void show() {
		// Returning early when the pad is already visible stops repeated taps on the input from
		// replaying the slide-in.
		if (this.getVisibility() == View.VISIBLE) {
			return;
		}
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.startAnimation(showAnim);
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * @return the grid view
	 */
	public GridView getGridView() {
		return gridView;
	}

	public RelativeLayout getLayoutBack() {
		return backLayout;
	}

	/**
	 * @return the key list
	 */
	public ArrayList<Map<String, String>> getValueList() {
		return keyList;
	}

	/**
	 * 按键点击处理
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (keyList == null || position >= keyList.size()) {
			return;
		}
		if (inputView != null) {
			Editable editable = inputView.getText();
			// Because the text is trimmed, leading and trailing spaces in the bound view are
			// dropped from the next result.
			inputText = editable.toString().trim();
		}

		// For example, text "12" with position 10 gives "120". Position 9 adds "." only when none
		// is present yet; otherwise the press is ignored and no callback is sent.
		if (position < 11) {
			if (position == 9) { // 小数点只允许输入一次
				if (!inputText.contains(".")) {

					inputText += keyList.get(position).get("name");
					if (listener != null) {
						listener.onInput(inputText);
					}
				} else {
					return;
				}
			} else {
				inputText += keyList.get(position).get("name");
				if (listener != null) {
					listener.onInput(inputText);
				}
			}

		}
		if (position == 11) { // 回退
			// Backspace on empty text does nothing and sends no callback.
			if (inputText.length() > 0) {
				inputText = inputText.substring(0, inputText.length() - 1);
				if (listener != null) {
					listener.onInput(inputText);
				}
			}
		}
	}

	/**
	 * 输入回调
	 */
	public interface InputListener {
		public void onInput(String inputText);
	}

	public void setInputView(EditText editText) {
		this.inputView = editText;
	}

	public void setListener(InputListener listener) {
		this.listener = listener;
	}

	/**
	 * Constructor used when inflating from XML; the one-argument constructor delegates here with
	 * null attributes.
	 */
	public VirtualKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.equity_layout_virtual_keyboard, this);
		// Created here, before buildKeys fills it and setupGrid hands it to the adapter.
		keyList = new ArrayList<Map<String, String>>();
		backLayout = (RelativeLayout) view.findViewById(R.id.layoutBack);
		gridView = (GridView) view.findViewById(R.id.gv_keybord);
		gridView.setOnItemClickListener(this);

		loadAnimations();
		buildKeys();
		setupGrid();

		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

	}
}
