/*
 * Runs AsyncTaskCallable lambdas on a background thread and delivers their Object results to an
 * ObjectArrayTask on the Android main thread. ObjectTaskBuilder collects the callables, and
 * execute() builds a new ObjectAsyncTask and starts it with them. doInBackground runs them in
 * order and stores the results array in the callback, then onPostExecute passes that array to
 * deliver.
 */
package app.task2;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * 用于处理一些不依赖UI更新的后台任务
 */
public class ObjectAsyncTask extends AsyncTask<AsyncTaskCallable, Integer, ObjectArrayTask> {
    private ObjectArrayTask callback;

    public static ObjectTaskBuilder builder(ObjectArrayTask callback) {
        return new ObjectTaskBuilder(callback);
    }

    @Override
    protected ObjectArrayTask doInBackground(AsyncTaskCallable... params) {
        //如果执行参数为null则直接返回回调
        if (params == null) {
            return callback;
        }
        // Results keep task order: result[i] holds what params[i] returned, null returns included.
        Object[] result = new Object[params.length];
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
    protected void onPostExecute(ObjectArrayTask callback) {
        if (callback == null) {
            return;
        }
        // Exceptions from deliver are printed and not rethrown.
        try {
            //在主线程中完成
            callback.deliver(callback.getValues());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ObjectAsyncTask(ObjectArrayTask callback) {
        this.callback = callback;
    }

    public static class ObjectTaskBuilder {
        private ObjectArrayTask callback;
        /**
         * The task list is held strongly by tasks; tasksRef refers to that same list.
         */
        private final ArrayList<AsyncTaskCallable> tasks = new ArrayList<>();
        private WeakReference<ArrayList<AsyncTaskCallable>> tasksRef;
        private WeakReference<Executor> executorRef;

        public ObjectTaskBuilder(ObjectArrayTask callback) {
            this.callback = callback;
            // The tasks field keeps the list strongly reachable, so tasksRef keeps returning that
            // list while the builder lives.
            tasksRef = new WeakReference<>(tasks);
        }

        private ArrayList<AsyncTaskCallable> getTasks() {
            ArrayList<AsyncTaskCallable> tasks = tasksRef.get();
            // Builds a new list when the weak reference comes back empty, and any tasks added
            // earlier are not in it.
            if (tasks == null) {
                tasks = new ArrayList<>();
                tasksRef = new WeakReference<>(tasks);
            }
            return tasks;
        }

        public ObjectTaskBuilder addTask(AsyncTaskCallable task) {
            getTasks().add(task);
            return this;
        }

        public ObjectTaskBuilder setCallable(AsyncTaskCallable task) {
            return addTask(task);
        }

        public void execute() {
            ObjectAsyncTask task = new ObjectAsyncTask(callback);
            if (executorRef != null) {
                task.executeOnExecutor(executorRef.get(), getTasks().toArray(new AsyncTaskCallable[]{}));
            } else {
                // With no executor set, AsyncTask.execute runs the task on the platform's default
                // AsyncTask executor.
                task.execute(getTasks().toArray(new AsyncTaskCallable[]{}));
            }
        }
    }
}
