/* Stand-in for ObjectBox's transaction callback (io.objectbox; see BoxStore). */
package io.objectbox;

public interface TxCallback<T> {
    void txFinished(T result, Throwable error);
}
