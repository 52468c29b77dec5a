/*
 * Repeats joinChatGroup with the homeId and createTime held by a HomeInfoCallback after a failed
 * load.
 */
package com.calnonia.ismpbc.activity;

class RetryJoinRunnable implements Runnable {
    final HomeInfoCallback callback;

    RetryJoinRunnable(HomeInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.act.joinChatGroup(callback.homeId, callback.createTime);
    }
}
