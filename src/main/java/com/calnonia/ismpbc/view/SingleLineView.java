/*
 * Builds a row by inflating a layout into this LinearLayout and exposes its title, attribute and
 * icon views, so callers fill and style them directly; the view sets no text or state itself.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

/**
 * One choice row: a title, an attribute text on the right and a check icon.
 */
public class SingleLineView extends LinearLayout {

    private TextView tvTitle;
    private TextView tvAttr;
    private ImageView ivIcon;

    public SingleLineView(Context context) {
        super(context);
        init();
    }

    public SingleLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflating with attachToRoot true puts the layout's content inside this view, so the lookups
     * below search the new children; both constructors run this before any getter can be called.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_single_line_view, this, true);
        tvTitle = (TextView) findViewById(R.id.single_line_title);
        tvAttr = (TextView) findViewById(R.id.single_line_attr);
        ivIcon = (ImageView) findViewById(R.id.single_line_icon);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvAttr() {
        return tvAttr;
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }
}
