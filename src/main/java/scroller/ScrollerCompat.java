/*
 * Version-neutral scrolling interface whose methods mirror Android's Scroller: computeScrollOffset
 * advances the position that getCurrX and getCurrY read. create is the only shown way to get one.
 */
package scroller;

import android.content.Context;
import android.os.Build;

/**
 *   根据android 版本创建滑动处理适配器
 *
 */
public abstract class ScrollerCompat {
    /**
     * Chooses by SDK_INT: below 9 gives LegacyScroller, 9 to 13 gives OverScrollerImpl, and 14 and
     * up gives IcsOverScroller. For example, API 10 gets OverScrollerImpl.
     */
    public static ScrollerCompat create(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            return new LegacyScroller(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return new OverScrollerImpl(context);
        return new IcsOverScroller(context);
    }

    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX,
                               int velocityY, int minX, int maxX, int minY, int maxY, int overX,
                               int overY);

    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();

    public abstract boolean isFinished();
}
