/*
 * Runs named countdowns for the current user on one shared timer thread that ticks every 250 ms.
 * forUser must be called first, since the cache is null until it runs; on a user change it reloads
 * serialized countdowns from a per-user file and rebuilds the task list from them. schedule adds a
 * task and stores its serialized form in the cache. Each timer run ticks every task, giving
 * remaining (and, for ElapsedCountdownListener, elapsed) milliseconds to its listener, and removes
 * finished tasks from both list and cache. Changes to the task list happen under a lock on that
 * list.
 */
package com.calnonia.core.controller;

import android.content.Context;

import com.calnonia.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.account.BaseApplication;

public class TimerManager {
    /**
     * Created when the class loads, which also starts the shared timer thread.
     */
    private static TimerManager instance = new TimerManager();
    /**
     * Maps each task key to its serialized "key#startTime#duration#period" string.
     */
    private static HashMap<String, String> cache;
    private static long lastUserId;
    private static Timer timer;

    public interface CountdownListener {
        void onTick(String key, long remainingMillis);
    }

    public interface ElapsedCountdownListener extends CountdownListener {
        void onElapsedTick(String key, long elapsedMillis);
    }

    public static class CountdownTask {

        //当前计时数据，扩展时，可在此加字段，serialize、restore系列方法中要对应更改
        String key;
        /**
         * Set at construction, so a scheduled countdown starts when schedule creates it; restore
         * overwrites it with the stored start.
         */
        long startTime = System.currentTimeMillis();
        long duration;
        long period;
        CountdownListener listener;

        private CountdownTask() {
        }

        private void clearListener() {
            listener = null;
        }

        /**
         * Keys must not contain '#', since the fields are split on it and read by position.
         */
        private void restore(String storedData) {
            String[] parts = storedData.split("#");
            key = parts[0];
            startTime = Long.parseLong(parts[1]);
            duration = Long.parseLong(parts[2]);
            period = Long.parseLong(parts[3]);
        }

        private long getRemainingMillis() {
            long elapsed = System.currentTimeMillis() - startTime;
            long remaining = duration - elapsed;
            if (remaining <= 0) {
                return 0;
            }
            return remaining;
        }

        /**
         * Last remaining value computed by tick, clamped to 0.
         */
        long remaining;

        private boolean tick() {
            long tickTime = System.currentTimeMillis();
            long elapsed = tickTime - startTime;
            remaining = duration - elapsed;
            if (remaining <= 0) {
                remaining = 0;
            }

            // Period -1 reports on every tick; otherwise reports start once remaining drops to the
            // period or below. Example: duration 120000 and period 60000 stay silent for the first
            // minute.
            if (listener != null && (period == -1 || period >= remaining)) {
                if (listener instanceof ElapsedCountdownListener) {
                    listener.onTick(key, remaining);
                    ((ElapsedCountdownListener) listener).onElapsedTick(key, elapsed);
                } else {
                    listener.onTick(key, remaining);
                }
            }
            // The final 0 is delivered once, then the listener is dropped and true tells
            // purgeExpired to remove the task.
            if (remaining == 0) {
                clearListener();
                return true;
            }
            return false;
        }

        private String serialize() {
            StringBuilder sb = new StringBuilder();

            sb.append(key);
            sb.append("#");
            sb.append(startTime);
            sb.append("#");

            sb.append(duration);
            sb.append("#");
            sb.append(period);
            return sb.toString();
        }
    }

    private static final ArrayList<CountdownTask> entries = new ArrayList<>();

    /**
     * Ticks start at once and repeat every 250 ms on the Timer's own thread, so listeners are
     * called off the caller's thread.
     */
    private TimerManager() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                purgeExpired();
            }
        };
        timer.schedule(timerTask, 0, 250);
    }

    private synchronized static HashMap<String, String> getCache() {
        return cache;
    }

    public static TimerManager forUser(Context context) {
        long curUserId = BaseApplication.getInstance().getUserId();
        // User id 0 gets a fresh, empty cache each call, and the current task list is left as it
        // is.
        if (curUserId == 0) {
            cache = new HashMap<>();
        } else {
            if (lastUserId != curUserId) {
                synchronized (entries) {
                lastUserId = curUserId;
                // Restores the saved cache from the user's directory; if nothing is read, an empty
                // cache is used.
                HashMap<String, String> savedCache = (HashMap<String, String>) FileUtil.readObject(FileUtil.getDirectory(context, curUserId) + "timerManager_4");
                if (savedCache != null) {
                    cache = savedCache;
                } else {
                    cache = new HashMap<>();
                }

                // The previous user's tasks are dropped, then restored tasks are added to entries.
                // Already-expired ones report 0 and are removed on the next timer run.
                entries.clear();
                // Restored tasks keep their stored start time but have no listener until
                // setListener is called.
                for (Map.Entry<String, String> entry : cache.entrySet()) {
                    CountdownTask t = new CountdownTask();
                    t.restore(entry.getValue());
                    entries.add(t);
                }
                }
            } else if (cache == null) {
                cache = new HashMap<>();
            }
        }
        return instance;
    }

    private void purgeExpired() {
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                CountdownTask t = entries.get(i);
                if (t.tick()) {
                    // Stepping i back keeps the loop on the element that shifted into the removed
                    // slot.
                    entries.remove(i);
                    getCache().remove(t.key);
                    i--;
                }
            }
        }
    }

    /**
     * Attaches the listener to each task with this key; the needed pattern after forUser restored
     * a task.
     */
    public void setListener(String key, CountdownListener listener) {
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).key.equals(key)) {
                    entries.get(i).listener = listener;
                }
            }
        }
    }

    /**
     * Only stops callbacks; the task keeps counting, still reports its remaining time, and is
     * removed when it reaches 0.
     */
    public void cancel(String key) {
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).key.equals(key)) {
                    entries.get(i).clearListener();
                }
            }
        }
    }

    /**
     * An unknown key returns 0, the same as an expired one.
     */
    public long getRemainingTime(String key) {
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).key.equals(key)) {
                    return entries.get(i).getRemainingMillis();
                }
            }
        }
        return 0;

    }

    public void schedule(Context context, String key, long duration, boolean canOverwrite,
                         long period, CountdownListener listener) {
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).key.equals(key)) {
                    // With canOverwrite the old task is silenced and removed before the new one is
                    // added; without it the existing countdown is kept and this call does nothing.
                    if (canOverwrite) {
                        entries.get(i).clearListener();
                        getCache().remove(entries.get(i).key);
                        entries.remove(i);
                        break;
                    } else {
                        return;
                    }
                }
            }

            CountdownTask t = new CountdownTask();
            t.key = key;
            t.duration = duration;
            t.listener = listener;
            t.period = period;
            entries.add(t);
            // The first tick runs at once on the caller's thread, so the listener gets an initial
            // value; with duration 0 that value is already 0.
            t.tick();
            // Cached after the first tick; for a task that is already finished, the next timer run
            // removes it from the cache again.
            getCache().put(key, t.serialize());
        }
    }
}
