/* Stand-in for ObjectBox's query builder (io.objectbox.query; see io.objectbox.BoxStore): conditions on property values and an order. */
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class QueryBuilder<T> {
    public enum StringOrder {CASE_INSENSITIVE, CASE_SENSITIVE}

    private final Box<T> mBox;
    private final List<Predicate<Map.Entry<Long, Map<Integer, Object>>>> mConditions = new ArrayList<>();
    private Comparator<Map.Entry<Long, Map<Integer, Object>>> mOrder;

    public QueryBuilder(Box<T> box) {
        mBox = box;
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        return equal(property, value ? 1 : 0);
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        mConditions.add(row -> Box.value(property, row) instanceof Number && ((Number) Box.value(property, row)).longValue() == value);
        return this;
    }

    public QueryBuilder<T> equal(Property<T> property, String value, StringOrder order) {
        return in(property, new String[]{value}, order);
    }

    public QueryBuilder<T> contains(Property<T> property, String value, StringOrder order) {
        mConditions.add(row -> Box.value(property, row) instanceof String && (order == StringOrder.CASE_SENSITIVE
                ? ((String) Box.value(property, row)).contains(value)
                : ((String) Box.value(property, row)).toLowerCase().contains(value.toLowerCase())));
        return this;
    }

    public QueryBuilder<T> in(Property<T> property, String[] values, StringOrder order) {
        mConditions.add(row -> {
            Object stored = Box.value(property, row);
            return stored instanceof String && Arrays.stream(values).anyMatch(v ->
                    order == StringOrder.CASE_SENSITIVE ? v.equals(stored) : v.equalsIgnoreCase((String) stored));
        });
        return this;
    }

    public QueryBuilder<T> order(Property<T> property) {
        Comparator<Map.Entry<Long, Map<Integer, Object>>> byValue = (a, b) -> compare(Box.value(property, a), Box.value(property, b));
        mOrder = mOrder == null ? byValue : mOrder.thenComparing(byValue);
        return this;
    }

    public QueryBuilder<T> orderDesc(Property<T> property) {
        Comparator<Map.Entry<Long, Map<Integer, Object>>> byValue = (a, b) -> compare(Box.value(property, b), Box.value(property, a));
        mOrder = mOrder == null ? byValue : mOrder.thenComparing(byValue);
        return this;
    }

    /** Nulls first; numbers by value, strings ignoring case. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.CASE_INSENSITIVE_ORDER.compare(a.toString(), b.toString());
    }

    public Query<T> build() {
        // The conditions are copied, so this builder can still be used after build(). Real
        // ObjectBox closes its query builder when build() is called.
        return new Query<>(mBox, new ArrayList<>(mConditions), mOrder);
    }
}
