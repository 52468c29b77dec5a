package com.calnonia.core.widget.view;

/**
 * A danmaku with a place and a size on the screen.
 */
public interface Danmaku extends BaseDanmaku {

    int getX();

    int getY();

    int getWidth();

    int getHeight();

    void setPosition(int x, int y);

    boolean collidesWith(Danmaku other);

    boolean isOutOfScreen();

    @Override
    default boolean collidesWith(BaseDanmaku other) {
        return other instanceof Danmaku && collidesWith((Danmaku) other);
    }

    @Override
    default boolean isOut() {
        return isOutOfScreen();
    }
}
