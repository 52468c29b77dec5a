package com.calnonia.plugin.im;

/**
 * The room server calls under another name: RequestHandler.JsonCallback and the other callback shapes are
 * those of {@link GroupController}, reached by inheritance (as with {@link RoomApi}).
 */
public class RequestHandler extends GroupController {
}
