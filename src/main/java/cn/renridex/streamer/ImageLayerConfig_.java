/*
 * Describes ImageLayerConfig's schema to ObjectBox: the entity name and id, its class, one
 * Property per stored field, the key property, the cursor factory and the id getter, each returned
 * unchanged by the interface methods. ImageLayerConfigCursor reads the Property ids to tag the
 * values it writes. __INSTANCE is declared before the properties because static fields initialise
 * in order and every Property constructor takes it.
 */
package cn.renridex.streamer;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "ImageLayerConfig". Can be used for QueryBuilder and for referencing DB names.
 */
public final class ImageLayerConfig_ implements EntityInfo<ImageLayerConfig> {

    public static final String __ENTITY_NAME = "ImageLayerConfig";

    public static final String __DB_NAME = "ImageLayerConfig";

    public static final int __ENTITY_ID = 3;

    public static final Class<ImageLayerConfig> __ENTITY_CLASS = ImageLayerConfig.class;

    public static final CursorFactory<ImageLayerConfig> __CURSOR_FACTORY = new ImageLayerConfigCursor.Factory();
    @Internal
    static final ImageLayerConfigIdGetter __ID_GETTER = new ImageLayerConfigIdGetter();

    public final static ImageLayerConfig_ __INSTANCE = new ImageLayerConfig_();

    /**
     * The arguments are the owning info, the ordinal, the stored property id, the Java type and
     * the name. The true flag and "id" mark this as the key column.
     */
    public final static Property<ImageLayerConfig> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<ImageLayerConfig> name =
            new Property<>(__INSTANCE, 1, 2, String.class, "name");

    public final static Property<ImageLayerConfig> url =
            new Property<>(__INSTANCE, 2, 3, String.class, "url");

    /**
     * cacheUrl is at ordinal 3 but stored under id 9. The cursor writes by id, so this id must
     * stay matched to the stored data.
     */
    public final static Property<ImageLayerConfig> cacheUrl =
            new Property<>(__INSTANCE, 3, 9, String.class, "cacheUrl");

    public final static Property<ImageLayerConfig> active =
            new Property<>(__INSTANCE, 4, 4, boolean.class, "active");

    public final static Property<ImageLayerConfig> zIndex =
            new Property<>(__INSTANCE, 5, 5, int.class, "zIndex");

    public final static Property<ImageLayerConfig> displaySize =
            new Property<>(__INSTANCE, 6, 6, float.class, "displaySize");

    public final static Property<ImageLayerConfig> displayPosX =
            new Property<>(__INSTANCE, 7, 7, float.class, "displayPosX");

    public final static Property<ImageLayerConfig> displayPosY =
            new Property<>(__INSTANCE, 8, 8, float.class, "displayPosY");

    /**
     * The properties follow ordinal order, so each one's index here equals its ordinal.
     */
    @SuppressWarnings("unchecked")
    public final static Property<ImageLayerConfig>[] __ALL_PROPERTIES = new Property[] {
            id,
            name,
            url,
            cacheUrl,
            active,
            zIndex,
            displaySize,
            displayPosX,
            displayPosY
    };

    public final static Property<ImageLayerConfig> __ID_PROPERTY = id;

    @Override
    public Property<ImageLayerConfig>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<ImageLayerConfig> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<ImageLayerConfig> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public CursorFactory<ImageLayerConfig> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<ImageLayerConfig> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Returns the public id field as it is. A value of 0 means the entity has not been stored yet.
     */
    @Internal
    public static final class ImageLayerConfigIdGetter implements IdGetter<ImageLayerConfig> {
        @Override
        public long getId(ImageLayerConfig object) {
            return object.id;
        }
    }

}
