/*
 * Holds one content view, sized to fill the layout minus a margin on the side away from its
 * gravity edge, and parks it offscreen by translation while closed. openDrawer shows the layout
 * and animates the translation back to zero; closeDrawer animates the content out and hides the
 * layout when the animation ends. Both calls do nothing until setContentLayout has supplied a
 * view, and the opened flag decides whether a layout change parks the content again.
 */
package com.calnonia.ismpbc.view.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Drawer that slides its content in from one edge (bottom by default). The content covers the
 * screen except for the empty size left at the far edge; tapping that part closes the drawer.
 */
public class GenericDrawerLayout extends FrameLayout {

    /**
     * Duration in milliseconds, shared by the open and close animations.
     */
    private static final long ANIM_MS = 250;

    private int gravity = Gravity.BOTTOM;
    private View contentView;
    private int emptySize;
    private boolean opaqueWhenTranslating;
    private boolean opennable = true;
    private boolean opened;

    public GenericDrawerLayout(Context context) {
        super(context);
        init();
    }

    public GenericDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout starts hidden. Because the content view is made clickable, taps on it are
        // consumed there, and only taps on the uncovered margin reach this listener.
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });
    }

    public void setDrawerGravity(int gravity) {
        this.gravity = gravity;
        applyContentLayout();
    }

    public void setContentLayout(View view) {
        // The old content is removed first, so only one content child exists at a time.
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        contentView.setClickable(true);
        addView(contentView);
        applyContentLayout();
    }

    public void setOpaqueWhenTranslating(boolean opaque) {
        this.opaqueWhenTranslating = opaque;
    }

    public void setOpennable(boolean opennable) {
        this.opennable = opennable;
    }

    // Space left uncovered at the far edge; returns it.
    public int setDrawerEmptySize(int size) {
        // Negative sizes are clamped to 0, and the clamped value is returned; for example, -10
        // gives 0.
        this.emptySize = Math.max(0, size);
        applyContentLayout();
        return emptySize;
    }

    private void applyContentLayout() {
        if (contentView == null) {
            return;
        }
        boolean vertical = gravity == Gravity.BOTTOM || gravity == Gravity.TOP;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity);
        // The margin sits on the edge opposite the gravity; for example, BOTTOM with emptySize 100
        // leaves the top 100 pixels uncovered.
        if (gravity == Gravity.BOTTOM) {
            params.topMargin = emptySize;
        } else if (gravity == Gravity.TOP) {
            params.bottomMargin = emptySize;
        } else if (gravity == Gravity.LEFT || gravity == Gravity.START) {
            params.rightMargin = emptySize;
        } else {
            // Any other gravity, such as RIGHT or END, is treated as the right edge, so the gap
            // goes on the left.
            params.leftMargin = emptySize;
        }
        contentView.setLayoutParams(params);
        // The content is parked offscreen again only while closed, so changing the layout of an
        // open drawer leaves it in view.
        if (!opened) {
            hideOffscreen(vertical);
        }
    }

    private void hideOffscreen(boolean vertical) {
        int distance = vertical ? getResources().getDisplayMetrics().heightPixels : getResources().getDisplayMetrics().widthPixels;
        // TOP, LEFT and START move the content out past the near edge with a negative offset. For
        // example, BOTTOM on a screen 1920 pixels high gives translationY 1920.
        int sign = gravity == Gravity.TOP || gravity == Gravity.LEFT || gravity == Gravity.START ? -1 : 1;
        if (vertical) {
            contentView.setTranslationY(sign * distance);
        } else {
            contentView.setTranslationX(sign * distance);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void openDrawer() {
        if (!opennable || contentView == null) {
            return;
        }
        // The flag is set before the animation starts, so closeDrawer works even while the drawer
        // is still sliding in.
        opened = true;
        setVisibility(VISIBLE);
        // When the opaque option is set, the backdrop is black at half alpha (0x80); otherwise it
        // is fully transparent.
        setBackgroundColor(opaqueWhenTranslating ? 0x80000000 : 0x00000000);
        contentView.animate().translationX(0).translationY(0).setDuration(ANIM_MS).start();
    }

    public void closeDrawer() {
        if (!opened || contentView == null) {
            return;
        }
        // The flag is cleared at once, so repeated close calls return early; the layout becomes
        // GONE only when the slide-out ends.
        opened = false;
        boolean vertical = gravity == Gravity.BOTTOM || gravity == Gravity.TOP;
        // This uses the layout's own size, whereas hideOffscreen uses the screen size.
        int distance = vertical ? getHeight() : getWidth();
        int sign = gravity == Gravity.TOP || gravity == Gravity.LEFT || gravity == Gravity.START ? -1 : 1;
        contentView.animate()
                .translationX(vertical ? 0 : sign * distance)
                .translationY(vertical ? sign * distance : 0)
                .setDuration(ANIM_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                    }
                }).start();
    }
}
