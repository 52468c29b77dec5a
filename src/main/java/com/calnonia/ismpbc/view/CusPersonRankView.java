/*
 * Builds the rank, logo and name children once in the constructor, in that order. bindMember then
 * fills them for each member and sizes the logo by style and the name text by size.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.model.AldeRioMember;

/**
 * One person of a ranking: the rank (when given), the logo and the name. size is the name's
 * text size in sp; style 0 shows the logo larger.
 */
public class CusPersonRankView extends LinearLayout {

    private final TextView rankView;
    private final CircularLogoImage logoView;
    private final TextView nameView;

    public CusPersonRankView(Context context) {
        // Delegates so that both constructors build the three children.
        this(context, null);
    }

    public CusPersonRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        rankView = new TextView(context);
        addView(rankView);
        logoView = new CircularLogoImage(context);
        addView(logoView);
        nameView = new TextView(context);
        addView(nameView);
    }

    // position 0 hides the rank.
    public void bindMember(AldeRioMember member, int style, int size, int position) {
        // A null member hides the whole row and leaves the earlier content in place.
        if (member == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Any position of 0 or less, negatives included, hides the rank.
        rankView.setText(position > 0 ? String.valueOf(position) : "");
        rankView.setVisibility(position > 0 ? VISIBLE : GONE);
        // The logo is 40 dp for style 0 and 30 dp otherwise; at density 3 that is 120 px or 90 px
        // square.
        int logoSize = (int) ((style == 0 ? 40 : 30) * getResources().getDisplayMetrics().density);
        logoView.setLayoutParams(new LayoutParams(logoSize, logoSize));
        logoView.loadLogo(getContext(), member.getLogo(), CircularLogoImage.STYLE_PLAIN);
        nameView.setText(member.getName());
        // A size of 0 or less falls back to 14 sp.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size > 0 ? size : 14);
    }
}
