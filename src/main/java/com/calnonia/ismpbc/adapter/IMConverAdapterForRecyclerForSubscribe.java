package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.BaseApplication;

import com.daimajia.swipe.SwipeLayout;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.adapter.BaseCursorRecyclerViewAdapter;
import com.calnonia.core.widget.adapter.BaseCursorViewHolder;
import com.calnonia.core.widget.view.CusPopupWindowRootRelativeLayout;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.core.widget.view.PopupWindowCallback;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.SubscribeGroupLogoView;
import com.calnonia.plugin.im.IMConver;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentLauncher;
import com.calnonia.util.RichTextUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Binds subscribed-group conversations from a cursor. The long-pressed row is kept in
 * selectedConver and stays highlighted until clearSelection().
 */
public class IMConverAdapterForRecyclerForSubscribe extends
        BaseCursorRecyclerViewAdapter<IMConverAdapterForRecyclerForSubscribe.SubscribeViewHolder> {
    private Context context;
    private Handler handler = new Handler();
    private long selectedId;
    private OnConverItemListener listener;
    private IMConver selectedConver = null;

    public IMConverAdapterForRecyclerForSubscribe(Context context, Cursor c) {
        super(context, c, R.layout.item_conv_list_item_for_subscribe_list);
        new Runnable() {
            public void run() {
                selectedId = 0;
                IMConverAdapterForRecyclerForSubscribe.this.notifyDataSetChanged();
            }
        };
        this.context = context;
    }

    public static class SubscribeViewHolder extends BaseCursorViewHolder {
        public TextView nameView;
        public HighLightKeyWordMultiLinesTextView contentView;
        public TextView dateView;
        public CusRedPointView unreadBadge;
        public View contentLayout;
        public ImageView ringIcon;
        public ImageView privateIcon;
        public CusPopupWindowRootRelativeLayout rootLayout;
        public View deleteButton;
        public Button readButton;
        public View nameContainer;
        public SwipeLayout swipeLayout;
        public View dividerLine;
        public ImageView accountLogo;
        public View accountLogoFrame;
        public SubscribeGroupLogoView groupLogo;
        public ImageView creatorIcon;

        public SubscribeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) getView(R.id.nameView);
            contentView = (HighLightKeyWordMultiLinesTextView) getView(R.id.contentView);
            dateView = (TextView) getView(R.id.dateView);
            unreadBadge = (CusRedPointView) getView(R.id.itemNewNotiCount);
            ringIcon = (ImageView) getView(R.id.ring_icon);
            privateIcon = (ImageView) getView(R.id.private_icon);
            deleteButton = getView(R.id.btn_delete);
            readButton = (Button) getView(R.id.btn_read);
            rootLayout = (CusPopupWindowRootRelativeLayout) getView(R.id.root);
            nameContainer = getView(R.id.nameView_parent);
            contentLayout = getView(R.id.content_layout);
            swipeLayout = (SwipeLayout) getView(R.id.swipe_layout);
            dividerLine = getView(R.id.public_divider_line);
            accountLogo = (ImageView) getView(R.id.subscribe_account_logo);
            accountLogoFrame = getView(R.id.subscribe_account_logo_frame);
            groupLogo = (SubscribeGroupLogoView) getView(R.id.subscribe_group_logo);
            creatorIcon = (ImageView) getView(R.id.creator_icon);
        }
    }

    // 绑定最后一条消息的内容
    protected void bindContent(final IMConver conver, TextView contentView, String keyword) {
        if (contentView instanceof HighLightKeyWordMultiLinesTextView) {
            contentView.setMaxLines(1);
        }
        String msg = getMsgContent(conver);
        int itemSubType = getUnreadCount(conver);
        // Only the keyword view gets the formatted rich text. Other TextViews receive
        // charSequence.toString(), so any spans are lost.
        if (contentView instanceof HighLightKeyWordMultiLinesTextView) {
            contentView.setMaxLines(1);
            CharSequence charSequence = RichTextUtil.formatText(msg, context, false, contentView);
            ((HighLightKeyWordMultiLinesTextView) contentView).setKeywordText(charSequence, keyword);
        } else {
            CharSequence charSequence = RichTextUtil.formatText(msg, context, false, contentView);
            IntentLauncher.highlightKeyword(context, charSequence.toString(), contentView, keyword);
        }
    }

    protected void bindDate(IMConver conver, TextView dateView) {
        dateView.setVisibility(View.VISIBLE);
        dateView.setText(DateUtil.formatDayOrTimeFromMillis(conver.getIMDate()));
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
     * With no home info the row counts as not muted.
     */
    protected boolean isMuted(IMConver conver, AldeRioInfo aldeRioInfo) {
        if (aldeRioInfo != null) {
            return aldeRioInfo.isMute();
        }
        return false;
    }

    /**
     * Fetches the group's home info by imgroupid and binds it into this holder when it arrives. On
     * failure the row keeps what convert() bound. The callback passes getMsgContent(conver), not
     * the content argument.
     */
    protected void loadSubscribeInfo(final IMConver conver, final SubscribeViewHolder holder, boolean extractInfo, final int unreadCount, String content) {
        EntityCacheController.switchAccountCache().fetchModelFromServer(
                AldeRioInfo.class, conver.getImgroupid(), false,
                new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
                    @Override
                    public void onNotCached() {
                    }

                    @Override
                    public void onLoaded(AldeRioInfo aldeRioInfo,
                                  boolean isFromCache, JSONObject RawBody) {
                        bindHomeInfo(conver, aldeRioInfo, holder, true, unreadCount, getMsgContent(conver));
                    }

                    @Override
                    public void onError(String errorMsg) {
                    }
                });
    }

    /**
     * Privacy 8 shows the description, the account logo and possibly the crown. Every other value
     * shows the group logo.
     */
    protected void bindHomeInfo(IMConver conver, AldeRioInfo aldeRioInfo,
                                SubscribeViewHolder holder, boolean keywordHighlight, int unreadCount, String content) {
        if (aldeRioInfo.getPrivacy() == 8) {
            holder.contentView.setText(aldeRioInfo.getDesDisplay());
        }
        String name = aldeRioInfo.getName();
        // All three logo views are hidden first, because a reused holder may still show the
        // previous row's choice.
        holder.accountLogoFrame.setVisibility(View.GONE);
        holder.groupLogo.setVisibility(View.GONE);
        holder.creatorIcon.setVisibility(View.GONE);
        if (aldeRioInfo.getPrivacy() == 8) {
            holder.accountLogoFrame.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(
                    context,
                    holder.accountLogo,
                    ImageUrlUtil
                            .getImageUrl(aldeRioInfo.getLogo()));
            // 如果当前账号是创建人，则显示小皇冠
            if (aldeRioInfo.getCreatorAid() == BaseApplication.getInstance().getUserId()) {
                //显示小皇冠
                holder.creatorIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.groupLogo.setVisibility(View.VISIBLE);
            holder.groupLogo.setData(aldeRioInfo);
        }
        holder.nameView.setText(name);

        boolean isMute = aldeRioInfo.isMute();
        final boolean isShowFace = aldeRioInfo.getHomeVideoFeedDisturbFlag() == 1;
        int unreadCountFace = conver.getUnreadCountFaceChat();
        final QuanAssistantController controller = QuanAssistantController.getInstance();
        // Any sub-item unread under key 1400001 overrides mute for the badge count.
        int subUnreadCount = controller.getUnreadCount(aldeRioInfo.getId(), 1400001);
        if (subUnreadCount > 0)
            isMute = false;
        // Example: conversation unread 3, sub unread 0, muted, so the total becomes 0 and badge
        // mode 1 is set with count 1. When the face flag is 1 and there are 2 face unreads, they
        // are not added and the row is marked the same way.
        int totalCount = conver.getUnreadCount() + subUnreadCount;
        boolean noImportantMsg = false;
        if (isMute && totalCount > 0) {
            totalCount = 0;
            noImportantMsg = true;
        }
        boolean noFaceMsg = false;
        if (isShowFace && unreadCountFace > 0) {
            noFaceMsg = true;
        } else {
            totalCount += unreadCountFace;
        }
        // Example: unread 2, sub 1, not muted, face 4 with flag 0, giving setCount(7, 0). Only the
        // count changes here; visibility stays as bindUnreadBadge set it.
        if (totalCount > 0) {
            holder.unreadBadge.setCount(totalCount, CusRedPointView.MODE_COUNT);
        } else if (noImportantMsg || noFaceMsg) {
            holder.unreadBadge.setCount(1, CusRedPointView.MODE_POINT);
        } else {
            holder.unreadBadge.setCount(totalCount, CusRedPointView.MODE_POINT);
        }

        // The ring icon follows isMuted(), not the local isMute, which sub-item unreads may have
        // cleared.
        if (isMuted(conver, aldeRioInfo)) {
            holder.ringIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ringIcon.setVisibility(View.GONE);
        }
        // Any nonzero recommend flag shows the private icon.
        holder.privateIcon.setVisibility(aldeRioInfo.getRecommendFlag() == 0 ? View.GONE : View.VISIBLE);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final SubscribeViewHolder holder, final int position, Cursor cursor) {
        // If the cursor is closed, binding is skipped and redrawn after 1 s. Until then the holder
        // keeps its previous content.
        if (getCursor().isClosed()) {
            // 游标已关闭，稍后重新刷新
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            }, 1000);
            return;
        }
        // The conversation is built from the row the cursor is moved to, so the move must come
        // first.
        getCursor().moveToPosition(position);
        final IMConver conver = new IMConver(getCursor());
        holder.dividerLine.setVisibility(View.VISIBLE);
        holder.swipeLayout.setSwipeEnabled(false);
        holder.nameContainer.setVisibility(View.VISIBLE);
        // Background priority: ripple by default, gray for type 1, and the long-click color wins
        // when rids and imgroupid both match the selection.
        int colorRes = R.drawable.default_ripple;
        if (getConverType(conver) == 1) {
            colorRes = R.color.public_gray_33bbbbbf;
        }
        if (selectedConver != null
                && selectedConver.getRids() == conver.getRids()
                && selectedConver.getImgroupid() == conver.getImgroupid()) {
            colorRes = R.color.public_long_click;
        }
        holder.rootLayout.setBackgroundResource(colorRes);
        // Position and conver are captured at bind time. The listener must be set before any row
        // is clicked.
        holder.rootLayout.setCallback(new PopupWindowCallback() {
            @Override
            public void onClick() {
                listener.onItemClick(position, conver);
            }

            @Override
            public void onLongClick(int x, int y) {
                // Stored so that later redraws keep the highlight until clearSelection().
                selectedConver = conver;
                holder.rootLayout.setBackgroundResource(R.color.public_long_click);
                listener.onItemLongClick(position, conver, x,
                        y);
            }
        });

        holder.nameView.setText(conver.getName());

        conver.getRids();

        //显示多少未读
        final int unreadCount = bindUnreadBadge(conver, holder.unreadBadge);
        {
            holder.readButton.setVisibility(View.VISIBLE);
            // With zero unread this posts event 2000005, otherwise 2000003. Delete posts 2000004.
            // All carry the bound position.
            holder.readButton.setText(unreadCount == 0 ? "标为未读" : "标为已读");
            holder.readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventMessage msg = new EventMessage(
                            unreadCount == 0 ? 2000005
                                    : 2000003);
                    msg.setPosition(position);
                    EventBus.getDefault().post(
                            msg);
                }
            });
        }
        {
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventMessage msg = new EventMessage(
                            2000004);
                    msg.setPosition(position);
                    EventBus.getDefault().post(
                            msg);
                }
            });
        }
        bindContent(conver, holder.contentView, "");
        bindDate(conver, holder.dateView);
        // Logos stay hidden until the home-info callback picks one.
        holder.accountLogoFrame.setVisibility(View.GONE);// 不显示订阅号的logo
        holder.groupLogo.setVisibility(View.GONE);
        loadSubscribeInfo(conver, holder, true, unreadCount, getMsgContent(conver));
        Resources resources = context.getResources();
        conver.getStatus();
        holder.contentView.setTextColor(resources.getColor(R.color.text_color_gray));
    }

    /**
     * Shows the badge only for a positive count. Returns the count so the read button can choose
     * its label.
     */
    private int bindUnreadBadge(IMConver conver,
                                  CusRedPointView unreadBadge) {
        int count = getUnreadCount(conver);
        if (count > 0) {
            unreadBadge.setVisibility(View.VISIBLE);
            unreadBadge.setCount(count, CusRedPointView.MODE_COUNT);
        } else {
            unreadBadge.setVisibility(View.GONE);
        }
        return count;
    }

    public void clearSelection() {
        selectedConver = null;
        notifyDataSetChanged();
    }

    public interface OnConverItemListener {
        void onItemClick(int position, IMConver conver);

        void onItemLongClick(int position, IMConver conver, int x, int y);
    }

    public void setOnConverItemListener(OnConverItemListener listener) {
        this.listener = listener;
    }
}
