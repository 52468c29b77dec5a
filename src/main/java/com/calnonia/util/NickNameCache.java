package com.calnonia.util;

/** The name the user gave an account (its remark), as kept by ChatHistoryManager; null if none. */
public class NickNameCache {

    private static NickNameCache instance;

    public static synchronized NickNameCache getInstance() {
        if (instance == null) {
            instance = new NickNameCache();
        }
        return instance;
    }

    public String getNickName(long accountId) {
        return ChatHistoryManager.getInstance().getRemark(accountId);
    }
}
