/*
 * Holds one Thread so TaskQueue can keep it and start it later; start does nothing if no thread
 * was set.
 */
package com.calnonia.ismpbc.util;

public class ThreadTask {
    Thread thread;
    public void setThread(Thread thread) {
        this.thread = thread;
    }
    public void start() {
        if (null == this.thread) return;
        this.thread.start();
    }
    public void onProgress(int progress){}
}
