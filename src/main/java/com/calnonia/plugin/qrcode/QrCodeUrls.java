package com.calnonia.plugin.qrcode;

/** QR pages of a watch room: members, guests and followers. */
public class QrCodeUrls {

    public static final String groupUrl = QrcodeConfig.BASE_WATCH_ROOM_URL;
    public static final String guestUrl = QrcodeConfig.BASE_GUEST_URL;
    public static final String followerUrl = QrcodeConfig.BASE_FOLLOWER_URL;
}
