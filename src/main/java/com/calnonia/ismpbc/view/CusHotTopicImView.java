/*
 * Renders a chat-list item for a hot topic carried inside an IM message. setData stores the
 * message and hands its ext JSON to parseAndBind, which pulls out the "clientJson" object and
 * passes it to bindTopic. bindTopic writes the source home name into the label, enters that home
 * and topic on tap, and forwards long presses to the stored ChatItemListener. Subclasses can swap
 * the layout through getInflateLayout, but it still needs the from_home and root ids that init
 * looks up.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.ChatListPresenter;
import com.calnonia.plugin.im.IM;
import com.calnonia.util.JsonUtil;

import org.json.JSONObject;

import app.chat2.WatchRoomEntry;

public class CusHotTopicImView extends RelativeLayout {
    private TextView fromHomeView;
    private IM im;
    private View rootView;
    private ChatListPresenter.ChatItemListener listener;

    //子类可重写以加载不同的布局
    protected int getInflateLayout() {
        return R.layout.layout_cus_hot_topic_im;
    }

    public CusHotTopicImView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(getInflateLayout(), this);
        fromHomeView = findViewById(R.id.from_home);
        rootView = findViewById(R.id.root);
    }

    /**
     * im must be non-null. It is stored before parsing so the long-press handler passes this
     * message.
     */
    public void setData(IM im, ChatListPresenter.ChatItemListener listener) {
        this.im = im;
        parseAndBind(im.getExtJson(), listener);
    }

    private void bindTopic(JSONObject obj) {
        // Missing keys fall back to org.json's defaults, empty text and id 0, rather than
        // throwing, so an incomplete object still binds.
        String fromHomeViewStr = String.format("[%s]正在热聊", obj.optString("sourceHomeName"));
        fromHomeView.setText(fromHomeViewStr);
        long topicId = obj.optLong("sourceTopicId");
        long homeId = obj.optLong("sourceHomeId");
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the view's context, so the view must be created with a BaseActivity
                // context or a tap throws ClassCastException.
                WatchRoomEntry.enterHomeWithCallback((BaseActivity) getContext(), homeId, topicId, null);
            }
        });
        rootView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reads the listener field at press time, so a later parseAndBind with a new
                // listener takes effect on the same handler.
                if (listener != null) {
                    listener.onItemLongClick2(v, im, 0);
                }
                // Returns true even without a listener, consuming the long press so the click
                // handler does not also fire.
                return true;
            }
        });
    }

    public CusHotTopicImView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CusHotTopicImView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void parseAndBind(String clientJson, ChatListPresenter.ChatItemListener listener) {
        // Empty JSON, a missing clientJson object or any parse failure returns without touching
        // the views, so they keep their previous binding. The listener is still replaced whenever
        // the input is non-empty, even if parsing then fails.
        if (TextUtils.isEmpty(clientJson)) return;
        //这里解析过之后绑定到View
        try {
            this.listener = listener;
            JSONObject jObj = JsonUtil.getValue(clientJson, "clientJson", JSONObject.class);
            if (jObj == null) return;
            bindTopic(jObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
