/*
 * Runs a list of int-returning Task lambdas on a background thread and hands their results to an
 * IntArrayTask on the Android main thread. IntTaskBuilder collects the tasks and an optional
 * executor, and each execute() call creates a fresh IntAsyncTask and starts it. doInBackground
 * runs the tasks in order and stores the results in the callback, then onPostExecute calls the
 * callback's deliver with them.
 */
package app.task2;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于处理一些不依赖UI更新的后台任务
 */
public class IntAsyncTask extends AsyncTask<Task, Integer, IntArrayTask> {
    private IntArrayTask callback;
    /**
     * Used by execute() when no executor was set or when the weakly held one has been collected.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(10);

    public static IntTaskBuilder builder(IntArrayTask callback) {
        return new IntTaskBuilder(callback);
    }

    public static IntTaskBuilder with(IntArrayTask callback) {
        return builder(callback);
    }

    @Override
    protected IntArrayTask doInBackground(Task... params) {
        //如果执行参数为null则直接返回回调
        if (params == null) {
            // Values are not set on this path, so deliver receives whatever setValues last stored,
            // which is null on a fresh callback.
            return callback;
        }
        // Result i belongs to task i: three tasks returning 4, 7 and 9 make deliver receive {4, 7,
        // 9}, and an empty task list yields an empty array.
        int[] result = new int[params.length];
        //创建结果数组
        for (int i = 0; i < params.length; i++) {
            //根据具体任务内容获取任务执行
            result[i] = params[i].run();
        }

        if (callback != null) {
            callback.setValues(result);
        }
        return callback;
    }

    @Override
    protected void onPostExecute(IntArrayTask callback) {
        if (callback == null) {
            return;
        }
        // Exceptions thrown by deliver are printed and not rethrown.
        try {
            //在主线程中完成
            callback.deliver(callback.getValues());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IntAsyncTask(IntArrayTask callback) {
        this.callback = callback;
    }

    public static class IntTaskBuilder {
        private IntArrayTask callback;
        /**
         * The executor is held only weakly.
         */
        private ArrayList<Task> tasks = new ArrayList<>();
        private WeakReference<Executor> executorRef;

        public IntTaskBuilder(IntArrayTask callback) {
            this.callback = callback;
        }

        private ArrayList<Task> getTasks() {
            return tasks;
        }

        public IntTaskBuilder addTask(Task task) {
            getTasks().add(task);
            return this;
        }

        public void execute() {
            IntAsyncTask task = new IntAsyncTask(callback);
            // The executor is held through a WeakReference, so it can be collected before this
            // point; the task then falls back to the static pool.
            Executor chosen = executorRef != null ? executorRef.get() : null;
            if (chosen != null) {
                // toArray copies the list, so tasks added after this call do not reach the running
                // task.
                task.executeOnExecutor(chosen, getTasks().toArray(new Task[]{}));
            } else {
                //未设置执行器时使用默认的固定线程池
                task.executeOnExecutor(executor, getTasks().toArray(new Task[]{}));
            }
        }

        public IntTaskBuilder setExecutor(Executor executor) {
            this.executorRef =new WeakReference<>(executor);;
            return this;
        }

        public IntTaskBuilder setTask(Task task) {
            return addTask(task);
        }

        public IntTaskBuilder add(Task task) {
            return addTask(task);
        }

        /**
         * Adds a task exactly as addTask does.
         */
        public IntTaskBuilder callback(Task task) {
            return addTask(task);
        }

        public IntTaskBuilder executeOn(Executor executor) {
            return setExecutor(executor);
        }

        public void start() {
            execute();
        }
    }
}
