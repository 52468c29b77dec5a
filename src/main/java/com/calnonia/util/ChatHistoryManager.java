package com.calnonia.util;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The remark names the user gave to accounts, as chat history shows them in place of the
 * accounts' own names. Filled from the friend list; forgotten when a chat or friend is deleted.
 */
public class ChatHistoryManager {

    private static ChatHistoryManager instance;
    private final ConcurrentHashMap<Long, String> remarks = new ConcurrentHashMap<>();

    public static synchronized ChatHistoryManager getInstance() {
        if (instance == null) {
            instance = new ChatHistoryManager();
        }
        return instance;
    }

    /** The remark of accountId, or null when there is none. */
    public String getRemark(long accountId) {
        return remarks.get(accountId);
    }

    /** The name chat history shows for accountId: its remark, or null. */
    public String getName(long accountId) {
        return getRemark(accountId);
    }

    /** An empty remark removes the entry. */
    public void updateRemark(long accountId, String remark) {
        if (TextUtils.isEmpty(remark)) {
            remarks.remove(accountId);
        } else {
            remarks.put(accountId, remark);
        }
    }

    public void updateRemarks(long[] accountIds, String[] newRemarks) {
        if (accountIds == null || newRemarks == null) {
            return;
        }
        for (int i = 0; i < accountIds.length && i < newRemarks.length; i++) {
            if (accountIds[i] != 0) {
                updateRemark(accountIds[i], newRemarks[i]);
            }
        }
    }

    /** Forgets what is kept for accountId; done runs afterwards when given. */
    public void clearHistory(long accountId, Runnable done) {
        remarks.remove(accountId);
        if (done != null) {
            done.run();
        }
    }

    public void deleteChat(long accountId, Runnable done) {
        clearHistory(accountId, done);
    }
}
