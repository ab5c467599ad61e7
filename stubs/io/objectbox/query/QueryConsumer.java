/* Stand-in for ObjectBox's query consumer (io.objectbox.query; see io.objectbox.BoxStore). */
package io.objectbox.query;

public interface QueryConsumer<T> {
    void accept(T data);
}
