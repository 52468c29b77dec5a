/*
 * Keeps one in-memory list of ActiveAboutHome items for the logged-in account, backed by a
 * per-account disk cache and refreshed from AldeRioApi. getInstance must run first: it creates or
 * replaces the list and cache manager when the account id changes, and a cache load that finishes
 * later arrives through mergeList. fetchRemote adds new items by id, sorts them newest first,
 * saves a snapshot off-thread and posts event 139. After each network result it re-arms a Handler
 * message that calls fetchRemote again, so one refresh starts a polling loop that cancelRefresh or
 * error -2004 stops. mergeList, trimOlder, saveCacheAsync and fetchRemote synchronize on the
 * cachedList object.
 */
package com.calnonia.ismpbc.controller;

import android.os.Handler;
import android.os.Message;

import app.account.BaseApplication;

import com.calnonia.core.model.EventMessage;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.ActiveAboutHome;
import com.calnonia.ismpbc.util.FileWithBackupStrategyManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import task.TaskScheduler;
import com.calnonia.util.ToastUtil;

public class ActiveAboutHomeController {

    /**
     * Created per account in getInstance and null until a non-zero account id is first seen, so
     * loadLocal and saveCacheAsync depend on that having happened.
     */
    private static FileWithBackupStrategyManager<ActiveAboutHome> cacheManager;
    /**
     * Account whose cache is loaded; 0 means none, so the next non-zero id triggers a fresh load.
     */
    private static long cachedAccountId = 0;
    private static ArrayList<ActiveAboutHome> cachedList;
    private static ActiveAboutHomeController instance = new ActiveAboutHomeController();

    /**
     * Message 1 is the polling tick: fetchRemote reschedules it after a result, 30 s after a
     * failure and 300 s after a success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    fetchRemote(null);
                    break;
            }
        }
    };

    private ActiveAboutHomeController() {

    }

    /**
     * Deduplicates by id with a linear scan, so a fetch that returns items already cached leaves
     * the list unchanged; the caller already holds the list lock.
     */
    private void addIfAbsent(ActiveAboutHome node) {
        synchronized (cachedList) {
            for (int i = 0; i < getCachedList().size(); i++) {
                if (getCachedList().get(i).getId() == node.getId()) return;
            }
            getCachedList().add(node);
        }
    }

    /**
     * Drops items from the head of otherList until one has an id smaller than the last cached
     * item's id. With cached ids 9,7,5 and otherList 6,4,2, 6 is not below 5 and is removed; 4 is
     * below 5, so the loop stops and 4,2 remain to append. An empty cache or an empty otherList
     * ends the loop at once.
     */
    private static void trimOlder(ArrayList<ActiveAboutHome> otherList) {
        synchronized (cachedList) {
            if (otherList == null) return;
            while (!otherList.isEmpty() && !getCachedList().isEmpty()) {
                if (otherList.get(0).getId() < getCachedList().get(getCachedList().size() - 1).getId()) {
                    break;
                } else {
                    otherList.remove(0);
                }
            }
        }
    }

    /**
     * Orders by createTime, newest first; equal times compare as 0, and Collections.sort keeps
     * such items in their existing order.
     */
    private Comparator<ActiveAboutHome> dateComparator = new Comparator<ActiveAboutHome>() {
        @Override
        public int compare(ActiveAboutHome lhs, ActiveAboutHome rhs) {
            if (lhs.getCreateTime() > rhs.getCreateTime())
                return -1;
            else if (lhs.getCreateTime() < rhs.getCreateTime())
                return 1;
            return 0;
        }
    };


    public static void postUpdate() {
        postEvent(null);
    }

    /**
     * Posts event 139 with an optional tag; postUpdate sends it with no tag.
     */
    public static void postEvent(String k) {
        EventMessage em = new EventMessage(139);
        em.setTag(k);
        EventBus.getDefault().post(em);
    }

    private static ArrayList<ActiveAboutHome> getCachedList() {
        synchronized (cachedList) {
            return cachedList;
        }
    }

    /**
     * Must run before any other method, because synchronized on a null cachedList throws. Account
     * id 0 resets the list and the cached account id. A new non-zero id creates a manager for that account and loads
     * its cache; a list delivered later through the callback goes to mergeList.
     */
    public static synchronized ActiveAboutHomeController getInstance() {
        long currentAccountId = BaseApplication.getInstance().getUserId();
        if(currentAccountId == 0){
            cachedList = new ArrayList<>();
            cachedAccountId = 0;
        }else if (cachedAccountId != currentAccountId) {
            cacheManager = new FileWithBackupStrategyManager<>("ActiveAboutHomeController", 3, currentAccountId);
            cachedAccountId = currentAccountId;
            ArrayList<ActiveAboutHome> data = cacheManager.loadCache(new FileWithBackupStrategyManager.CacheLoadCallback<ActiveAboutHome>() {
                @Override
                public void onLoaded(ArrayList<ActiveAboutHome> list) {
                    mergeList(list);
                }
            });
            if (data != null) {
                cachedList = data;
                ToastUtil.log("ActiveAboutHomeController", "Cache Size = " + new File(cacheManager.getBaseName()).length());
            }else{
                cachedList = new ArrayList<>();
            }
        } else {
            if (cachedList == null) {
                cachedList = new ArrayList<>();
            }
        }
        return instance;
    }


