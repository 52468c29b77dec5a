/*
 * Base for Object result receivers: setValues is called on a worker thread with all results, then
 * deliver receives them on the main thread.
 */
package app.task2;

public abstract class ObjectArrayTask {

    private Object[] values;

    protected final Object[] getValues() {
        return values;
    }

    protected final void setValues(Object... values) {
        this.values = values;
    }

    /**
     * 在成功运行到后台结束后，进行结果传递
     *
     * @param values 执行的结果
     */
    public abstract void deliver(Object... values);
}
