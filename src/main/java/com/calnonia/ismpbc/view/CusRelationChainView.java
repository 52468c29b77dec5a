/*
 * Joins a chain's links into one line of text, using each link's user name or, when the link has
 * no user, its call value.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calnonia.core.model.RelationChain;

import java.util.List;

/**
 * A chain of acquaintance from me to a person, written as "A → B → C" with each link's name.
 */
public class CusRelationChainView extends AppCompatTextView {

    public CusRelationChainView(Context context) {
        super(context);
    }

    public CusRelationChainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null chain clears the text. The arrow is written before a link only once some text already
     * exists, so the line never starts with an arrow.
     */
    public void setData(List<RelationChain> chain) {
        StringBuilder sb = new StringBuilder();
        if (chain != null) {
            for (RelationChain link : chain) {
                if (sb.length() > 0) {
                    sb.append(" → ");
                }
                if (link.getUser() != null) {
                    sb.append(link.getUser().getName());
                } else if (link.getCall() != null) {
                    sb.append(link.getCall());
                }
            }
        }
        setText(sb.toString());
    }
}
