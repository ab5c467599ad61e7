/* Stand-in for ObjectBox's store builder (io.objectbox; see BoxStore): the store lives in the app's files directory. */
package io.objectbox;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BoxStoreBuilder {
    private final Map<Class<?>, EntityInfo<?>> mEntities = new HashMap<>();
    private File mDirectory;

    /** The model that MyObjectBox describes; the stand-in takes its entities from entity(). */
    public BoxStoreBuilder(byte[] model) {
    }

    public void entity(EntityInfo<?> entityInfo) {
        mEntities.put(entityInfo.getEntityClass(), entityInfo);
    }

    public BoxStoreBuilder androidContext(Context context) {
        mDirectory = new File(new File(context.getFilesDir(), "objectbox"), "objectbox");
        return this;
    }

    public BoxStore build() {
        if (mDirectory == null) {
            throw new IllegalStateException("No directory: call androidContext() first");
        }
        return new BoxStore(mDirectory, mEntities);
    }
}
