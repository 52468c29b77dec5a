/*
 * Wraps another ThreadFactory and adjusts each thread it creates: a name from a format pattern and
 * a running counter, an uncaught-exception handler, a priority and a daemon flag, each applied
 * only when set. Settings are gathered in ThreadFactoryBuilder or its alias subclass Builder,
 * copied into final fields by the private constructor, and the builder is cleared afterwards so it
 * can be reused for another factory. newThread asks the delegate for the thread and then
 * configures it.
 */
package app.task2;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class NamedThreadFactory implements ThreadFactory {

    public static class ThreadFactoryBuilder {

        private ThreadFactory delegate;
        private Boolean daemon;
        private String namePattern;
        private Thread.UncaughtExceptionHandler exceptionHandler;
        private Integer priority;

        public NamedThreadFactory  build(){
            // The constructor reads the builder's fields directly, so reset must come after it.
            NamedThreadFactory rt = new NamedThreadFactory(this);
            //build完重置值
            reset();
            return rt;
        }

        /**
         * 设置daemon线程
         */
        public ThreadFactoryBuilder setDaemon(boolean daemon) {
            this.daemon = daemon;
            return this;
        }

        /**
         * 设置线程名字，setNamePattern("demo-pool-%d")
         */
        public ThreadFactoryBuilder setNamePattern(String namePattern) {
            Objects.requireNonNull(namePattern, "Naming pattern must not be null!");
            this.namePattern = namePattern;
            return this;
        }

        public ThreadFactoryBuilder namingPattern(String namePattern) {
            return setNamePattern(namePattern);
        }

        public ThreadFactoryBuilder daemon(boolean daemon) {
            return setDaemon(daemon);
        }

        /**
         * Nulls every setting, so a following build gives a factory that uses the default thread
         * factory and leaves its threads unchanged.
         */
        public void reset(){
            delegate = null;
            exceptionHandler = null;
            namePattern = null;
            priority = null;
            daemon = null;
        }
    }

    /** The builder under its short name: new NamedThreadFactory.Builder(). */
    public static class Builder extends ThreadFactoryBuilder {
    }

    private final ThreadFactory delegate;
    private final String namePattern;
    private final Integer priority;
    private final Boolean daemon;
    private final Thread.UncaughtExceptionHandler exceptionHandler;
    private final AtomicLong counter;


    private void configure(Thread thread) {

        if (getNamePattern() != null) {
            // incrementAndGet on a counter starting at zero numbers the first thread 1, so pattern
            // "demo-pool-%d" gives demo-pool-1, demo-pool-2 and so on. The counter advances only
            // for named threads, and AtomicLong keeps the numbers distinct across concurrent
            // calls.
            Long count = this.counter.incrementAndGet();
            thread.setName(String.format(getNamePattern(), count));
        }


        if (getExceptionHandler() != null) {
            thread.setUncaughtExceptionHandler(getExceptionHandler());
        }


        if (getPriority() != null) {
            thread.setPriority(getPriority());
        }

        // A null daemon flag leaves whatever the delegate chose.
        if (getDaemon() != null) {
            thread.setDaemon(getDaemon());
        }
    }

    public final Boolean getDaemon() {
        return daemon;
    }

    public final String getNamePattern() {
        return namePattern;
    }

    public final Integer getPriority() {
        return priority;
    }

    public final Thread.UncaughtExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public final ThreadFactory getDelegate() {
        return delegate;
    }


    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = getDelegate().newThread(runnable);
        configure(thread);
        return thread;
    }

    private NamedThreadFactory(ThreadFactoryBuilder builder) {
        if (builder.delegate == null) {
            // Without a delegate, threads come from Executors.defaultThreadFactory, which makes
            // non-daemon threads of normal priority.
            delegate = Executors.defaultThreadFactory();
        } else {
            delegate = builder.delegate;
        }
        namePattern = builder.namePattern;
        priority = builder.priority;
        daemon = builder.daemon;
        exceptionHandler = builder.exceptionHandler;
        // Each factory gets its own counter, so two factories built with the same pattern both
        // start at 1.
        counter = new AtomicLong();

    }
}
