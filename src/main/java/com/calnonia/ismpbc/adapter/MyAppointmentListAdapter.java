/*
 * Fills rows of an appointment list from Appointment models. Each row shows the sender's avatar
 * and name, the meeting time and place taken from the first entries of the model's time and
 * address lists, and the creation time. The content, greeting, description and type sections of
 * the shared layout are hidden on every bind.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;

import java.util.Date;
import java.util.List;

public class MyAppointmentListAdapter extends BaseQuickAdapter<Appointment, BaseViewHolder> {

    public MyAppointmentListAdapter(Context context,List<Appointment> list) {
        super(R.layout.item_engagement_message, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, Appointment model) {
        CircularImage iv_head = holder.getView(R.id.iv_head);
        CusPersonLogoView cus_person_logo =  holder.getView(R.id.cus_person_logo);
        // The logo view is bound only if this layout contains it and the model has a sender.
        if (cus_person_logo != null&&model.getSender() != null) {
            cus_person_logo.bindContact(model.getSender());
        }
        TextView tv_name = holder.getView(R.id.tv_name);
        LinearLayout ll_content = holder.getView(R.id.ll_content);
        LinearLayout ll_hi = holder.getView(R.id.ll_hi);
        TextView tv_hi = holder.getView(R.id.tv_hi);
        TextView tv_meettime = holder.getView(R.id.tv_meettime);
        TextView tv_meetaddress = holder.getView(R.id.tv_meetaddress);
        TextView tv_des = holder.getView(R.id.tv_des);
        TextView tv_time = holder.getView(R.id.tv_time);
        TextView tv_type = holder.getView(R.id.tv_type);

        ImageLoader2.getInstance().loadImage(mContext, iv_head, model.getSender().getLogo());
        tv_name.setText(model.getSender().getName());
        // These sections are hidden on every bind, so a reused row never shows leftover content
        // there.
        ll_content.setVisibility(View.GONE);
        ll_hi.setVisibility(View.GONE);
        tv_des.setVisibility(View.GONE);

        // Formats the first time entry as "MM-dd HH:mm", then replaces the space with the weekday
        // wrapped in spaces, giving "MM-dd <weekday> HH:mm". The time list must have at least one
        // entry.
        tv_meettime.setText("时间：" + DateUtil.formatTimestamp(model.getTimeJarList().get(0).getTime(),"MM-dd HH:mm").replace(" "," " + DateUtil.getChineseWeekday(new Date(model.getTimeJarList().get(0).getTime())) + " "));
        // Shows the message of the first address entry, so the address list must not be empty.
        tv_meetaddress.setText("地点：" + model.getAddressJarList().get(0).getMsg());
        // The creation time uses the same pattern without the weekday.
        tv_time.setText(DateUtil.formatTimestamp(model.getCreateTime(), "MM-dd HH:mm"));
        tv_type.setVisibility(View.GONE);
    }

}
