/*
 * Declares a keyed lookup that may return a null closeable reference.
 */
package app.jalrivel;

import com.facebook.common.references.CloseableReference;

import javax.annotation.Nullable;

public interface CloseableRefSource<K, V> {
    @Nullable
    CloseableReference<V> get(K key);
}
