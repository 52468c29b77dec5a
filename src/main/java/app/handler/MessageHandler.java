package app.handler;

/** The owner-weak main-thread handler of WeakHandler, under the name some screens use. */
public class MessageHandler<T> extends WeakHandler<T> {

    public MessageHandler(T owner, Callback callback) {
        super(owner, callback);
    }
}
