/*
 * Stand-in for ObjectBox's store (io.objectbox), built only where ObjectBox serves no native library
 * (Arm Linux; see the pom's profiles). It keeps each entity's rows (property id -> value, as the
 * generated cursors hand them over) in memory and in one JSON file in the store's directory, so that
 * the data outlives the process as the real store's does.
 */
package io.objectbox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class BoxStore {
    /** One entity's rows by id, and the last id given. */
    static final class Table {
        long lastId;
        TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
    }

    private final File mDirectory;
    private final Map<Class<?>, EntityInfo<?>> mEntities;
    private final Map<Class<?>, Box<?>> mBoxes = new HashMap<>();
    private Map<String, Table> mTables = new HashMap<>();
    private boolean mClosed;

    BoxStore(File directory, Map<Class<?>, EntityInfo<?>> entities) {
        mDirectory = directory;
        mEntities = entities;
        File data = dataFile();
        if (data.isFile()) {
            try (Reader in = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
                Map<String, Table> tables = new Gson().fromJson(in, new TypeToken<Map<String, Table>>() { }.getType());
                if (tables != null) {
                    mTables = tables;
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + data, e);
            }
        }
    }

    private File dataFile() {
        return new File(mDirectory, "data.json");
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        EntityInfo<T> info = (EntityInfo<T>) mEntities.get(entityClass);
        if (info == null) {
            throw new IllegalArgumentException(entityClass + " is not an entity of this store");
        }
        return (Box<T>) mBoxes.computeIfAbsent(entityClass, c -> new Box<>(this, info));
    }

    synchronized Table table(EntityInfo<?> info) {
        if (mClosed) {
            throw new IllegalStateException("Store is closed");
        }
        return mTables.computeIfAbsent(info.getDbName(), n -> new Table());
    }

    /** Writes every table to the store's file. */
    synchronized void save() {
        mDirectory.mkdirs();
        try (Writer out = Files.newBufferedWriter(dataFile().toPath(), StandardCharsets.UTF_8)) {
            new Gson().toJson(mTables, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + dataFile(), e);
        }
    }

    public synchronized void removeAllObjects() {
        for (Table table : mTables.values()) {
            table.rows.clear();
        }
        save();
    }

    public synchronized void close() {
        mClosed = true;
    }

    /** Removes the store's files; the store must be closed first. */
    public synchronized boolean deleteAllFiles() {
        if (!mClosed) {
            throw new IllegalStateException("Close the store before deleting its files");
        }
        File[] files = mDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        return mDirectory.delete() || !mDirectory.exists();
    }

    public void runInTxAsync(Runnable runnable, TxCallback<Void> callback) {
        new Thread(() -> {
            Throwable error = null;
            try {
                synchronized (this) {
                    runnable.run();
                }
            } catch (Throwable t) {
                error = t;
            }
            if (callback != null) {
                callback.txFinished(null, error);
            }
        }, "ObjectBox-tx").start();
    }

    public <R> void callInTxAsync(Callable<R> callable, TxCallback<R> callback) {
        new Thread(() -> {
            R result = null;
            Throwable error = null;
            try {
                synchronized (this) {
                    result = callable.call();
                }
            } catch (Throwable t) {
                error = t;
            }
            if (callback != null) {
                callback.txFinished(result, error);
            }
        }, "ObjectBox-tx").start();
    }
}
