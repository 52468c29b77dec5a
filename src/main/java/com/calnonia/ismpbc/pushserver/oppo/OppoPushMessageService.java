package com.calnonia.ismpbc.pushserver.oppo;

import android.content.Context;

import p3.c_2;

import app.message.a_2;
import app.message.b_2;
import app.message.e_2;

/**
 * 类说明:OPPOpush的回去信息
 */

public class OppoPushMessageService extends c_2 {
    private static final String PUSH_TAG = "IPC-" + OppoPushMessageService.class.getSimpleName();

    @Override
    public void processMessage(Context context, b_2 message) {
        super.processMessage(context, message);
    }

    @Override
    public void processMessage(Context context, a_2 message) {
        super.processMessage(context, message);
        message.h();
    }

    @Override
    public void processMessage(Context context, e_2 message) {
        // Only this overload passes the application context up; the other two pass the context
        // they received.
        super.processMessage(context.getApplicationContext(), message);
        message.h();
    }
}
