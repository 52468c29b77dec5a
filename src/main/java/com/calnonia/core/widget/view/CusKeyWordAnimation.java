/*
 * Draws a list of drawables that drift across the view, one step per draw pass, until each leaves
 * the bounds; when none remain it stops and notifies a DestroyCallback. onDraw draws only while
 * running is set, and drawItems both moves and paints each item, so items move only as fast as the
 * view is redrawn.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CusKeyWordAnimation extends View {

    private List<FlowerItem> items = new ArrayList<>();

    private Context context;

    private boolean running;

    private DestroyCallback destroyCallback;

    public CusKeyWordAnimation(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Each pass adds getScale() to x and getAlpha() to y before drawing, so those values act as
     * per-frame steps; an item at (10, 0) with 2 and 5 is drawn at (12, 5). After a removal x is
     * decremented so the element that shifts into the freed slot is not skipped.
     */
    private void drawItems(Canvas cans, List<FlowerItem> items) {
        for(int x = 0; x < items.size(); ++x) {
            FlowerItem item = items.get(x);
            if (this.isOutOfBounds(item)) {
                items.remove(x);
                --x;
            } else {
                float itX = item.getX() + item.getScale();
                item.setX(itX);
                float itY = item.getY() + item.getAlpha();
                item.setY(itY);
                Drawable drawable = item.getIcon();
                // save/restore keeps the translate to this one item, and the drawable is drawn
                // relative to the item's position.
                cans.save();
                cans.translate(itX, itY);
                drawable.draw(cans);
                cans.restore();
            }
        }

        // An empty list ends the run through stop(), whether every item has left or there were
        // none to begin with.
        if (items.size() == 0) {
            this.stop();
        }

    }

    private boolean isOutOfBounds(FlowerItem item) {
        // Only the bottom edge, the right edge and a 25dp margin past the left edge count; items
        // above the top are kept.
        return item.getY() > this.getHeight() || item.getX() > this.getWidth() || item.getX() < -ScreenUtil.dp2px(this.context, 25.0F);
    }

    /**
     * items and running are reset before the callback fires, so the callback sees a stopped view.
     */
    public void stop() {
        this.items.clear();
        this.running = false;
        if (this.destroyCallback != null) {
            this.destroyCallback.destroy();
        }

    }

    @Override
    protected void onDraw(Canvas cans) {
        if (this.running) {
            this.drawItems(cans, this.items);
        }
    }

    public void setResId(int val) {
    }

    public void setDestroyCallback(CusKeyWordAnimation.DestroyCallback destroyCallback) {
        this.destroyCallback = destroyCallback;
    }

    public interface DestroyCallback {
        void destroy();
    }
}
