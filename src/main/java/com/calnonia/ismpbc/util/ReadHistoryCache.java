/*
 * Keeps, per account, the last read message id for each group, both in memory and in a cache file.
 * getInstance loads the map from the account's cache file whenever the signed-in user changes, and
 * it must run before the read and write methods, which lock on that map. setLastRead only moves
 * values forward and schedules persist, which writes the map through the task scheduler.
 */
package com.calnonia.ismpbc.util;

import app.account.BaseApplication;
import com.calnonia.util.FileUtil;
import com.calnonia.util.Logger;
import task.TaskScheduler;

import java.io.File;
import java.util.HashMap;

public class ReadHistoryCache {
    private static ReadHistoryCache instance = new ReadHistoryCache();
    /**
     * Static and shared by the one instance; null until getInstance first runs, so call
     * getLastRead and setLastRead through getInstance().
     */
    private static HashMap<Integer, Long> positions;
    private static long cachedAccountId = 0;

    public static synchronized ReadHistoryCache getInstance() {
        long userId = BaseApplication.getInstance().getUserId();
        // With no signed-in user (id 0), the map stays in memory only and is never loaded or
        // saved.
        if (userId == 0) {
            if (positions == null) {
                positions = new HashMap<Integer, Long>();
            }
        } else {
            if (cachedAccountId != userId) {
                cachedAccountId = userId;
                String cachedPath = FileUtil.getCacheDirPath(BaseApplication.getInstance(), userId) + "RmsgViewHistoryController3";
                // A missing or unreadable file gives null, and an empty map is started instead.
                HashMap<Integer, Long> lastRead = (HashMap<Integer, Long>) FileUtil.readObject(cachedPath);
                if (lastRead != null) {
                    positions = lastRead;
                    Logger.log("RmsgViewHistoryController", "Cache Size = " + new File(cachedPath).length());
                } else {
                    positions = new HashMap<Integer, Long>();
                }
            } else {
                if (positions == null) {
                    positions = new HashMap<Integer, Long>();
                }
            }
        }
        return instance;
    }

    private Runnable saveTask = new Runnable() {
        @Override
        public void run() {
           persist();
        }
    };

    public static void persist() {
        // the account id is taken before getInstance() may switch to another account
        final long accountId = cachedAccountId;
        // Nothing is written before an account has been loaded.
        if (accountId == 0) {
            return;
        }
        getInstance();
        if (positions == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (positions) {
                    FileUtil.writeObject(BaseApplication.getInstance(), "RmsgViewHistoryController3", accountId, positions);
                }
            }
        };
        TaskScheduler.getInstance().submit(127, task);
    }

    public long getLastRead(int groupId) {
        synchronized (positions) {
            Long l = positions.get(groupId);
            if (l == null) {
                // A group with no record reads as 0.
                return 0;
            } else {
                return l.longValue();
            }
        }
    }

    public void setLastRead(int groupId, long msgId) {
        synchronized (positions) {
            Long value = positions.get(groupId);
            if (value != null) {
                // For example, with 50 stored, 40 is ignored and 60 replaces it; an equal id is
                // stored again and reschedules the save.
                if (msgId < value) {
                    return;
                }
            }
            positions.put(groupId, msgId);
            // saving is delayed so that quick successive updates are written once
            BaseApplication.getInstance().getHandler().removeCallbacks(saveTask);
            BaseApplication.getInstance().getHandler().postDelayed(saveTask, 500);
        }
    }
}
