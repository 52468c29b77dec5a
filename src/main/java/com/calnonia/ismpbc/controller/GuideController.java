package com.calnonia.ismpbc.controller;

import android.content.Context;
import android.view.View;

import app.account.BaseApplication;

import com.calnonia.util.SharedPrefUtils;

/**
 * One-time guide overlays, numbered. A guide is shown until the user taps it away; the dismissed
 * ones are kept in preferences per account.
 */
public class GuideController {

    private static final String PREF_TAG = "GuideController";
    private static final GuideController instance = new GuideController();

    public static GuideController getInstance() {
        return instance;
    }

    private static Context context() {
        return BaseApplication.getInstance();
    }

    private static String key(int guideId) {
        return "guide_" + BaseApplication.getInstance().getUserId() + "_" + guideId;
    }

    // True while the guide is still to be shown.
    public boolean isShown(int guideId) {
        return !SharedPrefUtils.getBooleanPref(context(), PREF_TAG, key(guideId), false);
    }

    public void dismiss(int guideId) {
        SharedPrefUtils.putBooleanPref(context(), PREF_TAG, key(guideId), true);
    }

    /**
     * Whether the guide is still pending; when a view is given, it is shown or hidden to match.
     */
    public boolean check(int guideId, View guideView) {
        boolean pending = isShown(guideId);
        if (guideView != null) {
            guideView.setVisibility(pending ? View.VISIBLE : View.GONE);
        }
        return pending;
    }

    // Tapping the guide view hides it for good.
    public void markShown(final View guideView, final int guideId) {
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(guideId);
                guideView.setVisibility(View.GONE);
            }
        });
    }
}
