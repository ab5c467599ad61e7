/* Stand-in for ObjectBox's query (io.objectbox.query; see io.objectbox.BoxStore): runs its conditions over the box's rows each time. */
package io.objectbox.query;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Query<T> {
    private final Box<T> mBox;
    private final List<Predicate<Map.Entry<Long, Map<Integer, Object>>>> mConditions;
    private final Comparator<Map.Entry<Long, Map<Integer, Object>>> mOrder;

    Query(Box<T> box, List<Predicate<Map.Entry<Long, Map<Integer, Object>>>> conditions,
          Comparator<Map.Entry<Long, Map<Integer, Object>>> order) {
        mBox = box;
        mConditions = conditions;
        mOrder = order;
    }

    /**
     * Each call filters and sorts every row of the box in Java, whereas real ObjectBox runs the
     * query inside its native store.
     */
    private List<Map.Entry<Long, Map<Integer, Object>>> rows() {
        List<Map.Entry<Long, Map<Integer, Object>>> rows = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : mBox.rows()) {
            if (mConditions.stream().allMatch(c -> c.test(row))) {
                rows.add(row);
            }
        }
        if (mOrder != null) {
            rows.sort(mOrder);
        }
        return rows;
    }

    public List<T> find() {
        return find(0, 0);
    }

    /** The matches from offset on, at most limit of them (0: all). */
    public List<T> find(long offset, long limit) {
        List<T> found = new ArrayList<>();
        List<Map.Entry<Long, Map<Integer, Object>>> rows = rows();
        for (int i = (int) offset; i < rows.size() && (limit == 0 || found.size() < limit); i++) {
            found.add(mBox.entity(rows.get(i).getKey(), rows.get(i).getValue()));
        }
        return found;
    }

    public T findFirst() {
        List<T> first = find(0, 1);
        return first.isEmpty() ? null : first.get(0);
    }

    public long[] findIds() {
        return rows().stream().mapToLong(Map.Entry::getKey).toArray();
    }

    public void forEach(QueryConsumer<T> consumer) {
        for (T entity : find()) {
            consumer.accept(entity);
        }
    }
}
