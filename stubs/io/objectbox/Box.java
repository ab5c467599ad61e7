/* Stand-in for ObjectBox's box (io.objectbox; see BoxStore): one entity's objects, written through its generated cursor and read back into new objects. */
package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Box<T> {
    private final BoxStore mStore;
    private final EntityInfo<T> mInfo;

    Box(BoxStore store, EntityInfo<T> info) {
        mStore = store;
        mInfo = info;
    }

    public long put(T entity) {
        synchronized (mStore) {
            return mInfo.getCursorFactory().createCursor(new Transaction(mStore), 0, mStore).put(entity);
        }
    }

    /**
     * Each object is written through its own cursor and transaction while the store lock is held,
     * not in one write transaction as ObjectBox does.
     */
    public void put(Collection<T> entities) {
        synchronized (mStore) {
            for (T entity : entities) {
                put(entity);
            }
        }
    }

    public T get(long id) {
        synchronized (mStore) {
            Map<Integer, Object> row = mStore.table(mInfo).rows.get(id);
            return row == null ? null : entity(id, row);
        }
    }

    public List<T> getAll() {
        List<T> all = new ArrayList<>();
        synchronized (mStore) {
            for (Map.Entry<Long, Map<Integer, Object>> row : mStore.table(mInfo).rows.entrySet()) {
                all.add(entity(row.getKey(), row.getValue()));
            }
        }
        return all;
    }

    public long count() {
        synchronized (mStore) {
            return mStore.table(mInfo).rows.size();
        }
    }

    public boolean remove(long id) {
        synchronized (mStore) {
            boolean removed = mStore.table(mInfo).rows.remove(id) != null;
            mStore.save();
            return removed;
        }
    }

    public void removeByIds(Collection<Long> ids) {
        synchronized (mStore) {
            mStore.table(mInfo).rows.keySet().removeAll(ids);
            mStore.save();
        }
    }

    public boolean isEmpty() {
        return count() == 0;
    }

    public boolean remove(T entity) {
        return remove(mInfo.getIdGetter().getId(entity));
    }

    public void removeAll() {
        synchronized (mStore) {
            mStore.table(mInfo).rows.clear();
            mStore.save();
        }
    }

    /**
     * This query builds on rows, value and entity below, which ObjectBox's Box does not offer.
     */
    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /** The rows, by id, for a query to filter and sort. */
    public List<Map.Entry<Long, Map<Integer, Object>>> rows() {
        synchronized (mStore) {
            return new ArrayList<>(mStore.table(mInfo).rows.entrySet());
        }
    }

    /** A stored value of a row: the id, or the property's value (null when none was stored). */
    public static Object value(Property<?> property, Map.Entry<Long, Map<Integer, Object>> row) {
        return property.isId ? row.getKey() : row.getValue().get(property.id);
    }

    /** A new object with the row's values, each in the field its property names. */
    public T entity(long id, Map<Integer, Object> row) {
        try {
            T entity = mInfo.getEntityClass().getDeclaredConstructor().newInstance();
            for (Property<T> property : mInfo.getAllProperties()) {
                Field field = field(mInfo.getEntityClass(), property.name);
                field.setAccessible(true);
                Object value = property.isId ? (Object) id : row.get(property.id);
                Class<?> type = field.getType();
                Number number = value instanceof Number ? (Number) value : 0;
                if (type == long.class) {
                    field.setLong(entity, number.longValue());
                } else if (type == int.class) {
                    field.setInt(entity, number.intValue());
                } else if (type == boolean.class) {
                    field.setBoolean(entity, number.longValue() != 0);
                } else if (type == float.class) {
                    field.setFloat(entity, number.floatValue());
                } else if (type == double.class) {
                    field.setDouble(entity, number.doubleValue());
                } else {
                    field.set(entity, value);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read a " + mInfo.getEntityName(), e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }
}
