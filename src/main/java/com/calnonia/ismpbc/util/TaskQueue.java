/*
 * A single shared FIFO of ThreadTask in which only the head task runs. enqueue gives each task a
 * sequential id through onProgress but does not start it. tryStart launches the head only when
 * nothing is marked running. completeCurrent drops the head and starts the next, returning true
 * once the list is empty.
 */
package com.calnonia.ismpbc.util;

import java.util.ArrayList;

public class TaskQueue {
    private static TaskQueue instance = new TaskQueue();
    private ArrayList<ThreadTask> pendingTasks=new ArrayList();
    private boolean               running;
    /**
     * Starts at -1 so the first id handed out is 0.
     */
    private int idCounter=-1;
    private int nextId() {
        ++this.idCounter;
        return this.idCounter;
    }

    private TaskQueue() {
    }

    public static TaskQueue getInstance() {
        return instance;
    }

    public synchronized void enqueue(ThreadTask task) {
        task.onProgress(this.nextId());
        pendingTasks.add(task);
    }

    /**
     * Returns true when the list is or becomes empty and running is cleared; returns false when a
     * next task was started.
     */
    public boolean completeCurrent() {
        if (pendingTasks.isEmpty()) {
            running = false;
            return true;
        } else {
            pendingTasks.remove(0);
            if (pendingTasks.isEmpty()) {
                running = false;
                return true;
            }
            startCurrent();
            return false;
        }
    }

    public void clearTasks() {
        pendingTasks.clear();
        running = false;
    }

    /**
     * Unlike startCurrent, this does nothing while a task is marked running, so repeated calls
     * cannot start the head twice.
     */
    public void tryStart() {
        if (pendingTasks != null && !pendingTasks.isEmpty() && !running) {
            running = true;
            pendingTasks.get(0).start();
        }
    }

    public void startCurrent() {
        if (pendingTasks != null && !pendingTasks.isEmpty()) {
            running = true;
            pendingTasks.get(0).start();
        }
    }

}
