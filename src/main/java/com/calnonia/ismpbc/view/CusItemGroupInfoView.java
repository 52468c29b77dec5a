/*
 * Inflates the group info item layout into this RelativeLayout when it is built, from any of the
 * three constructors, and looks up the logo, title, certification, rating, content, boy, girl and
 * flag views.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.view.image.RoundRectImage;
import com.calnonia.ismpbc.R;

public class CusItemGroupInfoView extends RelativeLayout {

    public CusItemGroupInfoView(Context context) {
        super(context);
        initView(context);
    }

    public CusItemGroupInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CusItemGroupInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The casts require each of these ids in cus_item_group_info_view to be the matching widget
     * type, or construction fails with a ClassCastException. The inflated children attach directly
     * under this view.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cus_item_group_info_view, this);
        RoundRectImage mLogoView = (RoundRectImage) findViewById(R.id.logoView);
        TextView mTvTitle = (TextView) findViewById(R.id.title);
        TextView mTvCertification = (TextView) findViewById(R.id.tv_certification);
        RatingBar mRatingBar = (RatingBar) findViewById(R.id.ratingbar);
        TextView mTvContent = (TextView) findViewById(R.id.tv_content);
        TextView mTvBoy = (TextView) findViewById(R.id.tv_boy);
        TextView mTvGirl = (TextView) findViewById(R.id.tv_girl);
        TextView mTvFlag = (TextView) findViewById(R.id.tv_flag);
    }
}
