package handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler bound weakly to its owner (usually an activity): messages reach the
 * callback only while the owner is still alive, so a pending message does not keep a finished
 * screen in memory.
 */
public class ContextHandler<T> extends Handler {
    private final WeakReference<T> owner;
    private final MessageCallback callback;

    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    public ContextHandler(T owner, MessageCallback callback) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<T>(owner);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (owner.get() != null && callback != null) {
            callback.handleMessage(msg);
        }
    }
}
