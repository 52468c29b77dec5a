/*
 * A long-duration, centered Toast whose custom layout shows a title and an optional chapter name,
 * fading in when shown and fading out after a delay. showMessage sets the texts and starts the
 * fade-in only when one is not already running. It then reschedules hideRunnable on the shared
 * application handler, so repeated calls within two seconds extend the visible time. The animating
 * flag is the state shared by these two paths.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.account.BaseApplication;
import app.res.AnimResources;
import app.res.IdRes;
import app.res.LayoutIds;

import android.view.animation.AnimationUtils;

public class FadeToast extends Toast {
    private TextView chapterNameView;
    private TextView titleView;
    private Handler handler = BaseApplication.getInstance().getHandler();
    private Animation inAnimation, outAnimation;
    private Context context;
    private RelativeLayout rootLayout;
    /**
     * True from the start of a fade-in until hideRunnable runs, so back-to-back showMessage calls
     * do not restart the fade-in.
     */
    private boolean animating = false;

    public FadeToast(Context context) {
        super(context);
        this.context = context;
        inAnimation = AnimationUtils.loadAnimation(context, AnimResources.anim_guide_alpha_in);
        outAnimation = AnimationUtils.loadAnimation(this.context, AnimResources.anim_guide_alpha_out);
        initView();
    }

    protected void initView() {
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(LayoutIds.book_reading_toast, null);
        rootLayout = view.findViewById(IdRes.rl_root);
        chapterNameView = view.findViewById(IdRes.chapterName);
        titleView = view.findViewById(IdRes.title);
        setGravity(Gravity.CENTER, 0, 0);
        setDuration(Toast.LENGTH_LONG);
        setView(view);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Resetting the flag lets the next showMessage play the fade-in again.
            animating = false;
            rootLayout.setVisibility(View.INVISIBLE);
            rootLayout.startAnimation(outAnimation);
        }
    };

    public void showMessage(String title, String chapterName) {
        // initView sets chapterNameView in the constructor, so this check only fails when the
        // layout lacks that id.
        if (chapterNameView != null) {
            show();
            titleView.setText(title);
            chapterNameView.setText(chapterName);
            // GONE rather than INVISIBLE, so an empty chapter name takes no space in the layout.
            if (TextUtils.isEmpty(chapterName)) {
                chapterNameView.setVisibility(View.GONE);
            } else {
                chapterNameView.setVisibility(View.VISIBLE);
            }
            rootLayout.setVisibility(View.VISIBLE);
            if (!animating) {
                animating = true;
                rootLayout.startAnimation(inAnimation);
            }
            // Removing before posting keeps at most one hide pending: a second call 1.5 s after
            // the first pushes the fade-out to 2 s after the second call.
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 2000);
        }
    }
}
