package app.task2;

/**
 * 由拉姆达表达式函数式接口
 */
public interface AsyncTaskCallable {
    /**
     * 后台线程需要执行的任务
     *
     * @return Object结果
     */
    Object run();
}
