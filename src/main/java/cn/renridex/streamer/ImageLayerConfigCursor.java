/*
 * Writes ImageLayerConfig entities to ObjectBox in two native collect calls, tagging each value
 * with a property id read from ImageLayerConfig_. The nested Factory lets the store create this
 * cursor per transaction, and getId reads the key through the shared id getter.
 */
package cn.renridex.streamer;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for "ImageLayerConfig" entity.
 */
public final class ImageLayerConfigCursor extends Cursor<ImageLayerConfig> {
    private static final ImageLayerConfig_.ImageLayerConfigIdGetter ID_GETTER = ImageLayerConfig_.__ID_GETTER;
    private static final int __ID_name = ImageLayerConfig_.name.id;
    private static final int __ID_url = ImageLayerConfig_.url.id;
    private static final int __ID_cacheUrl = ImageLayerConfig_.cacheUrl.id;
    private static final int __ID_active = ImageLayerConfig_.active.id;
    private static final int __ID_zIndex = ImageLayerConfig_.zIndex.id;
    private static final int __ID_displaySize = ImageLayerConfig_.displaySize.id;
    private static final int __ID_displayPosX = ImageLayerConfig_.displayPosX.id;
    private static final int __ID_displayPosY = ImageLayerConfig_.displayPosY.id;

    @Internal
    public static final class Factory implements CursorFactory<ImageLayerConfig> {
        @Override
        public Cursor<ImageLayerConfig> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ImageLayerConfigCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public ImageLayerConfigCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ImageLayerConfig_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ImageLayerConfig entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(ImageLayerConfig entity) {
        String name = entity.name;
        // A null string gets id 0 and its slot is skipped, so the field is not stored.
        int __id1 = name != null ? __ID_name : 0;
        String url = entity.url;
        int __id2 = url != null ? __ID_url : 0;
        String cacheUrl = entity.cacheUrl;
        int __id3 = cacheUrl != null ? __ID_cacheUrl : 0;

        // This first call, with flag 1, carries the three strings, zIndex and active (as 1 or 0)
        // in numeric slots, and displaySize in a float slot. Each pair with id 0 is an unused
        // slot.
        collect313311(cursor, 0, 1,
                __id1, name,  __id2, url, __id3, cacheUrl, 0, null,
                __ID_zIndex, entity.zIndex, __ID_active, entity.active ? 1 : 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                __ID_displaySize, entity.displaySize, 0, 0);


        long __id = entity.id;
        // This final call, with flag 2, adds the two position floats and passes the current id (0
        // for a new entity). It returns the stored id, which is written back into entity.id.
        long __id10 = collect002033(cursor, __id,2 ,
                0, 0, 0, 0, __ID_displayPosX, entity.displayPosX, __ID_displayPosY, entity.displayPosY,
        0, 0, 0, 0, 0, 0, 0, 0);

        entity.id = __id10;
        return __id10;
    }

}
