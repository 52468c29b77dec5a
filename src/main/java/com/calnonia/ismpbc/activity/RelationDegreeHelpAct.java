/*
 * Shows a help screen drawn under a transparent status bar with light status icons, and closes it
 * on a tap: either a click on the root view or a single tap inside the scroll area, read by a
 * GestureDetector. It closes with a fade animation.
 */
package com.calnonia.ismpbc.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

public class RelationDegreeHelpAct extends BaseActivity {

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(false).init();
    }

    @Override
    protected void bindViews(View view) {
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only onSingleTapUp acts. Since the touch listener returns the detector's result, presses
        // and drags return false and still reach the scroll view, while a plain tap returns true
        // and closes the screen.
        final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                finish();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        findViewById(R.id.scroll_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Uses the fade pair for the closing transition, and does so only while self is set.
     */
    @Override
    protected void overridePendingTransitionOut() {
        if (self != null) {
            self.overridePendingTransition(R.anim.act_fade_in, R.anim.act_fade_out);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_relation_degree_help;
    }

}
