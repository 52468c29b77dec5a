/*
 * Shows a group-chat reminder bar that starts hidden, displays a reminder's styled text with an
 * icon chosen by its type, and forwards taps to a listener. Every constructor runs init, which
 * hides the bar, inflates its layout into this view and wires a tap on the bar and a tap on the
 * close view. bind stores the reminder item and applies its text, clickability and icon. It is the
 * only path that makes the bar visible; hide can be called from outside to dismiss it.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.ReminderManager;

/**
 * 群聊中的@消息提示条，点击和关闭事件交给监听器处理
 */
public class GroupAtPersonMessageBar extends RelativeLayout {

    /**
     * Last bound reminder, passed back to the listener on either tap; it is null until bind runs.
     */
    private ReminderManager.ReminderItem message;

    private OnClickMessageBarListener listener;

    private TextView messageView;

    private View closeView;

    private ImageView iconView;

    /**
     * Copied from the item in bind, and it only gates the bar tap, not the close tap.
     */
    private boolean clickable = true;

    public GroupAtPersonMessageBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * 初始化控件
     *
     * @param context
     */
    private void init(Context context) {
        // Starts GONE so nothing shows before bind supplies content.
        hide();
        LayoutInflater.from(context).inflate(
                R.layout.layout_at_person_message_bar, this);
        messageView = (TextView) findViewById(R.id.msg);
        closeView = findViewById(R.id.close);
        iconView = (ImageView) findViewById(R.id.icon);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null && clickable) {
                    listener.onBarClicked(message);
                }
            }
        });
        closeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClicked(message);
                }
            }
        });
    }

    private void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * 绑定数据
     *
     * @param msg     提示信息的文本内容
     * @param message 提示信息实体
     */
    public void bind(SpannableStringBuilder msg,
                     ReminderManager.ReminderItem message) {
        this.message = message;
        // The item must be non-null here, since its methods are called on it directly.
        clickable = message.isClickable();
        messageView.setText(msg);
        // A type other than 0, 1 or 2 leaves the icon exactly as the previous bind set it.
        int type = message.getType();
        // 类型0不显示图标
        if (type == 0) {
            iconView.setVisibility(View.GONE);
        } else if (type == 2) {
            // 设置小喇叭的图标
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.at_msg_bar_icon_broadcast);
        } else if (type == 1) {
            // 设置邀请信息的图标
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.at_msg_bar_icon_invite);
        }
        show();
    }

    public void setOnClickMessageBarListener(OnClickMessageBarListener listener) {
        this.listener = listener;
    }

    public interface OnClickMessageBarListener {
        abstract void onBarClicked(ReminderManager.ReminderItem message);

        abstract void onCloseClicked(ReminderManager.ReminderItem message);
    }

    public GroupAtPersonMessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupAtPersonMessageBar(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

}
