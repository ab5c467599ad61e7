/*
 * Describes the Connection entity's schema to ObjectBox: the entity's name and id, its class, one
 * Property per stored field, which of them is the key, the ConnectionCursor factory and the id
 * getter. The interface methods hand back these static fields unchanged, and the cursor reads each
 * Property's id to tag the values it writes. Static fields initialise top to bottom, so __INSTANCE
 * must stay above the properties, because each one passes it to its constructor and would
 * otherwise get null.
 */
package cn.renridex.streamer;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Connection". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Connection_ implements EntityInfo<Connection> {

    public static final String __ENTITY_NAME = "Connection";

    public static final String __DB_NAME = "Connection";

    public static final int __ENTITY_ID = 1;

    public static final Class<Connection> __ENTITY_CLASS = Connection.class;

    public static final CursorFactory<Connection> __CURSOR_FACTORY = new ConnectionCursor.Factory();
    @Internal
    static final ConnectionIdGetter __ID_GETTER = new ConnectionIdGetter();

    public final static Connection_ __INSTANCE = new Connection_();

    /**
     * The arguments are the owning info, the ordinal (the position in __ALL_PROPERTIES), the
     * property id the cursor writes under, the Java type and the name. The trailing true and "id"
     * mark this as the key column.
     */
    public final static Property<Connection> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Ordinal and property id need not match. type sits at ordinal 1 but is stored under id 17,
     * and ConnectionCursor uses only the id.
     */
    public final static Property<Connection> type =
            new Property<>(__INSTANCE, 1, 17, String.class, "type");

    public final static Property<Connection> name =
            new Property<>(__INSTANCE, 2, 2, String.class, "name");

    public final static Property<Connection> url =
            new Property<>(__INSTANCE, 3, 3, String.class, "url");

    public final static Property<Connection> mode =
            new Property<>(__INSTANCE, 4, 4, int.class, "mode");

    public final static Property<Connection> active =
            new Property<>(__INSTANCE, 5, 5, boolean.class, "active");

    public final static Property<Connection> username =
            new Property<>(__INSTANCE, 6, 6, String.class, "username");

    public final static Property<Connection> password =
            new Property<>(__INSTANCE, 7, 7, String.class, "password");

    public final static Property<Connection> auth =
            new Property<>(__INSTANCE, 8, 8, int.class, "auth");

    public final static Property<Connection> passphrase =
            new Property<>(__INSTANCE, 9, 9, String.class, "passphrase");

    public final static Property<Connection> pbkeylen =
            new Property<>(__INSTANCE, 10, 10, int.class, "pbkeylen");

    public final static Property<Connection> latency =
            new Property<>(__INSTANCE, 11, 11, int.class, "latency");

    public final static Property<Connection> maxbw =
            new Property<>(__INSTANCE, 12, 12, int.class, "maxbw");

    public final static Property<Connection> streamid =
            new Property<>(__INSTANCE, 13, 13, String.class, "streamid");

    public final static Property<Connection> srtMode =
            new Property<>(__INSTANCE, 14, 14, int.class, "srtMode");

    /**
     * Ordinals 15 and 16 carry ids 16 and 15 in reverse order, another place where position and
     * stored id differ.
     */
    public final static Property<Connection> retransmitalgo =
            new Property<>(__INSTANCE, 15, 16, int.class, "retransmitalgo");

    public final static Property<Connection> ristProfile =
            new Property<>(__INSTANCE, 16, 15, int.class, "ristProfile");

    public final static Property<Connection> number =
            new Property<>(__INSTANCE, 17, 18, int.class, "number");

    /**
     * The properties are listed in ordinal order, so each one's index here equals its ordinal.
     */
    @SuppressWarnings("unchecked")
    public final static Property<Connection>[] __ALL_PROPERTIES = new Property[] {
            id,
            type,
            name,
            url,
            mode,
            active,
            username,
            password,
            auth,
            passphrase,
            pbkeylen,
            latency,
            maxbw,
            streamid,
            srtMode,
            retransmitalgo,
            ristProfile,
            number
    };

    /**
     * The key property is the same object as id, so a comparison by identity between the two
     * holds.
     */
    public final static Property<Connection> __ID_PROPERTY = id;

    @Override
    public Property<Connection>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Connection> getIdProperty() {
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
    public Class<Connection> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public CursorFactory<Connection> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<Connection> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Returns the public id field directly. ConnectionCursor.getId goes through this same
     * instance.
     */
    @Internal
    public static final class ConnectionIdGetter implements IdGetter<Connection> {
        @Override
        public long getId(Connection object) {
            return object.id;
        }
    }

}
