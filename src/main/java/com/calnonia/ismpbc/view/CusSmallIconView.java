/*
 * Wraps a small inflated layout whose text label stays as laid out until show() makes it visible
 * with the given text and makes the whole view clickable through the given listener.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

public class CusSmallIconView extends FrameLayout {

    private TextView textView;

    public CusSmallIconView(Context context) {
        super(context);
        initView();
    }

    public CusSmallIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusSmallIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_small_icon, this);
        textView = (TextView) findViewById(R.id.small_icon_text);
    }

    /**
     * Can be called repeatedly; each call replaces both the listener and the text.
     */
    public void show(String text, OnClickListener listener) {
        setOnClickListener(listener);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

}
