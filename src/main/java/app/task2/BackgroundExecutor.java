/*
 * Provides one shared ThreadPoolExecutor, created eagerly when the class loads and reached through
 * getInstance().getExecutor().
 */
package app.task2;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {
    private static BackgroundExecutor instance = new BackgroundExecutor();
    private ThreadPoolExecutor executor;

    public static BackgroundExecutor getInstance() {
        return instance;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    private BackgroundExecutor() {
        // Five core threads, up to 50, with idle extra threads dropped after 10 seconds; with this
        // unbounded deque, work is queued rather than adding threads beyond five.
        executor = new ThreadPoolExecutor(5, 50, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
    }
}
