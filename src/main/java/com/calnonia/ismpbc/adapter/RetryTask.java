/*
 * Runnable posted three seconds later by RetryableRequestCallback that repeats submitPostVideo for
 * the same post and held share action.
 */
package com.calnonia.ismpbc.adapter;

class RetryTask implements Runnable {
    private final RetryableRequestCallback callback;

    RetryTask(RetryableRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.adapter.submitPostVideo(this.callback.info, this.callback.runnable);
    }
}
