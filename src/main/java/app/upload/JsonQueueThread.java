package app.upload;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import im.message.ImMessageManager;

/**
 * The worker that stores pushed IM messages: commands are queued as they arrive and handed to
 * {@link ImMessageManager#onMessageBatch} in batches (all that are waiting, at most 50), off the
 * main thread.
 */
public class JsonQueueThread extends Thread {

    private static final int MAX_BATCH = 50;
    private final LinkedBlockingQueue<JSONObject> queue = new LinkedBlockingQueue<>();

    public JsonQueueThread() {
        super("im-json-queue");
        setDaemon(true);
    }

    public void enqueue(JSONObject command) {
        if (command != null) {
            queue.offer(command);
        }
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                List<JSONObject> batch = new ArrayList<>();
                batch.add(queue.take());
                queue.drainTo(batch, MAX_BATCH - 1);
                ImMessageManager.getInstance().onMessageBatch(batch);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