    /**
     * Appends only the part of otherList that is older than the cached tail (see trimOlder) and
     * notifies listeners; a null list is ignored. Unlike fetchRemote, it does not sort or save.
     */
    private static void mergeList(ArrayList<ActiveAboutHome> otherList) {
        synchronized (cachedList) {
            if (otherList != null) {
                trimOlder(otherList);
                getCachedList().addAll(otherList);
                postUpdate();
            }
        }
    }

    /**
     * Copies the list under the lock and writes the copy on a TaskScheduler task, so the disk
     * write holds no lock and later edits don't change what is saved.
     */
    private static void saveCacheAsync() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ArrayList<ActiveAboutHome> cacheData;
                synchronized (cachedList) {
                    cacheData = new ArrayList<>(getCachedList());
                }
                cacheManager.saveToDisk(cacheData);
            }
        };
        TaskScheduler.getInstance().submit(119, task);
    }

    private void fetchRemote(final LoadCallback callback) {
        // After sorting, the head of the list is the newest item, so its id is the lower bound for
        // the request; an empty list asks from 0.
        long minId = getCachedList().isEmpty() ? 0 : getCachedList().get(0).getId();
        long maxId = Integer.MAX_VALUE;
        AldeRioApi.fetchActiveAboutHome(minId, maxId, 0L, 3, 0, new RoomApi.JsonCallback() {
            @Override
            public void onError(Object tag, String code, String msg) {
                // Error code -2004 stops polling by removing the pending tick. Other errors leave
                // the schedule as it is, and no error path calls the callback.
                if (JsonUtil.parseValue(msg, "code", Integer.class) == -2004)
                    ActiveAboutHomeController.this.cancelRefresh();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 30000);
                if(callback != null) callback.onResult(false);
            }

            @Override
            public void onSuccess(Object tag, JSONObject j) {
                try {
                    synchronized (cachedList) {
                        JSONArray arr = j.optJSONArray("arr");
                        // A missing or empty arr changes nothing and skips the save and the event,
                        // but the 300 s reschedule below still runs.
                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject object = arr.getJSONObject(i);
                                ActiveAboutHome node = new ActiveAboutHome(object);
                                ActiveAboutHomeController.this.addIfAbsent(node);
                            }
                            // The list is sorted once after all additions, so the head is again
                            // the newest item, whose id the next fetch uses as minId.
                            Collections.sort(getCachedList(), ActiveAboutHomeController.this.dateComparator);
                            saveCacheAsync();
                            postEvent(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This step runs even when parsing throws, because the exception is caught above,
                // so polling continues after a bad response.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 300000);
                if(callback != null) callback.onResult(true);
            }
        });
    }

    public ArrayList<ActiveAboutHome> getList() {
        return getCachedList();
    }

    /**
     * Counts items whose isRead is false while holding the list lock.
     */
    public int getUnreadCount() {
        synchronized (cachedList) {
            ArrayList<ActiveAboutHome> nodes = getList();
            int result = 0;
            for (int i = 0; i < nodes.size(); i++) {
                if (!nodes.get(i).isRead())
                    result++;
            }
            return result;
        }
    }

    /**
     * Reads the backup through cacheManager, trims it the same way as mergeList and appends it. It
     * reports true only when the backup had items, and it posts no event and saves nothing.
     */
    public void loadLocal(final RefreshCallback callback) {
        cacheManager.loadBackup(new FileWithBackupStrategyManager.BackupLoadCallback<ActiveAboutHome>() {
            @Override
            public void onLoaded(ArrayList<ActiveAboutHome> backData) {
                if (backData != null && !backData.isEmpty()) {
                    trimOlder(backData);
                    getCachedList().addAll(backData);
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Only removes a pending tick; a fetch already in flight schedules a new tick when it returns.
     */
    public void cancelRefresh() {
        handler.removeMessages(1);
    }

    public void refresh(LoadCallback callback) {
        fetchRemote(callback);
    }

    public interface LoadCallback {
        void onResult(boolean isNewDataLoaded);
    }

    public interface RefreshCallback {
        void onResult(boolean isNewDataReady);
    }

}
