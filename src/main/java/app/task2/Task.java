package app.task2;

/**
 * 由拉姆达表达式函数式接口
 */
public interface Task {
    /**
     * 后台线程需要执行的任务
     *
     * @return int结果
     */
    int run();
}
