/*
 * Describes something drawn over a canvas that can be shown or dismissed, reports its frame, and
 * notifies registered listeners about invalidation, dismissal and interception.
 */
package app.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

public interface Overlay2 {
    void draw(Canvas canvas);
    
    boolean dismiss();
    boolean show();
    boolean isShowing();
    
    RectF getFrame();
    
    void addListener(OverlayListener listener);
    void removeListener(OverlayListener listener);
    
    /**
     * Each callback receives a view that is both a View and a Sticker; onIntercept returns whether
     * the listener claims the event.
     */
    interface OverlayListener {
        <V extends View & Sticker> void onInvalidate(V view);
        <V extends View & Sticker> void onDismiss(V view);
        
        <V extends View & Sticker> boolean onIntercept(V view);
    }
}
