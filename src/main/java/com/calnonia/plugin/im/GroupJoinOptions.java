/*
 * Maps 1-based join and approval codes to display names and boolean flags, and maps booleans back
 * to codes. Each getter subtracts 1 from the code and indexes an array. An out-of-range code
 * throws inside the try and falls back to the first entry. Example: getJoinTypeName(2) reads index
 * 1, while getJoinTypeName(0) fails on index -1 and returns index 0.
 */
package com.calnonia.plugin.im;

public class GroupJoinOptions {

    public static final String[] JOIN_TYPE_NAMES = new String[]{
            "任何人可以加入", "需要身份验证", "不允许加群"};
    /**
     * One entry per join type code, so getJoinAllowed(3) returns false.
     */
    public static final boolean[] JOIN_TYPE_AUTH_FLAGS = new boolean[]{
            true, false, false};
    /**
     * Two entries, so codes 1 and 2 map to true and false. This matches the codes from the to*Code
     * methods: getJoinFlag(toAuthCode(false)) is getJoinFlag(2), which is false.
     */
    public static final boolean[] JOIN_TYPE_FLAGS = new boolean[]{true, false};
    public static final boolean[] JOIN_TYPE_ENABLED = new boolean[]{true,
            false};

    public static final String APPROVAL_NAMES[] = new String[]{"群主审核", "自动批准"};


    /**
     * Any code other than 1 to 3, including 0 and negatives, returns the first flag, true.
     */
    public static boolean getJoinAllowed(int code) {
        try {
            return JOIN_TYPE_AUTH_FLAGS[code - 1];
        } catch (Exception e) {
        }
        return JOIN_TYPE_AUTH_FLAGS[0];
    }

    public static String getJoinTypeName(int code) {
        try {
            return JOIN_TYPE_NAMES[code - 1];
        } catch (Exception e) {
        }
        return JOIN_TYPE_NAMES[0];
    }


    public static boolean getJoinFlag(int code) {
        try {
            return JOIN_TYPE_FLAGS[code - 1];
        } catch (Exception e) {
        }
        return JOIN_TYPE_FLAGS[0];
    }


    public static String getApprovalName(int code) {
        try {
            return APPROVAL_NAMES[code - 1];
        } catch (Exception e) {
        }
        return APPROVAL_NAMES[0];
    }


    /**
     * Reads JOIN_TYPE_ENABLED, which holds two entries, so codes above 2 fall back to true.
     */
    public static boolean getApprovalEnabled(int code) {
        try {
            return JOIN_TYPE_ENABLED[code - 1];
        } catch (Exception e) {
        }
        return JOIN_TYPE_ENABLED[0];
    }


    /**
     * true maps to 1 and false to 2. This lines up with the 1-based indexing of the getters above.
     */
    public static int toAuthCode(boolean flag) {
        if (flag) {
            return 1;
        } else {
            return 2;
        }
    }


    public static int toApprovalCode(boolean flag) {
        if (flag) {
            return 1;
        } else {
            return 2;
        }
    }



    public static int toStatusCode(boolean flag) {
        if (flag) {
            return 1;
        } else {
            return 2;
        }
    }

}
