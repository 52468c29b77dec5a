/*
 * Shows a topic message's content inside a chat bubble. The constructors inflate the layout and
 * cache the text view. setData reads the topic content out of the message's extension JSON, and
 * setBubbleSide picks a left or right bubble background.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.IM;
import com.calnonia.util.JsonUtil;

import org.json.JSONObject;

public class CusCreateTopicView extends RelativeLayout {
    private TextView contentText;
    protected View rootView;

    /** 设置气泡的方向 */
    public void setBubbleSide(int align) {
        // The root is looked up again on every call rather than cached at init. It can only be
        // found after initView has inflated the layout.
        rootView = findViewById(R.id.create_topic_root);
        // Zero selects the left-hand bubble; any other value selects the right-hand one.
        if (align == 0) {
            rootView.setBackgroundResource(R.drawable.bubble_from_left_bg);
        } else {
            rootView.setBackgroundResource(R.drawable.bubble_from_right_bg);
        }
    }

    public void setData(IM iMsg) {
        setData(iMsg.getExtJson());
    }

    public void setData(String iMsgExtJson) {
        // Null or empty JSON returns early and leaves the previously shown text in place.
        if (TextUtils.isEmpty(iMsgExtJson)) {
            return;
        }
        try {
            // Any exception from reading the topic object or its content is caught below, and the
            // text stays unchanged.
            JSONObject topicJo = JsonUtil.getValue(iMsgExtJson, "topic", JSONObject.class);
            String content = topicJo.optString("content");
            contentText.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CusCreateTopicView(Context context) {
        super(context);
        initView();
    }

    public CusCreateTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusCreateTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), getInflateLayout(), this);
        contentText = (TextView) findViewById(R.id.create_topic_content);
    }

    /**
     * Subclasses can override this to inflate another layout. That layout is expected to contain
     * the content and root ids looked up in this class.
     */
    protected int getInflateLayout() {
        return R.layout.layout_cus_create_topic;
    }

}
