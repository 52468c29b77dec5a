/*
 * Contract for a gesture handler that takes motion events, can be reset or cancelled, and holds
 * one optional MsgSoundParser listener.
 */
package touch;

import android.view.MotionEvent;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * 手势监听器接口
 */
@ThreadSafe
public interface TouchHandler {
    void reset();

    @Nullable MsgSoundParser getListener();

    void setListener(@Nullable MsgSoundParser listener);

    void cancel();

    boolean onTouchEvent(MotionEvent event);
}
