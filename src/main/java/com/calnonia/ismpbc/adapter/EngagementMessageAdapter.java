/*
 * Binds each Appointment in the list to one message row, and the adapter's display mode picks
 * between two layouts. In mode 2, convert fills only the greeting line from the first reply and
 * the viewed badge, then returns early. In any other mode it fills the invitee label, type name
 * and icon, latest reply, first proposed time and place, note, and a status badge. The badge text
 * comes from the viewed flag, the status code, the meet time against the clock and whether the
 * logged-in user sent it; setStatusStyle applies the matching look. Rows use ItemViewHolder, which
 * can switch between a white and a light grey background.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.model.TimeAddress;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ToastUtil;

import java.util.Date;
import java.util.List;

import itemtouch.HighlightableHolder;
import compat.ColorUtil;

/**
 * 约会消息适配器
 */
public class EngagementMessageAdapter extends BaseQuickAdapter<Appointment, EngagementMessageAdapter.ItemViewHolder> {

    /**
     * Read by convert on every bind: 2 means greeting-only rows and any other value means full
     * appointment rows. It starts at 0, so a change affects rows bound after it.
     */
    private int displayMode;
    private Context context;

    public EngagementMessageAdapter(Context context, List<Appointment> appointmentInfos) {
        super(R.layout.item_engagement_message, appointmentInfos);
        displayMode = 0;
        this.context = context;
    }

    /**
     * 约会是否已过期（约会时间早于当前时间）
     */
    private boolean isExpired(Appointment appointment) {
        // The meet time is compared directly with System.currentTimeMillis, so it is taken as
        // milliseconds; a meet time equal to now already counts as expired.
        return appointment.getMeetTime() <= System.currentTimeMillis();
    }

    /**
     * 是否由当前用户发出
     */
    private boolean isSentByMe(Appointment appointment) {
        // Compares the sender's account id with the id of the logged-in user held by the
        // application instance.
        return appointment.getSender().getAccountId() == GroupApplication.getInstance2().getUserId();
    }

    /**
     * 按状态设置标签样式
     */
    private void setStatusStyle(LinearLayout labelLayout, TextView labelTextView, int gravity) {
        // 16 is the value of Gravity.CENTER_VERTICAL, which selects dark text on the
        // bgd_group_search background. Any other gravity, such as the Gravity.TOP that convert
        // passes, clears padding, greys the text and makes the background transparent. Clearing
        // the padding undoes the 20/5 px padding that the unviewed badge may have left on a reused
        // row.
        if (gravity == 16) {
            labelTextView.setTextColor(ColorUtil.getColor(this.context, R.color.public_txt_color_555555));
            labelTextView.setBackgroundResource(R.drawable.bgd_group_search);
            labelLayout.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            labelTextView.setPadding(0, 0, 0, 0);
            labelTextView.setTextColor(ColorUtil.getColor(this.context, R.color.public_txt_color_999999));
            labelTextView.setBackgroundResource(R.color.transparent);
            labelLayout.setGravity(Gravity.TOP);
        }
    }

