package com.calnonia.ismpbc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CusMeasureSizeFromTailLayout;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.core.widget.view.MultiLogoLikeWechat;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.OrganizePublishMomentAct;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.StringUtil;

import java.util.List;

/**
 * 聊天群列表适配器
 */
public class ChatRoomAdapter extends BaseMultiItemQuickAdapter<AldeRioInfo, BaseViewHolder> {
    /**
     * Chat group list with a single item type, 1400.
     */
    private ChatRoomClickListener clickListener;//点击item的回调
    private boolean startPublishOnClick;//点击列表项时发动态，否则打开组织详细界面

    public interface ChatRoomClickListener {
        void onItemClick(AldeRioInfo organization);
    }

    public ChatRoomAdapter(Context context, List<AldeRioInfo> data, boolean startPublishOnClick) {
        super(data);
        this.startPublishOnClick = startPublishOnClick;
        addItemType(1400, R.layout.item_chat_room);
    }

    @Override
    protected void convert(BaseViewHolder helper, AldeRioInfo item) {
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        // The position excludes headers so the last row hides its divider. showUnreadBadge is read
        // at bind time, so changing it affects visible rows only after they are rebound.
        bindItem(helper, item, null, position, getData().size(), clickListener, startPublishOnClick, showUnreadBadge);
    }

    /**
     * 是否将底部提示数字mark显示在聊天群item上
     */
    private boolean showUnreadBadge;

    public void setShowUnreadBadge(boolean showUnreadBadge) {
        this.showUnreadBadge = showUnreadBadge;
    }

    public static void bindItem(BaseViewHolder helper, AldeRioInfo item, String keyword, int position, int size, ChatRoomClickListener clickListener, boolean startPublishOnClick, boolean showUnreadBadge) {
        Context context = helper.itemView.getContext();

        MultiLogoLikeWechat logo = (MultiLogoView) helper.getView(R.id.logo);
        if (TextUtils.isEmpty(item.getLogo())) {
            item.getGuestNumFirstCheckListSize();
        }
        logo.setImage(item.getChatGroupLogosArr());
        View frameLayout = helper.getView(R.id.measure_frame);
        if (frameLayout instanceof CusMeasureSizeFromTailLayout)
            ((CusMeasureSizeFromTailLayout) frameLayout).refreshTail(true);

        TextView name = helper.getView(R.id.organization_name);
        name.setText(WidgetUtil.highlightKeyword(item.getName(), keyword, 0xfffc962c));

        ImageView managerFlag = helper.getView(R.id.organization_manager_flag);
        // The creator gets the crown, taking precedence over the manager check. Managers and above
        // get the manage icon. 0 means no flag and hides the view.
        int flagResId = item.isCreator() ? R.drawable.icon_small_crown :
                (item.isAboveManager() ? R.drawable.chat_group_setting_icon_manage : 0);
        if (flagResId == 0) {
            managerFlag.setVisibility(View.GONE);
        } else {
            managerFlag.setVisibility(View.VISIBLE);
            managerFlag.setImageResource(flagResId);
        }
        HighLightKeyWordMultiLinesTextView des = helper.getView(R.id.organization_des);
        des.setMaxLines(1);
        // The last message text is truncated to 100 by StringUtil.truncate before one-line
        // display.
        des.setText(StringUtil.truncate(item.getLastImMsg(item.getLastChatRecord()), 100));

        View root = helper.getView(R.id.organization_root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(item);
                } else {
                    // In publish mode the publish screen opens and the hosting screen is finished.
                    // This requires the context to be an Activity, or the cast throws.
                    if (startPublishOnClick) {
                        Intent intent = new Intent(context, OrganizePublishMomentAct.class);
                        intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", item.getId());
                        ActivityNavigator.startActivity(context, intent);
                        ((Activity) context).finish();
                    } else {
                        WidgetUtil.openHomeChat(context, item);
                    }
                }
            }
        });
        View divider_line = helper.getView(R.id.divider_line);
        divider_line.setVisibility(position == size - 1 ? View.GONE : View.VISIBLE);

        CusRedPointView rdvRedPoint = helper.getView(R.id.red_point);
        // The badge is hidden by default on each bind so recycled rows don't keep it. A negative
        // unread count is shown as setNumber(1, 1) instead of the count.
        rdvRedPoint.setVisibility(View.GONE);
        if (showUnreadBadge) {
            rdvRedPoint.setVisibility(View.VISIBLE);
            int unreadCount = item.getUnreadImCountForChatRoom();
            if (unreadCount < 0)
                rdvRedPoint.setNumber(1, CusRedPointView.MODE_POINT);
            else
                rdvRedPoint.setNumber(unreadCount, CusRedPointView.MODE_COUNT);//未读数字
        }
    }
}
