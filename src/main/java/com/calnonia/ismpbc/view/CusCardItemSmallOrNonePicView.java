/*
 * Article card variant for articles with a small picture or none; it inflates
 * item_card_small_or_none_pic and hides the picture when the article has no image, then runs the
 * shared binding.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

public class CusCardItemSmallOrNonePicView extends CusCardAbsItemView {
    @Override
    public View createView(Context context) {
        this.context = context;
        return LayoutInflater.from(getContext()).inflate(R.layout.item_card_small_or_none_pic, this);
    }

    public CusCardItemSmallOrNonePicView(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view) {
        // Visibility is set first and the base binding then fills every field; when there is no
        // image, the base still loads the default drawable into the hidden view.
        ImageView imgLogo = (ImageView) view.findViewById(R.id.articleImg);
        if (StringUtil.isNotEmpty(article.getImage())) {
            imgLogo.setVisibility(View.VISIBLE);
        } else {
            imgLogo.setVisibility(View.GONE);
        }
        super.bindView(view);
    }

    public CusCardItemSmallOrNonePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusCardItemSmallOrNonePicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
