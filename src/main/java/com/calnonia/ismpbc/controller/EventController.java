package com.calnonia.ismpbc.controller;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts app events on the default EventBus as Intents carrying an action and a code.
 */
public class EventController {

    private static final EventController instance = new EventController();

    public static EventController getInstance() {
        return instance;
    }

    public void post(int code, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("code", code);
        EventBus.getDefault().post(intent);
    }
}
