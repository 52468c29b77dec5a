/*
 * Holds the full addresses of the web pages the app's QR codes link to, each built from the server
 * host plus a fixed page path. QrCodeUrls reuses three of them.
 */
package com.calnonia.plugin.qrcode;

import app.config.ServerUrls;

/** The H5 pages that the app's QR codes point at, on the app's own web host. */
public class QrcodeConfig {

    /**
     * Being static final, every address is fixed when this class is initialised from whatever
     * ServerUrls.hostUrl holds at that moment.
     */
    public static final String BASE_PERSON_URL = ServerUrls.hostUrl + "/fanrenlian/invite-friends/friends.html";
    public static final String BASE_GROUP_URL = ServerUrls.hostUrl + "/fanrenlian/invite-group/group.html";
    public static final String BASE_WATCH_ROOM_URL = ServerUrls.hostUrl + "/fanrenlian/invite-group/watchroom.html";
    public static final String BASE_LIVE_URL = ServerUrls.hostUrl + "/fanrenlian/invite-group/live.html";
    public static final String BASE_GUEST_URL = ServerUrls.hostUrl + "/fanrenlian/invite-group/guest.html";
    public static final String BASE_FOLLOWER_URL = ServerUrls.hostUrl + "/fanrenlian/invite-group/follower.html";
    public static final String BASE_INVITE_URL = ServerUrls.hostUrl + "/fanrenlian/invite-group/invite.html";
}
