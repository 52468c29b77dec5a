package com.calnonia.ismpbc.activity;

/**
 * Chat screen of a talk group (and of the chat rooms and subscription groups built on it).
 */
public class TalkGroupIMConverDetailsActivity extends GroupIMConverDetailsActivity {

    // Shown while a shared file is prepared; the list fragments call it.
    public void showLoadingDialog() {
        showWaiting();
    }

    public void dismissLoadingDialog() {
        dismissTip();
    }
}
