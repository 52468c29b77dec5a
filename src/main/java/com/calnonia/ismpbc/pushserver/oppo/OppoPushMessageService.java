/*
 * Receives the three OPPO push message kinds through overloads of processMessage and hands each
 * one to the base class c_2.
 */
package com.calnonia.ismpbc.pushserver.oppo;

import android.content.Context;

import p3.c_2;

import app.message.OppoCommandMessage;
import app.message.OppoDataMessage;
import app.message.SptDataMessage;

/**
 * 类说明:OPPOpush的回去信息
 */

public class OppoPushMessageService extends c_2 {
    private static final String PUSH_TAG = "IPC-" + OppoPushMessageService.class.getSimpleName();

    @Override
    public void processMessage(Context context, OppoCommandMessage message) {
        super.processMessage(context, message);
    }

    @Override
    public void processMessage(Context context, OppoDataMessage message) {
        super.processMessage(context, message);
        message.getContent();
    }

    @Override
    public void processMessage(Context context, SptDataMessage message) {
        // Unlike the other two overloads, this one passes the application context rather than the
        // caller's context to the base class.
        super.processMessage(context.getApplicationContext(), message);
        message.getContent();
    }
}
