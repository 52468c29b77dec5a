/*
 * Tracks soft-keyboard height by watching how much of a window's decor view is visible after each
 * layout, and animates a view's vertical translation. addKeyboardListener must run before any
 * layout reaches the listener, since it gives the listener its root view. Each listener then
 * compares the visible height against a remembered base height and reports only changes.
 */
package com.calnonia.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;

import app.account.BaseApplication;

public class ViewUtils {
    public static void addKeyboardListener(Activity context, KeyboardVisibilityListener listener) {
        final Window dialogWindow = context.getWindow();
        // The root view is set before registration so that onGlobalLayout never runs with a null
        // rootView.
        listener.setRootView(dialogWindow.getDecorView());
        dialogWindow.getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(listener);
    }

    public static abstract class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private View rootView;
        /**
         * Visible height with no keyboard. It is 0 until the first layout, which supplies the
         * first value.
         */
        private int baseHeight;
        private int lastReportedHeight = -1;

        public void setRootView(View rootView) {
            this.rootView = rootView;
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.bottom - r.top;
            rootView.getHeight();

            // The base is reset when it is unset or when the change equals exactly the status bar
            // height, so a status bar showing or hiding does not read as a keyboard.
            if (baseHeight == 0 || Math.abs(baseHeight - visibleHeight) == KeyboardUtil.getStatusBarHeight(BaseApplication.getInstance())) {
                baseHeight = visibleHeight;
            }
            // Return immediately if we have already reported this height.

            if (lastReportedHeight == visibleHeight) return;
            lastReportedHeight = visibleHeight;

            // Negative while the keyboard is up: a base of 1920 and a visible height of 1100
            // report -820, and the value returns to 0 once the keyboard closes.
            int keyboardHeight = visibleHeight - baseHeight;

            onKeyboardHeightChanged(visibleHeight, keyboardHeight);
        }

        public abstract void onKeyboardHeightChanged(int visibleHeight, int keyboardHeight);
    }

    private static class ResetTranslationAnimator extends BaseViewAnimator {
        @Override
        protected void prepare(View target) {
            // Animates translationY from its current value to 0, so the view returns to its
            // laid-out position.
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), 0)
            );
        }

        /**
         * Nothing is reset, so the view keeps its final translation after the animation ends.
         */
        @Override
        public void reset(View target) {
        }
    }

    public static void animateTranslationReset(View view) {
        // YoYo plays the animator over 150 ms.
        YoYo.with(new ResetTranslationAnimator()).duration(150).playOn(view);
    }

    private static class TranslationAnimator extends BaseViewAnimator {
        private float translationTarget;

        public TranslationAnimator(float translationTarget) {
            this.translationTarget = translationTarget;
        }

        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(),
                            translationTarget)
            );
        }

        @Override
        public void reset(View target) {
        }
    }

    public static void animateTranslationTo(View view, int translationTarget) {
        // The int target is widened to float and reached from the current translationY in 150 ms.
        YoYo.with(new TranslationAnimator(translationTarget)).duration(150).playOn(view);
    }

    public static void observeKeyboardHeight(Activity context, KeyboardVisibilityListener listener) {
        addKeyboardListener(context, listener);
    }
}
