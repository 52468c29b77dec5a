package app.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so pending messages do not keep a closed
 * screen alive. Messages reach the callback only while the owner exists and, for an Activity,
 * is not finishing.
 */
public class WeakHandler<T> extends Handler {

    public interface Callback {
        void handleMessage(Message msg);
    }

    /** The same callback, under the name some screens use. */
    public interface MessageCallback extends Callback {
    }

    private final WeakReference<T> owner;
    private final Callback callback;

    public WeakHandler(T owner, Callback callback) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        T target = owner.get();
        if (target == null || callback == null) {
            return;
        }
        if (target instanceof Activity && ((Activity) target).isFinishing()) {
            return;
        }
        callback.handleMessage(msg);
    }
}
