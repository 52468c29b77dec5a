package com.calnonia.plugin.im;

/**
 * The room server calls under another name: ServiceRequester.JsonCallback and the other callback shapes are
 * those of {@link GroupController}, reached by inheritance (as with {@link RoomApi}).
 */
public class ServiceRequester extends GroupController {
}
