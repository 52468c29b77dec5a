/*
 * Specialises the stranger-chat conversation list for face-to-face chats. Each hook reads the
 * face-chat fields of IMConver instead of the general ones for the date, message text, unread
 * count and row type, and the cursor's row type comes from the top_face_chat column. After the
 * base class binds a row, convert shows the face-chat flag icon on rows that come from the cursor.
 * Single chats are muted by a stored id list and groups by a flag on AldeRioInfo; bindDraft binds
 * nothing, and onDataChanged does nothing.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.IMConver;
import com.calnonia.util.DateUtil;

import settings.CacheKeys;
import settings.ChatSettings;

import app.account.BaseApplication;

/**
 * 面对面会话（陌生人）
 */
public class FaceChatConverAdapterForRecyclerForStrangerChat extends IMConverAdapterForRecyclerForStrangerChat {

    public FaceChatConverAdapterForRecyclerForStrangerChat(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    protected void onDataChanged() {
    }

    @Override
    protected void bindDate(IMConver conver, TextView tvWhen) {
        // 显示面对面会话的日期
        tvWhen.setText(DateUtil.formatDayOrTimeFromMillis(conver.getFaceChatDate()));
    }

    @Override
    public void convert(IMConverViewHolder holder, int position, Cursor cursor) {
        super.convert(holder, position, cursor);
        // Positions at or beyond getCursorSize are not cursor rows, so the flag icon is made
        // visible only within the cursor range.
        if (position < getCursorSize()) {
            holder.getView(R.id.face_chat_flag_icon).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getMsgContent(IMConver conver) {
        return conver.getMsgForFaceChat();
    }

    @Override
    protected int getTypeFromCursor(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("top_face_chat"));
    }

    @Override
    protected int getConverType(IMConver conver) {
        return conver.getTopFaceChat();
    }

    @Override
    protected int getUnreadCount(IMConver conver) {
        return conver.getUnreadCountFaceChat();
    }

    @Override
    protected boolean isMuted(IMConver conver, AldeRioInfo aldeRioInfo) {
        // A group id of 0 marks a single chat. It is muted when the stranger-chat muted string
        // saved for the current user contains SINGLE_CHAT_ followed by the conversation's rid; for
        // example, rid 42 looks for SINGLE_CHAT_42.
        if (conver.getImgroupid() == 0) {
            long converRid = conver.getRids();
            String key = CacheKeys.strangerChatMutedKey();
            String converIds = ChatSettings.getInstance(BaseApplication.getInstance(), BaseApplication.getInstance().getUserId()).getString(key, "");
            if (converIds.contains("SINGLE_CHAT_" + converRid)) {
                return true;
            }
            return false;
        }
        // A group chat with no info is not muted; otherwise a disturb flag of 1 mutes it.
        if (aldeRioInfo == null) {
            return false;
        }
        return aldeRioInfo.getHomeVideoFeedDisturbFlag() == 1;
    }

    @Override
    protected boolean bindDraft(IMConver conver, long draftTime, long lastMsgTime, IMConverViewHolder holder) {
        // Always returns false and binds nothing to the holder.
        return false;
    }
}
