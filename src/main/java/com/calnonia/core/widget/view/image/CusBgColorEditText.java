package com.calnonia.core.widget.view.image;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.EditText;

public class CusBgColorEditText extends EditText {

    public CusBgColorEditText(Context context) {
        super(context);
    }

    public CusBgColorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
