package com.calnonia.ismpbc.activity;

/**
 * Chat screen of a talk group (and of the chat rooms and subscription groups built on it).
 */
public class TalkGroupIMConverDetailsActivity extends GroupIMConverDetailsActivity {

    @Override
    protected int getGroupPrivacy() {
        return getHomePrivacy();
    }

    /** The privacy of the home whose chat this is: a talk page is a home's chat (6). */
    protected int getHomePrivacy() {
        return 6;
    }

    // Shown while a shared file is prepared; the list fragments call it.
    public void showLoadingDialog() {
        showWaiting();
    }

    public void dismissLoadingDialog() {
        dismissTip();
    }
}
