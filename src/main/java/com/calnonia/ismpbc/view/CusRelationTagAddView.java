/*
 * A text cell for a label layout that shows a fixed add label. The contact stored by bindContact
 * is what a click passes to the remark screen, and the size methods report the text's natural
 * size.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.AbsCustomView;
import com.calnonia.ismpbc.util.WidgetUtil;

/**
 * The "+" cell after a person's relation tags; it opens the remark screen where tags are set.
 */
public class CusRelationTagAddView extends AbsCustomView {

    private final TextView textView;
    private CloudContact contact;

    public CusRelationTagAddView(Context context) {
        this(context, null);
    }

    public CusRelationTagAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        // The padding is 8dp on the sides and half that above and below; at density 2 that is 16px
        // and 8px.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        textView.setText("+ 添加");
        addView(textView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing until a contact is bound, or when the view's context is not
                // an Activity, because openRemark takes an Activity.
                if (contact != null && getContext() instanceof Activity) {
                    WidgetUtil.openRemark((Activity) getContext(), contact);
                }
            }
        });
    }

    public void bindContact(CloudContact contact, CusUserInfoBar infoBar) {
        this.contact = contact;
    }

    @Override
    public CharSequence getContent() {
        return textView.getText();
    }

    @Override
    public void setContent(CharSequence content) {
        textView.setText(content);
    }

    @Override
    public int getWidgetWidth() {
        // measure(0, 0) passes UNSPECIFIED specs, so the text view reports the size it wants,
        // padding included, even before any layout pass.
        textView.measure(0, 0);
        return textView.getMeasuredWidth();
    }

    @Override
    public int getWidgetHeight() {
        textView.measure(0, 0);
        return textView.getMeasuredHeight();
    }
}
