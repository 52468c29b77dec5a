package com.calnonia.plugin.qrcode;

/** The invitation page of a talk group. */
public class QrCodeConstants {

    public static final String inviteBaseUrl = QrcodeConfig.BASE_INVITE_URL;
}
