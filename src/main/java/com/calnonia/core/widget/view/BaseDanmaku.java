package com.calnonia.core.widget.view;

import android.graphics.Canvas;

/**
 * A comment flying over a video: it draws itself frame by frame, knows when it has left the
 * screen, whether it would overlap another one, and can be started again.
 */
public interface BaseDanmaku {

    boolean collidesWith(BaseDanmaku other);

    void draw(Canvas canvas);

    boolean isOut();

    /** Back to the start, to be shown again. */
    void reset();
}
