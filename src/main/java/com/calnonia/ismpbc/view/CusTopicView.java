/*
 * Inflates the suggested-topic layout into a RelativeLayout. It keeps only the "more" button as a
 * field, so callers can show or hide it after construction.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;

public class CusTopicView extends RelativeLayout {

    /**
     * Looked up once in init. Any constructor must have run before setShowMoreButton is called.
     */
    private View moreButton;

    public CusTopicView(Context context) {
        super(context);
        init(context);
    }

    public CusTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CusTopicView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_suggest_topic, this);
        TextView topicContent = (TextView) findViewById(R.id.topic_content);
        TextView askNumView = (TextView) findViewById(R.id.topic_ask_times);
        TextView askPersonNameView = (TextView) findViewById(R.id.topic_ask_person_name);
        CircularImage askPersonLogoView = (CircularImage) findViewById(R.id.topic_ask_person_logo);
        moreButton = findViewById(R.id.topic_more_button);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden button also gives up its layout space.
     */
    public void setShowMoreButton(boolean showMoreButton) {
        moreButton.setVisibility(showMoreButton ? VISIBLE : GONE);
    }

    public void setCanClickLikeButton(boolean canClickLikeButton) {

    }

}
