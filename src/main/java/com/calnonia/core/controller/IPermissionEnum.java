package com.calnonia.core.controller;

import android.Manifest;

/**
 * The runtime permissions the app asks for. Each has its own bit as request code, so that
 * PermissionManager can merge the missing ones into one request code and tell them apart again.
 */
public interface IPermissionEnum {

    enum PERMISSION {
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0x100),
        CAMERA(Manifest.permission.CAMERA, 0x200),
        RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, 0x400),
        READ_CONTACTS(Manifest.permission.READ_CONTACTS, 0x800),
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, 0x1000),
        READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE, 0x2000),
        CALENDAR(Manifest.permission.WRITE_CALENDAR, 0x4000);

        public final String menifestStr;
        public final int requestCode;

        PERMISSION(String menifestStr, int requestCode) {
            this.menifestStr = menifestStr;
            this.requestCode = requestCode;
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
