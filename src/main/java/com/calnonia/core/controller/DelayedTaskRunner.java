/*
 * Runs keyed callbacks on a Handler tied to the looper of the thread that first loads this class,
 * keeping at most one task per key in a static list. A mode 0 task runs as soon as it is first
 * added; a mode 1 task runs once its key goes intervalMs without a fresh addTask, or once
 * durationMs has passed since it was first added. A poll every 100 ms checks mode 1 tasks and is
 * posted only while the list is non-empty. Each task is removed just before it runs.
 */
package com.calnonia.core.controller;

import android.os.Handler;

import java.util.ArrayList;

public class DelayedTaskRunner {

    private static DelayedTaskRunner INSTANCE = new DelayedTaskRunner();

    public static DelayedTaskRunner getInstance() {
        return INSTANCE;
    }

    private Handler handler = new Handler();
    private boolean running = false;
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            int i;
            for (i = 0; i < tasks.size(); i++) {
                tasks.get(i).checkTimeout();
            }
            // Reposts itself, so a mode 1 task fires up to about 100 ms after its limit.
            handler.postDelayed(pollRunnable, 100);
        }
    };

    private void updateRunning() {
        if (tasks.isEmpty()) {
            running = false;
            handler.removeCallbacks(pollRunnable);
        } else {
            // The flag keeps a second copy of the poll from being posted when tasks are added
            // while polling.
            if (!running) {
                handler.postDelayed(pollRunnable, 100);
            }
            running = true;
        }
    }

    private static class Task {
        Runnable task;
        int what;

        public Task(){
            what = MODE_DELAY_ONLY;
        }
        public static final int MODE_DELAY_ONLY = 0;
        public static final int MODE_DELAY_IF_NO_FRESHEN = 1;
        long lastTime;
        long startTime;
        String key;
        public long intervalMs;
        public long durationMs;
        public void checkTimeout() {
            if (task == null)
                return;
            switch (what) {
                case MODE_DELAY_IF_NO_FRESHEN:
                    // Negative differences, from a clock set back, also count as expired. With
                    // intervalMs 300 and durationMs 2000, re-added every 200 ms, it fires about
                    // 2000 ms after the first add; if re-adds stop, 300 to 400 ms after the last.
                    if (System.currentTimeMillis() - lastTime < 0 || System.currentTimeMillis() - lastTime > intervalMs || System.currentTimeMillis() - startTime < 0 || System.currentTimeMillis() - startTime > durationMs) {
                        // Removal comes first so the runnable can add a new task under the same
                        // key.
                        getInstance().removeTask(key);
                        task.run();
                    }
                    break;
                default:
                    break;
            }
        }
        public void trigger() {
            if (task == null)
                return;
            switch (what) {
                case MODE_DELAY_ONLY:
                    getInstance().removeTask(key);
                    task.run();
                    break;
                case MODE_DELAY_IF_NO_FRESHEN:
                    startTime = System.currentTimeMillis();
                    lastTime = System.currentTimeMillis();
                    break;
                default:
                    break;
            }
            getInstance().updateRunning();
        }
    }

    private void removeTask(String key) {
        int i;
        for (i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).key.equals(key)) {
                // i-- keeps the index on the element shifted into this slot, so every entry with
                // the key is removed.
                tasks.remove(i--);
            }
        }
        updateRunning();
    }

    private static ArrayList<Task> tasks = new ArrayList<Task>();

    /**
     * 同一key只保留一个任务，再次添加时更新该任务的参数并刷新其时间
     */
    public void addTask(Runnable runnable, String key, int mode, long intervalMs, long timeoutMs) {
        Task task = new Task();
        task.what = mode;
        task.task = runnable;
        task.key = key;
        task.intervalMs = intervalMs;
        task.durationMs = timeoutMs;
        int i;
        Task obj = null;
        for (i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).key.equals(key)) {
                obj = tasks.get(i);
                break;
            }
        }
        // A re-add refreshes lastTime only; startTime keeps the first add, so durationMs caps the
        // total wait.
        if (obj != null) {
            obj.task = runnable;
            obj.what = mode;
            obj.intervalMs = intervalMs;
            obj.durationMs = timeoutMs;
            obj.lastTime = System.currentTimeMillis();
        } else {
            tasks.add(task);
            task.trigger();
        }
    }

}