    @Override
    protected void convert(ItemViewHolder holder, Appointment appointment) {
        // Views are looked up on each bind because the holder may be reused, and the values set
        // below overwrite those of the appointment last bound to it.
        CircularImage avatarImageView = (CircularImage) holder.getView(R.id.iv_head);
        TextView nameTextView = (TextView) holder.getView(R.id.tv_name);

        LinearLayout contentLayout = (LinearLayout) holder.getView(R.id.ll_content);
        TextView contentTypeLabel = (TextView) holder.getView(R.id.tv_content_type);
        ImageView labelIconView = (ImageView) holder.getView(R.id.iv_content_type);
        TextView appointmentTypeTextView = (TextView) holder.getView(R.id.tv_content);
        TextView findmapHiTextView = (TextView) holder.getView(R.id.tv_findmap_hi);
        LinearLayout callingFriendsLayout = (LinearLayout) holder.getView(R.id.ll_hi);
        TextView callingFriendsLabel = (TextView) holder.getView(R.id.tv_hi_text);
        TextView callingFriendsTextView = (TextView) holder.getView(R.id.tv_hi);
        TextView meetTimeTextView = (TextView) holder.getView(R.id.tv_meettime);
        TextView meetAddressTextView = (TextView) holder.getView(R.id.tv_meetaddress);
        TextView noteTextView = (TextView) holder.getView(R.id.tv_des);
        TextView createTimeTextView = (TextView) holder.getView(R.id.tv_time);
        TextView unreadMsgTextView = (TextView) holder.getView(R.id.tv_time_left);
        LinearLayout statusLayout = (LinearLayout) holder.getView(R.id.ll_type);
        TextView statusTextView = (TextView) holder.getView(R.id.tv_type);

        ImageLoader2.getInstance().loadImage(context, avatarImageView, appointment.getSender().getLogo());
        nameTextView.setText(appointment.getSender().getName());
        unreadMsgTextView.setVisibility(View.VISIBLE);
        // Shows the appointment's creation time, formatted as MM-dd HH:mm, in the tv_time_left
        // view.
        unreadMsgTextView.setText(DateUtil.formatTimestamp(appointment.getCreateTime(), "MM-dd HH:mm"));

        CusPersonLogoView personLogoView = holder.getView(R.id.cus_person_logo);
        // The person logo is bound only when the layout contains that view and the appointment has
        // a sender.
        if (appointment.getSender() != null && personLogoView != null) {
            personLogoView.bindContact(appointment.getSender());
        }

        if (getDisplayMode() == 2) {
            // 打招呼模式：仅显示打招呼内容，隐藏其余字段
            findmapHiTextView.setVisibility(View.VISIBLE);
            // Greeting-only mode takes the message of the first reply entry as the greeting text.
            findmapHiTextView.setText("打招呼：" + appointment.getReplyJarList().get(0).getMsg());
            contentLayout.setVisibility(View.GONE);
            callingFriendsLayout.setVisibility(View.GONE);
            meetTimeTextView.setVisibility(View.GONE);
            meetAddressTextView.setVisibility(View.GONE);
            noteTextView.setVisibility(View.GONE);
            createTimeTextView.setVisibility(View.GONE);
            statusLayout.setGravity(Gravity.CENTER_VERTICAL);

            // Viewed rows get the plain 已查看 style. Unviewed rows get a white 查看 label on the
            // circular message background, with 20 px horizontal and 5 px vertical padding.
            if (appointment.isLook()) {
                statusTextView.setText("已查看");
                setStatusStyle(statusLayout, statusTextView, Gravity.CENTER_VERTICAL);
            } else {
                statusTextView.setTextColor(ColorUtil.getColor(this.context, R.color.white));
                statusTextView.setBackgroundResource(R.drawable.bg_circle_of_friend_message);
                statusLayout.setGravity(Gravity.CENTER_VERTICAL);
                statusTextView.setText("查看");
                statusTextView.setPadding(20, 5, 20, 5);
            }
            // Returning here skips all the default-mode binding below.
            return;
        }

        // 默认模式：根据约会发起人显示标签
        if ((appointment.getTimeJarList().size() > 0 && appointment.getTimeJarList().get(0).getAid() != appointment.getSender().getAccountId())
                || (appointment.getAddressJarList().size() > 0 && appointment.getAddressJarList().get(0).getAid() != appointment.getSender().getAccountId())) {
            contentTypeLabel.setText("约" + appointment.getSender().getName());
        } else {
            contentTypeLabel.setText("约你");
        }

        // 设置约会类型名称及图标
        if (appointment.getType() != 0) {
            appointmentTypeTextView.setText(GroupApplication.getInstance2().getAppointTypeName(appointment.getType()));
            // The icon is looked up by a name built from the type number; for example, type 3
            // resolves drawable icon_appointtype_small_3 in the app package. getIdentifier returns
            // 0 when no such drawable exists.
            int iconResId = context.getResources().getIdentifier("icon_appointtype_small_" + appointment.getType(), "drawable", context.getPackageName());
            labelIconView.setImageResource(iconResId);
        } else {
            int defaultIconResId = context.getResources().getIdentifier("icon_appointtype_small_1", "drawable", context.getPackageName());
            labelIconView.setImageResource(defaultIconResId);
            appointmentTypeTextView.setText(GroupApplication.getInstance2().getAppointTypeName(1));
            ToastUtil.showToast("数据异常！");
        }

        // 最新一条回复
        if (appointment.getReplyJarList() == null || appointment.getReplyJarList().size() <= 0) {
            callingFriendsLayout.setVisibility(View.GONE);
        } else {
            callingFriendsLayout.setVisibility(View.VISIBLE);
            TimeAddress lastGreetingTimeAddress = appointment.getReplyJarList().get(appointment.getReplyJarList().size() - 1);
            if (appointment.getReplyJarList().size() > 1) {
                callingFriendsLabel.setVisibility(View.VISIBLE);
                callingFriendsTextView.setText(lastGreetingTimeAddress.getMsg());
            } else {
                callingFriendsLabel.setVisibility(View.GONE);
                callingFriendsTextView.setText(lastGreetingTimeAddress.getMsg());
            }
        }

        // 约会时间信息
        if (appointment.getTimeJarList() != null && appointment.getTimeJarList().size() != 0) {
            // Only the first time entry is shown, and two or more entries switch the prefix from
            // 时间 to 修改时间. The weekday text is inserted at the space in the formatted string,
            // giving MM-dd <weekday> HH:mm.
            String timeString = DateUtil.formatTimestamp((appointment.getTimeJarList().get(0).getTime()), "MM-dd HH:mm");
            if (appointment.getTimeJarList().size() > 1) {
                meetTimeTextView.setText("修改时间：" + (timeString.replace(" ", " " + DateUtil.getChineseWeekday(new Date(appointment.getTimeJarList().get(0).getTime())) + " ")));
            } else {
                meetTimeTextView.setText("时间：" + (timeString.replace(" ", " " + DateUtil.getChineseWeekday(new Date(appointment.getTimeJarList().get(0).getTime())) + " ")));
            }
        }

        // 约会地点信息
        if (appointment.getAddressJarList() != null && appointment.getAddressJarList().size() != 0) {
            // Follows the same rule as the time: the first address entry is shown, with the 修改地点
            // prefix once the list holds more than one entry.
            if (appointment.getAddressJarList().size() > 1) {
                meetAddressTextView.setText("修改地点：" + appointment.getAddressJarList().get(0).getMsg());
            } else {
                meetAddressTextView.setText("地点：" + appointment.getAddressJarList().get(0).getMsg());
            }
        }

        // 备注信息
        if (appointment.getAddJarList().size() > 0) {
            noteTextView.setVisibility(View.VISIBLE);
            noteTextView.setText(appointment.getAddJarList().get(0).getMsg());
        } else {
            noteTextView.setVisibility(View.GONE);
        }

        createTimeTextView.setVisibility(View.GONE);

        // 约会状态展示逻辑
        if (appointment.isLook()) {
            statusTextView.setText("已查看");
            setStatusStyle(statusLayout, statusTextView, Gravity.CENTER_VERTICAL);
            if (appointment.getStatus() == -1 || appointment.getStatus() == -2) {
                statusTextView.setText("已取消");
                setStatusStyle(statusLayout, statusTextView, Gravity.TOP);
            } else if (appointment.getStatus() == 3) {
                if (appointment.getMeetTime() <= System.currentTimeMillis()) {
                    statusTextView.setText("已过期");
                } else {
                    statusTextView.setText("已相约");
                }
                setStatusStyle(statusLayout, statusTextView, Gravity.TOP);
            } else if (appointment.getStatus() == 1) {
                if (isExpired(appointment)) {
                    statusTextView.setText("已过期");
                    setStatusStyle(statusLayout, statusTextView, Gravity.TOP);
                } else if (isSentByMe(appointment)) {
                    statusTextView.setText("等待相约");
                    setStatusStyle(statusLayout, statusTextView, Gravity.TOP);
                }
            } else if (appointment.getStatus() == 2) {
                if (isExpired(appointment)) {
                    statusTextView.setText("已过期");
                    setStatusStyle(statusLayout, statusTextView, Gravity.TOP);
                } else if (!isSentByMe(appointment)) {
                    statusTextView.setText("等待相约");
                    setStatusStyle(statusLayout, statusTextView, Gravity.TOP);
                }
            }
        } else {
            // Unviewed rows show the 查看 badge whatever their status.
            statusTextView.setTextColor(ColorUtil.getColor(this.context, R.color.white));
            statusTextView.setBackgroundResource(R.drawable.bg_circle_of_friend_message);
            statusLayout.setGravity(Gravity.CENTER_VERTICAL);
            statusTextView.setText("查看");
            statusTextView.setPadding(20, 5, 20, 5);
        }
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * 设置显示模式
     *
     * @param displayMode 0：默认；2：仅显示打招呼内容
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    protected ItemViewHolder createBaseViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    /**
     * Holder that lets item-touch code switch a row between a white normal background and a light
     * grey highlighted one.
     */
    public static class ItemViewHolder extends BaseViewHolder implements HighlightableHolder {

        public ItemViewHolder(View view) {
            super(view);
        }

        @Override
        public void setNormalBackground() {
            this.itemView.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void setHighlightBackground() {
            this.itemView.setBackgroundColor(Color.LTGRAY);
        }
    }
}
