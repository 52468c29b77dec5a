package com.calnonia.ismpbc.adapter;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.IMConver;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.util.DateUtil;
import com.calnonia.util.SharedPrefUtils;

import settings.CacheKeys;
import settings.ChatSettings;

import app.account.BaseApplication;

import app.chat2.FaceChatBadgeUpdater;

/**
 * 面对面会话
 */
public class FaceChatConverAdapterForRecycler extends IMConverAdapterForRecycler {
    protected FaceChatConverAdapterForRecycler() {
        super(null, null);
    }

    @Override
    protected void onDataChanged() {
        FaceChatBadgeUpdater.updateFaceChatBadge(getCursor());
    }

    private int getNewMessageCount2() {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uriDirs = ImConversationUri.getConversationUri(this.context);
        Cursor cursor = contentResolver.query(uriDirs, null, "accountid =? and rids >0 and imgroupid =0 and show_flag_new =? ", new String[]{"" + BaseApplication.getInstance().getUserId(), "0"}, "new_msg_count_face_chat desc");
        int newMessageCount = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int cnt = cursor.getInt(cursor.getColumnIndex("new_msg_count_face_chat"));
                // 按新消息数降序排列，遇到 0 即可结束
                if (cnt <= 0) {
                    break;
                }
                IMConver conver = new IMConver(cursor);
                if (isMuted(conver, null)) {
                    newMessageCount += cnt;
                }
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return newMessageCount;
    }

    @Override
    protected void bindDate(IMConver conver, TextView tvWhen) {
        tvWhen.setText(DateUtil.formatDayOrTimeFromMillis(conver.getFaceChatDate()));
    }

    @Override
    protected void bindAldeRioExtra(AldeRioInfo homeInfo, int newCount, String date, IMConverViewHolder holder) {
        if (homeInfo.getHomeVideoFeedDisturbFlag() == 1 && newCount > 0) {
            holder.contentView.setText(String.format("[%d条]" + date, newCount));
        }
    }

    @Override
    public void convert(IMConverViewHolder holder, int position, Cursor cursor) {
        super.convert(holder, position, cursor);
        if (cursor.getLong(cursor.getColumnIndex("rids")) == -1320L) {
            holder.getView(R.id.face_chat_flag_icon).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.face_chat_flag_icon).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getNewMessageCount() {
        return getNewMessageCount2();
    }

    @Override
    protected String getMsgContent(IMConver conver) {
        if (conver.getRids() < 0) {
            return conver.getMsgForFaceChat("");
        } else {
            return conver.getMsgForFaceChat();
        }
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
        if (conver.getImgroupid() == 0) {
            long converRid = conver.getRids();
            String key = CacheKeys.faceChatMutedKey();
            String converIds = ChatSettings.getInstance(BaseApplication.getInstance(), BaseApplication.getInstance().getUserId()).getString(key, "");
            if (converIds.contains("SINGLE_CHAT_" + converRid)) {
                return true;
            }
            return false;
        }
        if (aldeRioInfo == null) {
            return false;
        }

        return aldeRioInfo.getHomeVideoFeedDisturbFlag() == 1;
    }

    @Override
    protected boolean isDisturbToFans() {
        int flag = SharedPrefUtils.getIntPref(context, "SP_DISTURB_TO_FANS_FLAG", "KEY_DISTURB_TO_FANS_FLAG_FACE_CHAT", 1);
        return flag == 1;
    }

    @Override
    protected boolean bindDraft(IMConver conver, long draftTime, long lastMsgTime, IMConverViewHolder holder) {
        return false;
    }
}
