/*
 * A numeric on-screen keypad that inflates its own layout and shows twelve keys in a GridView.
 * Each tap edits a text buffer and reports the whole new text to a listener. The buffer is re-read
 * from an attached EditText before each tap, so edits made elsewhere are kept. The view itself
 * never writes to the EditText. show and hide slide the panel in and out, and tapping the back
 * layout hides it.
 */
package com.calnonia.plugin.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.adapter.VirtualKeyboardAdapter;
import app.res2.AnimResources;
import app.res2.IdRes;
import app.res2.LayoutIds;

public class VirtualKeyboardView extends RelativeLayout implements AdapterView.OnItemClickListener {

    /** 虚拟键盘的按钮 */
    private ArrayList<Map<String, String>> valueList;

    /** 虚拟按键布局 */
    private RelativeLayout layoutBack;

    /** 虚拟按键可显示的gridview */
    private GridView gridView;

    /**
     * Receives the full buffer after each change that actually alters it.
     */
    private OnKeyInputListener keyListener;

    /** 显示动画 */
    private Animation showAnimation;

    /** 隐藏动画 */
    private Animation hideAnimation;

    /** 已输入的文本 */
    private String currentText = "";

    /**
     * When set, its trimmed text replaces currentText at the start of every tap.
     */
    private EditText inputView;

    Context context;

    public VirtualKeyboardView(Context context) {
        this(context, null);
    }

    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated straight into this view, so layoutBack and gridView belong to it.
        View view = inflater.inflate(LayoutIds.layout_virtual_keyboard, this);
        valueList = new ArrayList<Map<String, String>>();
        // 初始化按钮布局
        layoutBack = view.findViewById(IdRes.layoutBack);
        // 初始化控件
        gridView = view.findViewById(IdRes.gv_keybord);
        gridView.setOnItemClickListener(this);

        loadAnimations();

        // The keys must be filled before setupGrid hands the list to the adapter.
        initKeys();
        setupGrid();

        layoutBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                hide();
            }
        });
    }

    /**
     * 初始化动画效果
     */
    private void loadAnimations() {
        showAnimation = AnimationUtils.loadAnimation(context, AnimResources.push_bottom_in);

        hideAnimation = AnimationUtils.loadAnimation(context, AnimResources.push_bottom_out);
    }

    /**
     * 初始化虚拟按键的内容
     */
    private void initKeys() {
        // Grid positions 0–8 are "1"–"9", position 9 is ".", 10 is "0" and 11 is an empty label
        // that onItemClick treats as backspace.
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
            valueList.add(map);
        }
    }

    /**
     * 适配虚拟按键的各个文本内容
     */
    private void setupGrid() {

        VirtualKeyboardAdapter keyboardAdapetr = new VirtualKeyboardAdapter(context, valueList);
        gridView.setAdapter(keyboardAdapetr);
    }

    /**
     * 隐藏虚拟键盘
     */
    public void hide() {
        // The hide animation starts on this view just as it becomes GONE.
        startAnimation(hideAnimation);
        setVisibility(View.GONE);
    }

    /**
     * 显示虚拟按键的布局
     */
    public void show() {
        // An already visible keypad is not animated again.
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        // 获取屏幕焦点
        setFocusable(true);
        setFocusableInTouchMode(true);
        startAnimation(showAnimation);
        this.setVisibility(View.VISIBLE);
    }

    public GridView getGridView() {
        return gridView;
    }

    public RelativeLayout getLayoutBack() {
        return layoutBack;
    }

    public ArrayList<Map<String, String>> getValueList() {
        return valueList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps outside the key list are ignored.
        if (valueList == null || position >= valueList.size()) {
            return;
        }
        if (inputView != null) {
            currentText = inputView.getText().toString().trim();
        }
        // Positions 0–8 and 10 append their digit.
        if (position < 11 && position != 9) { // 点击0~9按钮
            currentText += valueList.get(position).get("name");
            if (keyListener != null) {
                keyListener.onKeyInput(currentText);
            }
        } else {
            if (position == 9) { // 点击小数点按钮 "."
                // A second decimal point is rejected, and the listener is not called.
                if (!currentText.contains(".")) {
                    currentText += valueList.get(position).get("name");
                    if (keyListener != null) {
                        keyListener.onKeyInput(currentText);
                    }
                }
            }
            if (position == 11) { // 点击退格键
                // Backspace on an empty buffer does nothing and does not notify the listener.
                if (currentText.length() > 0) {
                    currentText = currentText.substring(0, currentText.length() - 1);
                    if (keyListener != null) {
                        keyListener.onKeyInput(currentText);
                    }
                }
            }
        }
    }

    /**
     * @param e
     *            设置输入框
     */
    public void setInputView(EditText e) {
        inputView = e;
    }

    public interface OnKeyInputListener {
        public void onKeyInput(String value);
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setListener(OnKeyInputListener lis) {
        keyListener = lis;

    }

}
