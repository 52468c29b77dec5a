package task;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Background work of the app, tagged with a task id. execute and submit run a task on the pool
 * at once; schedule runs it after a short quiet time, and a task scheduled again under the same
 * id before that replaces the waiting one (repeated saves collapse into one).
 */
public class TaskScheduler {

    /** Quiet time before a scheduled task runs. */
    public static final long SCHEDULE_DELAY_MS = 500;

    private static TaskScheduler instance;

    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Handler timer = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> waiting = new SparseArray<>();

    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public static TaskScheduler getScheduler() {
        return getInstance();
    }

    public void execute(int taskId, Runnable task) {
        if (task != null) {
            pool.execute(task);
        }
    }

    public Future<?> submit(int taskId, Runnable task) {
        return pool.submit(task);
    }

    public void schedule(final int taskId, final Runnable task) {
        if (task == null) {
            return;
        }
        Runnable trigger = new Runnable() {
            @Override
            public void run() {
                synchronized (waiting) {
                    if (waiting.get(taskId) != this) {
                        return;
                    }
                    waiting.remove(taskId);
                }
                pool.execute(task);
            }
        };
        synchronized (waiting) {
            Runnable previous = waiting.get(taskId);
            if (previous != null) {
                timer.removeCallbacks(previous);
            }
            waiting.put(taskId, trigger);
        }
        timer.postDelayed(trigger, SCHEDULE_DELAY_MS);
    }
}
