/*
 * Shows a compact popularity header: avatar, name, raw popularity score and five depth frames.
 * setData stores the contact, binds the avatar and the texts, and registers this view as the click
 * listener on the avatar, the score text and each frame. onClick acts only on the avatar, where it
 * opens a full-size preview of the contact's logo. It reads the stored contact, so it assumes
 * setData ran first.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.ImagePreviewHelper;
import com.calnonia.core.model.BusinessCard;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;

public class CusUserPopularityBar extends RelativeLayout implements View.OnClickListener{
    private  TextView nameView ;
    private CusPersonLogoView     logoView;
    private TextView           hotRateText ;
    private View part1Frame;
    /**
     * Filled once in initViews in d1 to d5 order, so index 0 holds depth 1.
     */
    private ArrayList<View> frameViews = new ArrayList<>();
    private ArrayList<TextView> tagTexts = new ArrayList<>();
    /**
     * Stored by setData and read by onClick to build the preview URLs.
     */
    private CloudContact contact;

    /**
     * In the layout editor each constructor adds a gray placeholder labelled with the class name
     * instead of inflating the layout, so all cached fields stay null there.
     */
    public CusUserPopularityBar(Context context) {
        super(context);
        if(isInEditMode()){
            initEditPreview(context);
        }else {
            initViews(context);
        }
    }

    public CusUserPopularityBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(isInEditMode()){
            initEditPreview(context);
        }else {
            initViews(context);
        }
    }

    public CusUserPopularityBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(isInEditMode()){
            initEditPreview(context);
        }else {
            initViews(context);
        }
    }

    /**
     * Caches the avatar, name, part 1 and score views, then appends the five frames and the five
     * labels in the same depth order.
     */
    private void  initViews(Context context){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_user_popularity_bar, this);
        logoView = (CusPersonLogoView)findViewById(R.id.user_info_logo);
        nameView = (TextView)findViewById(R.id.tv_name);
        part1Frame = findViewById(R.id.part_1);
        hotRateText  = (TextView)findViewById(R.id.personal_hot_rate);

        frameViews.add(findViewById(R.id.d1_frame));
        frameViews.add(findViewById(R.id.d2_frame));
        frameViews.add(findViewById(R.id.d3_frame));
        frameViews.add(findViewById(R.id.d4_frame));
        frameViews.add(findViewById(R.id.d5_frame));

        tagTexts.add((TextView) findViewById(R.id.d1));
        tagTexts.add((TextView) findViewById(R.id.d2));
        tagTexts.add((TextView) findViewById(R.id.d3));
        tagTexts.add((TextView) findViewById(R.id.d4));
        tagTexts.add((TextView) findViewById(R.id.d5));


    }

    private void initEditPreview(Context context){
        setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context,100.0F)));
        textView.setGravity(Gravity.CENTER);
        textView.setText(this.getClass().getSimpleName());
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.GRAY);
        addView(textView);
    }

    @Override
    public void onClick(View v) {
        if(v == logoView){
            // getContext() is cast to Activity, so the bar must be inflated with an Activity
            // context. Both the thumbnail and original URL lists come from the single logo value,
            // and the status bar height is passed along to the preview.
            ImagePreviewHelper.showImageListDefault((Activity) getContext(), ImageUrlUtil.toThumbUrlList(contact.getLogo()), ImageUrlUtil.toOriginUrlList(contact.getLogo()),
                    1, 1, logoView.getImageView(), 0, KeyboardUtil.getStatusBarHeight(getContext()));
        }
    }



    /**
     * Expects a non-null contact. It is kept for onClick, and a repeat call replaces it and
     * re-registers the same listeners.
     */
    public void setData(CloudContact contact) {
        this.contact = contact;
        logoView.setOnClickListener(this);
        refreshLayout();

        logoView.bindContact(contact);
        nameView.setText(contact.getName());


        BusinessCard businessCard = contact.getBusinessCard();
        if(businessCard != null && contact.getAuthFlag() == 1){
            String field = businessCard.getAuthField();
            String industry = businessCard.getAuthIndustry();
            if(!TextUtils.isEmpty(field)){

            }
            if(!TextUtils.isEmpty(industry)){

            }
        }

        // The score is shown unformatted after a full-width colon; for example, a score of 1234
        // shows as 人气值：1234.
        hotRateText.setText("人气值：" + contact.getInteractScore());
        hotRateText.setOnClickListener(this);

        // Each of the five frames gets this view as its click listener, so a frame tap reaches
        // onClick with the frame as its argument.
        for (int i = 0; i < frameViews.size(); i++) {
            frameViews.get(i).setOnClickListener(this);
        }
    }

    private void refreshLayout(){



    }
}
