/*
 * Writes Connection entities into ObjectBox. put spreads the fields over three native collect
 * calls that together build one record, and each value is tagged with a property id cached from
 * Connection_. The Factory lets the store create this cursor for a transaction, and getId reads
 * the key through the id getter that Connection_ also hands out.
 */
package cn.renridex.streamer;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for "Connection" entity.
 */
public final class ConnectionCursor extends Cursor<Connection> {
    private static final Connection_.ConnectionIdGetter ID_GETTER = Connection_.__ID_GETTER;
    /**
     * Property ids cached from Connection_. put pairs each value with its id, so a wrong id here
     * would write the value into another property.
     */
    private static final int __ID_type = Connection_.type.id;
    private static final int __ID_name = Connection_.name.id;
    private static final int __ID_url = Connection_.url.id;
    private static final int __ID_mode = Connection_.mode.id;
    private static final int __ID_active = Connection_.active.id;
    private static final int __ID_username = Connection_.username.id;
    private static final int __ID_password = Connection_.password.id;
    private static final int __ID_auth = Connection_.auth.id;
    private static final int __ID_passphrase = Connection_.passphrase.id;
    private static final int __ID_pbkeylen = Connection_.pbkeylen.id;
    private static final int __ID_latency = Connection_.latency.id;
    private static final int __ID_maxbw = Connection_.maxbw.id;
    private static final int __ID_streamid = Connection_.streamid.id;
    private static final int __ID_srtMode = Connection_.srtMode.id;
    private static final int __ID_retransmitalgo = Connection_.retransmitalgo.id;
    private static final int __ID_ristProfile = Connection_.ristProfile.id;
    private static final int __ID_number = Connection_.number.id;

    @Internal
    public static final class Factory implements CursorFactory<Connection> {
        @Override
        public Cursor<Connection> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ConnectionCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public ConnectionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Connection_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Connection entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Returns the id the record was stored under. An entity id of 0 asks the store for a new one,
     * and the result is copied back into entity.id so a later put updates the same record.
     */
    @Override
    public long put(Connection entity) {
        String url = entity.url;
        // A null string gets id 0, and a pair with id 0 is skipped, so null fields are left
        // unwritten rather than stored as text.
        int __id3 = url != null ? __ID_url : 0;
        String username = entity.username;
        int __id6 = username != null ? __ID_username : 0;
        String type = entity.type;
        int __id1 = type != null ? __ID_type : 0;
        String name = entity.name;
        int __id2 = name != null ? __ID_name : 0;
        // This first call, with flag 1, carries the four strings: type, name, url and username.
        collect400000(cursor, 0, 1, __id1, type, __id2, name, __id3, url, __id6, username);

        String password = entity.password;
        int __id7 = password != null ? __ID_password : 0;
        String passphrase = entity.passphrase;
        int __id9 = passphrase != null ? __ID_passphrase : 0;
        String streamid = entity.streamid;
        int __id13 = streamid != null ? __ID_streamid : 0;
        // This middle call, with flag 0, carries three more strings, an unused byte-array slot (id
        // 0, null) and the six int settings. The trailing zero pairs write nothing.
        collect313311(cursor, 0, 0,
                __id7, password,  __id9, passphrase, __id13, streamid, 0, null,
                __ID_mode, entity.mode, __ID_auth, entity.auth, __ID_pbkeylen, entity.pbkeylen, __ID_latency, entity.latency, __ID_maxbw, entity.maxbw,
                __ID_srtMode, entity.srtMode, 0, 0, 0, 0);


        long __id = entity.id;
        // This last call, with flag 2, passes the entity's current id and returns the stored id.
        // active goes in as 1 or 0 because these slots take numbers.
        long __id4 = collect004000(cursor, __id,2 ,
                __ID_retransmitalgo, entity.retransmitalgo, __ID_ristProfile, entity.ristProfile, __ID_number, entity.number, __ID_active, entity.active ? 1 : 0);

        entity.id = __id4;
        return __id4;
    }

}
