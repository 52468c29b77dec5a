package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;

import com.calnonia.core.widget.adapter.BaseCursorRecyclerViewAdapter;
import com.calnonia.core.widget.adapter.BaseCursorViewHolder;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.core.widget.view.PopupWindowCallback;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.IMConver;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.SharedPrefUtils;

import org.json.JSONObject;

import settings.CacheKeys;
import settings.ChatSettings;

/**
 * The conversation list of the message tab, read from t_im_conversation through a cursor. A row
 * is a one-to-one chat (imgroupid 0, peer in rids) or a group / home (imgroupid). Pinned rows
 * (view type 1) use the layout with a background. The long-pressed row stays highlighted until
 * clearSelection(). Subclasses (stranger chats, face chats) change which columns are read.
 */
public class IMConverAdapterForRecycler extends BaseCursorRecyclerViewAdapter<IMConverViewHolder> {

    public interface OnConverActionListener {
        void onConverClick(int position, IMConver conver);

        void onConverLongClick(int position, IMConver conver, int x, int y);
    }

    private OnConverActionListener listener;
    private RecyclerView recyclerView;
    private IMConver selectedConver;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public IMConverAdapterForRecycler(Context context, Cursor c) {
        super(context, c, R.layout.item_conv_list_item_for_im_list);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnConverActionListener(OnConverActionListener listener) {
        this.listener = listener;
    }

    /** Redraws the rows and recounts. */
    public void refresh() {
        notifyDataSetChanged();
        onDataChanged();
    }

    @Override
    public void changeCursor(Cursor newCursor) {
        super.changeCursor(newCursor);
        onDataChanged();
    }

    /** Called after the rows changed (a new cursor or a refresh). */
    protected void onDataChanged() {
    }

    /** The number of conversation rows (without the empty view). */
    public int getCursorSize() {
        Cursor c = getCursor();
        return c == null || c.isClosed() ? 0 : c.getCount();
    }

    public void clearSelection() {
        selectedConver = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // A non-zero type from the base is its empty view.
        if (type != 0) {
            return type;
        }
        return getDefItemViewType(position);
    }

    /** 1 for a pinned row, 0 otherwise. */
    protected int getDefItemViewType(int position) {
        Cursor c = getCursor();
        c.moveToPosition(position);
        return getTypeFromCursor(c) == 1 ? 1 : 0;
    }

    /** The row layout of a view type. */
    protected int getLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.item_conv_list_item_for_im_list_with_bg;
        }
        return R.layout.item_conv_list_item_for_im_list;
    }

    @Override
    public BaseCursorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < 0) {
            return super.onCreateViewHolder(parent, viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new IMConverViewHolder(view);
    }

    /** The badge mode of a row whose unread messages count (CusRedPointView.MODE_COUNT). */
    protected int getHighlightMode() {
        return CusRedPointView.MODE_COUNT;
    }

    /** The badge mode of a muted row: only a dot (CusRedPointView.MODE_POINT). */
    protected int getNormalMode() {
        return CusRedPointView.MODE_POINT;
    }

    /** The pin state of the row the cursor stands on. */
    protected int getTypeFromCursor(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("type"));
    }

    protected int getConverType(IMConver conver) {
        return conver.getType();
    }

    protected int getUnreadCount(IMConver conver) {
        return conver.getUnreadCount();
    }

    protected String getMsgContent(IMConver conver) {
        return conver.getMsgMax100();
    }

    /**
     * The unread total of the unmuted one-to-one chats of the list (show_flag_new 1).
     */
    protected int getNewMessageCount() {
        Cursor cursor = context.getContentResolver().query(ImConversationUri.getConversationUri(context), null,
                "accountid =? and imgroupid =0 and show_flag_new =? and newmsgcount >0",
                new String[]{"" + BaseApplication.getInstance().getUserId(), "1"}, null);
        int count = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                IMConver conver = new IMConver(cursor);
                if (!isMuted(conver, null)) {
                    count += getUnreadCount(conver);
                }
            }
            cursor.close();
        }
        return count;
    }

    /**
     * A one-to-one chat is muted when its peer is in the mute list; a group follows its home info
     * (not muted while that is unknown).
     */
    protected boolean isMuted(IMConver conver, AldeRioInfo aldeRioInfo) {
        if (conver.getImgroupid() == 0) {
            String converIds = ChatSettings.getInstance(BaseApplication.getInstance(), BaseApplication.getInstance().getUserId())
                    .getString(CacheKeys.normalMuteKey(), "");
            return converIds.contains("SINGLE_CHAT_" + conver.getRids());
        }
        return aldeRioInfo != null && aldeRioInfo.isMute();
    }

    /** Whether messages from fans (strangers) only show as a dot. */
    protected boolean isDisturbToFans() {
        int flag = SharedPrefUtils.getIntPref(context, "SP_DISTURB_TO_FANS_FLAG", "KEY_DISTURB_TO_FANS_FLAG_IM", 1);
        return flag == 1;
    }

    protected void bindDate(IMConver conver, TextView tvWhen) {
        tvWhen.setText(DateUtil.formatDayOrTimeFromMillis(conver.getIMDate()));
    }

    protected void bindContent(IMConver conver, TextView contentView) {
        String msg = getMsgContent(conver);
        if (TextUtils.isEmpty(msg)) {
            contentView.setText("");
            return;
        }
        contentView.setText(RichTextUtil.formatText(msg, context, false, contentView));
    }

    /**
     * A draft newer than the last message replaces the content line. The draft of a conversation
     * is kept in the chat settings under its local id.
     */
    protected boolean bindDraft(IMConver conver, long draftTime, long lastMsgTime, IMConverViewHolder holder) {
        String draft = ChatSettings.getInstance(BaseApplication.getInstance(), BaseApplication.getInstance().getUserId())
                .getString(CacheKeys.groupKey(conver.getId(), "IM_DRAFT"), "");
        if (TextUtils.isEmpty(draft) || draftTime < lastMsgTime) {
            return false;
        }
        holder.contentView.setText("[草稿]" + draft);
        return true;
    }

    /** Shows the count of a muted home's new messages before its last message. */
    protected void bindAldeRioExtra(AldeRioInfo homeInfo, int newCount, String date, IMConverViewHolder holder) {
        if (homeInfo.isMute() && newCount > 0) {
            holder.contentView.setText(String.format("[%d条]", newCount) + (date == null ? "" : date));
        }
    }

    /** For subclasses: more of the row. */
    protected void onBindItemView(IMConver conver, int position, View convertView) {
    }

    private void bindBadge(IMConver conver, IMConverViewHolder holder, boolean muted) {
        if (holder.unreadBadge == null) {
            return;
        }
        int count = getUnreadCount(conver);
        if (count <= 0) {
            holder.unreadBadge.setVisibility(View.GONE);
            return;
        }
        holder.unreadBadge.setVisibility(View.VISIBLE);
        holder.unreadBadge.setCount(count, muted ? getNormalMode() : getHighlightMode());
    }

    @Override
    public void convert(final IMConverViewHolder holder, final int position, Cursor cursor) {
        // The cursor can be closed by a reload while a redraw is pending: draw again later.
        if (cursor.isClosed()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            }, 1000);
            return;
        }
        final IMConver conver = new IMConver(cursor);
        holder.itemView.setTag(conver.getId());
        int background = R.drawable.default_ripple;
        if (getConverType(conver) == 1) {
            background = R.color.public_gray_33bbbbbf;
        }
        if (selectedConver != null && selectedConver.getRids() == conver.getRids()
                && selectedConver.getImgroupid() == conver.getImgroupid()) {
            background = R.color.public_long_click;
        }
        holder.rootLayout.setBackgroundResource(background);
        holder.rootLayout.setCallback(new PopupWindowCallback() {
            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onConverClick(position, conver);
                }
            }

            @Override
            public void onLongClick(int x, int y) {
                selectedConver = conver;
                holder.rootLayout.setBackgroundResource(R.color.public_long_click);
                if (listener != null) {
                    listener.onConverLongClick(position, conver, x, y);
                }
            }
        });

        holder.nameView.bindNameDefault(conver.getName());
        if (conver.getImgroupid() == 0) {
            holder.personLogo.setVisibility(View.VISIBLE);
            holder.groupLogo.setVisibility(View.GONE);
            holder.personLogo.loadLogo(conver.getRids(), null, ImageUrlUtil.getImageUrl(conver.getLogo()));
            if (conver.getRids() == -1320L) {
                holder.personLogo.showPlainLogo(R.drawable.logo_stranger_msg);
            }
        } else {
            holder.personLogo.setVisibility(View.GONE);
            holder.groupLogo.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(conver.getLogo())) {
                ImageLoader2.getInstance().loadImage(context, holder.groupLogo, ImageUrlUtil.getImageUrl(conver.getLogo()));
            } else {
                holder.groupLogo.setImageDrawable(null);
            }
        }
        if (holder.waitToDoIcon != null) {
            holder.waitToDoIcon.setVisibility(conver.getType1() == 1 ? View.VISIBLE : View.GONE);
        }
        if (holder.dividerLine != null) {
            holder.dividerLine.setVisibility(position < getCursorSize() - 1 ? View.VISIBLE : View.GONE);
        }
        bindContent(conver, holder.contentView);
        bindDraft(conver, ChatSettings.getInstance(BaseApplication.getInstance(), BaseApplication.getInstance().getUserId())
                .getLong(CacheKeys.groupKey(conver.getId(), "IM_DRAFT_TIME"), 0L), conver.getIMDate(), holder);
        bindDate(conver, holder.dateView);

        boolean muted = isMuted(conver, null);
        // Rows of fans' messages (talk channel 0) only show a dot while fans may not disturb.
        if (conver.getImgroupid() == 0 && conver.getShowFlagNew() == 0 && isDisturbToFans()) {
            muted = true;
        }
        holder.ringIcon.setVisibility(muted ? View.VISIBLE : View.GONE);
        bindBadge(conver, holder, muted);

        if (conver.getImgroupid() > 0) {
            loadHomeInfo(conver, holder);
        }
        onBindItemView(conver, position, holder.itemView);
    }

    /** Fetches the group's home info and, if the holder still shows this row, binds it. */
    private void loadHomeInfo(final IMConver conver, final IMConverViewHolder holder) {
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, conver.getImgroupid(), false,
                new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
                    @Override
                    public void onLoaded(AldeRioInfo homeInfo, boolean isFromCache, JSONObject json) {
                        if (homeInfo == null || !Long.valueOf(conver.getId()).equals(holder.itemView.getTag())) {
                            return;
                        }
                        if (TextUtils.isEmpty(conver.getName()) && !TextUtils.isEmpty(homeInfo.getName())) {
                            holder.nameView.bindNameDefault(homeInfo.getName());
                        }
                        if (TextUtils.isEmpty(conver.getLogo()) && !TextUtils.isEmpty(homeInfo.getLogo())) {
                            ImageLoader2.getInstance().loadImage(context, holder.groupLogo, ImageUrlUtil.getImageUrl(homeInfo.getLogo()));
                        }
                        boolean muted = isMuted(conver, homeInfo);
                        holder.ringIcon.setVisibility(muted ? View.VISIBLE : View.GONE);
                        bindBadge(conver, holder, muted);
                        bindAldeRioExtra(homeInfo, getUnreadCount(conver), getMsgContent(conver), holder);
                    }

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onNotCached() {
                    }
                });
    }
}
