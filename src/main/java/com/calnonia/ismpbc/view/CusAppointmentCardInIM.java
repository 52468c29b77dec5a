/*
 * Fills three text lines, for the description, time and address, from an appointment parsed out of
 * a chat message's JSON extension. When no appointment can be read, it shows the message's plain
 * content instead.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.plugin.im.IM;
import com.calnonia.util.DateUtil;

import org.json.JSONObject;

/**
 * Card of an appointment sent in a chat: what it is about, when, and where. The appointment
 * travels in the message's extJson, under "appointment".
 */
public class CusAppointmentCardInIM extends LinearLayout {

    private TextView desView;
    private TextView timeView;
    private TextView addressView;

    public CusAppointmentCardInIM(Context context) {
        super(context);
        init();
    }

    public CusAppointmentCardInIM(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Inflates with attachToRoot true, so the layout's views become children of this card and
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_appointment_card_in_im, this, true);
        desView = (TextView) findViewById(R.id.appointment_des);
        timeView = (TextView) findViewById(R.id.appointment_time);
        addressView = (TextView) findViewById(R.id.appointment_address);
    }

    public void setData(IM im) {
        Appointment appointment = null;
        try {
            if (!TextUtils.isEmpty(im.getExtJson())) {
                JSONObject ext = new JSONObject(im.getExtJson());
                JSONObject json = ext.optJSONObject("appointment");
                // If the extension has no appointment object, the whole extension object is read
                // as the appointment.
                appointment = Appointment.toAppointment(json == null ? ext : json);
            }
        } catch (Exception e) {
            // Bad JSON is only logged; appointment stays null and the fallback below runs.
            e.printStackTrace();
        }
        if (appointment == null) {
            desView.setText(im.getContent());
            // Time and address are cleared so text from an earlier setData call does not remain.
            timeView.setText("");
            addressView.setText("");
            return;
        }
        desView.setText(appointment.getDes());
        // The meeting time is preferred, and beginTime is used only when meetTime is 0 or less.
        // When both are 0 or less, the time line is empty.
        long time = appointment.getMeetTime() > 0 ? appointment.getMeetTime() : appointment.getBeginTime();
        timeView.setText(time > 0 ? DateUtil.formatMonthDayTime(time) : "");
        addressView.setText(appointment.getMeetAddress());
    }
}
