package com.calnonia.plugin.im;

import org.json.JSONObject;

/**
 * The server calls of rooms and room messages and their callback shapes. They live in
 * {@link GroupController}, the same class under its older name: RoomApi.getRoom(...),
 * RoomApi.JsonCallback etc. reach them by inheritance.
 */
public class RoomApi extends GroupController {

    /** A {@link JsonCallback} under its short name: onFailure(tag, msg) / onSuccess(tag, data). */
    public static abstract class CallBack extends JsonCallback {
        @Override
        public abstract void onSuccess(Object tag, JSONObject data);
    }
}
