/*
 * Shows one tag as a padded text cell for a label layout. bindTag stores the tag, contact and info
 * bar, builds the label and picks the text colour by tag type. The size methods report the text's
 * natural size.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.RelationTag;
import com.calnonia.core.widget.view.AbsCustomView;

/**
 * One relation tag of a person (how the user or the person's friends see them), with how many
 * gave it. Type 0 tags are the user's own, type 1 come from friends.
 */
public class CusRelationTagView extends AbsCustomView {

    private final TextView textView;
    private RelationTag tag;
    private CloudContact contact;
    private CusUserInfoBar infoBar;

    public CusRelationTagView(Context context) {
        this(context, null);
    }

    public CusRelationTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        addView(textView);
    }

    public void bindTag(RelationTag tag, CloudContact contact, CusUserInfoBar infoBar) {
        this.tag = tag;
        this.contact = contact;
        this.infoBar = infoBar;
        // The count is added only when it is above one. A tag named "Friend" given by three people
        // reads "Friend 3"; given by one person it reads just "Friend".
        String text = tag.getName() + (tag.getCount() > 1 ? " " + tag.getCount() : "");
        setContent(text);
        // Type 0 gets one colour, and every other type gets the second.
        textView.setTextColor(tag.getType() == 0 ? 0xFF3C8CFF : 0xFF666666);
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
        // UNSPECIFIED specs from measure(0, 0) give the text's wanted size, so this works before
        // the view has been laid out.
        textView.measure(0, 0);
        return textView.getMeasuredWidth();
    }

    @Override
    public int getWidgetHeight() {
        textView.measure(0, 0);
        return textView.getMeasuredHeight();
    }
}
