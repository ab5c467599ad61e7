/* Stand-in for ObjectBox's transaction (io.objectbox; see BoxStore): the store's lock stands for it. */
package io.objectbox;

public class Transaction {
    final BoxStore store;

    Transaction(BoxStore store) {
        this.store = store;
    }
}
