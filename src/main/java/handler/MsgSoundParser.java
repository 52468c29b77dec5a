/*
 * Runs each message sent to this handler, from any thread, through one callback on the main
 * looper, and ignores it when the callback is null.
 */
package handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** A main-thread Handler that passes each message to its callback. */
public class MsgSoundParser extends Handler {

    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    private final MessageCallback callback;

    public MsgSoundParser(MessageCallback callback) {
        // With the main looper the callback always runs on the UI thread, even when the handler is
        // built on a worker thread.
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
