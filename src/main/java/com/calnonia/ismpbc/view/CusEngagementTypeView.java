/*
 * Shows a row of appointment-type icons, each optionally followed by its success count, in a
 * container inflated from a layout. showAppointments rebuilds the whole row on every call.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtil;

public class CusEngagementTypeView extends LinearLayout {
    private Context context;
    private LinearLayout container;

    public CusEngagementTypeView(Context context) {
        super(context);
        initView(context);
    }

    public CusEngagementTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CusEngagementTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    //初始化
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_engagement_type, this);
        container = (LinearLayout) findViewById(R.id.ll_ll);
    }


    //应约类型显示
    public void showAppointments(List<Appointment> appointments, boolean isShowCount) {
        // Old children are removed first so repeated calls do not stack icons.
        container.removeAllViews();
        container.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < appointments.size(); i++) {
            Appointment appointment = appointments.get(i);
            ImageView appointTypeView = new ImageView(context);//应约view
            appointTypeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Icons are 13 dp square, but the 10 margins are raw pixels, so the gaps change with
            // screen density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dp2px(context, 13), ScreenUtil.dp2px(context, 13));
            params.setMargins(10, 0, 10, 0);//设置边距
            appointTypeView.setLayoutParams(params);
            // The drawable is found by name from the appointment type, so type 3 resolves
            // icon_appointtype_3. A name that does not exist gives id 0, which leaves the icon
            // blank.
            int imgResId = getResources().getIdentifier("icon_appointtype_" + appointment.getType(), "drawable", context.getPackageName());
            appointTypeView.setImageResource(imgResId);
            container.addView(appointTypeView);
            // The count text follows its icon directly and has no margin of its own.
            if (isShowCount) {
                TextView appointCountView = new TextView(context);
                // Appending an empty string turns the count into text. An int passed to setText
                // would be read as a resource id.
                appointCountView.setText(appointment.getSuccessCount() + "");
                appointCountView.setTextColor(ColorUtil.getColor(context, R.color.public_txt_color_999999));
                appointCountView.setTextSize(10);
                container.addView(appointCountView);
            }

        }
    }
}
