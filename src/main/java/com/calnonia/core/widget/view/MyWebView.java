package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.webkit.WebView;

public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
