package callback;

/**
 * Marks a callback that receives a result of type T; it declares nothing to implement.
 */
public interface ResultCallback<T> {
}
