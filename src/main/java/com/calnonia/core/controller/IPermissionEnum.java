package com.calnonia.core.controller;

import android.Manifest;

/**
 * The runtime permissions the app asks for. Each has its own bit as request code, so that
 * PermissionManager can merge the missing ones into one request code and tell them apart again.
 */
public interface IPermissionEnum {

    enum PERMISSION {
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0x100, "存储权限用于保存和读取图片、视频和文件。"),
        CAMERA(Manifest.permission.CAMERA, 0x200, "相机权限用于拍照和录像。"),
        RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, 0x400, "麦克风权限用于录音和语音消息。"),
        READ_CONTACTS(Manifest.permission.READ_CONTACTS, 0x800, "通讯录权限用于查找和邀请通讯录好友。"),
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, 0x1000, "位置权限用于发送位置和查找附近的人。"),
        READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE, 0x2000, "电话权限用于识别设备。"),
        CALENDAR(Manifest.permission.WRITE_CALENDAR, 0x4000, "日历权限用于添加日程提醒。");

        public final String menifestStr;
        public final int requestCode;
        /** Shown in the dialog that leads to the settings after the user denied for good. */
        public final String tipsWhenUserDeny;

        PERMISSION(String menifestStr, int requestCode, String tipsWhenUserDeny) {
            this.menifestStr = menifestStr;
            this.requestCode = requestCode;
            this.tipsWhenUserDeny = tipsWhenUserDeny;
        }

        public String getMenifestStr() {
            return menifestStr;
        }

        public int getRequestCode() {
            return requestCode;
        }

        /** The permission of a manifest name, or null for a name not listed here. */
        public static PERMISSION fromMenifestStr(String menifestStr) {
            for (PERMISSION permission : values()) {
                if (permission.menifestStr.equals(menifestStr)) {
                    return permission;
                }
            }
            return null;
        }

        /**
         * The permissions of the manifest names, in their order; null when any name is not one
         * of the app's permissions.
         */
        public static PERMISSION[] findTargetPermissions(String[] menifestStrs) {
            if (menifestStrs == null) {
                return null;
            }
            PERMISSION[] result = new PERMISSION[menifestStrs.length];
            for (int i = 0; i < menifestStrs.length; i++) {
                result[i] = fromMenifestStr(menifestStrs[i]);
                if (result[i] == null) {
                    return null;
                }
            }
            return result;
        }
    }
}
