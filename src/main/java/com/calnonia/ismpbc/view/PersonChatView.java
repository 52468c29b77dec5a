/*
 * A fixed-size round logo cell for a label layout. Its text content is stored as given, and the
 * first comma-separated field of that content is loaded as the logo url.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnonia.core.widget.view.AbsCustomView;

/**
 * Logo of a person who chatted lately, as a cell of a label layout. Its content is
 * "logo,chatType[,title,privacy]"; the logo url is shown.
 */
public class PersonChatView extends AbsCustomView {

    private CircularLogoImage logoView;
    private CharSequence content = "";
    private int size;

    public PersonChatView(Context context) {
        super(context);
        init();
    }

    public PersonChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The cell is 32dp square, for example 96px at density 3, and both size methods return
        // this number without measuring.
        size = (int) (32 * getResources().getDisplayMetrics().density);
        logoView = new CircularLogoImage(getContext());
        addView(logoView, new LayoutParams(size, size));
    }

    @Override
    public CharSequence getContent() {
        return content;
    }

    @Override
    public void setContent(CharSequence content) {
        // Null becomes empty. A content made only of commas, such as ",", splits into no fields,
        // and in that case an empty url is loaded.
        this.content = content == null ? "" : content;
        String[] parts = this.content.toString().split(",");
        logoView.loadLogo(getContext(), parts.length > 0 ? parts[0] : "", CircularLogoImage.STYLE_PLAIN);
    }

    @Override
    public int getWidgetWidth() {
        return size;
    }

    @Override
    public int getWidgetHeight() {
        return size;
    }
}
