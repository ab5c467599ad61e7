/*
 * Writes IncomingConnection entities into the ObjectBox store through a native cursor handle. put
 * splits the entity's fields across three collect calls, and only the last of these receives the
 * entity id and returns the stored id. Property ids are read once from IncomingConnection_ into
 * static fields. The nested Factory is what IncomingConnection_ exposes, so that the store can
 * open this cursor inside a transaction.
 */
package cn.renridex.streamer;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * CURSOR
 */
public final class IncomingConnectionCursor extends Cursor<IncomingConnection> {
  /**
   * The shared id reader from the meta class, so getId and the store read the id the same way.
   */
  private final static IncomingConnection_.IncomingConnectionIdGetter ID_GETTER = IncomingConnection_.__ID_GETTER;

  /**
   * Per-property ids are cached here so that put passes plain ints; they must stay equal to the
   * third constructor argument of each Property in IncomingConnection_.
   */
  private final static int __ID_type = IncomingConnection_.type.id;
  private final static int __ID_name = IncomingConnection_.name.id;
  private final static int __ID_url = IncomingConnection_.url.id;
  private final static int __ID_mode = IncomingConnection_.mode.id;
  private final static int __ID_active = IncomingConnection_.active.id;
  private final static int __ID_username = IncomingConnection_.username.id;
  private final static int __ID_password = IncomingConnection_.password.id;
  private final static int __ID_auth = IncomingConnection_.auth.id;
  private final static int __ID_passphrase = IncomingConnection_.passphrase.id;
  private final static int __ID_pbkeylen = IncomingConnection_.pbkeylen.id;
  private final static int __ID_latency = IncomingConnection_.latency.id;
  private final static int __ID_maxbw = IncomingConnection_.maxbw.id;
  private final static int __ID_streamid = IncomingConnection_.streamid.id;
  private final static int __ID_srtMode = IncomingConnection_.srtMode.id;
  private final static int __ID_retransmitalgo = IncomingConnection_.retransmitalgo.id;
  private final static int __ID_ristProfile = IncomingConnection_.ristProfile.id;
  private final static int __ID_number = IncomingConnection_.number.id;
  private final static int __ID_buffering = IncomingConnection_.buffering.id;

  public IncomingConnectionCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, IncomingConnection_.__INSTANCE, boxStore);
  }

  @Override
  public long getId(IncomingConnection entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public long put(IncomingConnection entity) {
    // A null string gets id 0, which tells collect to skip that slot; for example, a null type
    // leaves that property out of the put instead of storing it.
    int __id2 = entity.type != null ? __ID_type : 0;
    int __id3 = entity.name != null ? __ID_name : 0;
    int __id4 = entity.url != null ? __ID_url : 0;
    int __id6 = entity.username != null ? __ID_username : 0;
    // The first call passes cursor id 0 and flag 1 and carries four of the seven strings; its
    // return value is ignored.
    collect400000(cursor, 0, 1, __id2, entity.type, __id3, entity.name, __id4, entity.url, __id6, entity.username);
    int __id7 = entity.password != null ? __ID_password : 0;
    int __id9 = entity.passphrase != null ? __ID_passphrase : 0;
    int __id13 = entity.streamid != null ? __ID_streamid : 0;
    // The middle call carries the other three strings and six int properties, using 0/null in the
    // slots it leaves unused.
    collect313311(cursor, 0, 0,
            __id7, entity.password, __id9, entity.passphrase, __id13, entity.streamid, 0, null,
            __ID_mode, entity.mode, __ID_auth, entity.auth, __ID_pbkeylen, entity.pbkeylen, __ID_latency, entity.latency, __ID_maxbw, entity.maxbw,
            __ID_srtMode, entity.srtMode, 0, 0, 0, 0);

    // Only this last call passes entity.id and flag 2, and it is the only call whose result is
    // kept; active is sent as 1 or 0.
    long __insertedId = collect313311(cursor, entity.id, 2,
            0, null, 0, null, 0, null, 0, null,
            __ID_retransmitalgo, entity.retransmitalgo, __ID_ristProfile, entity.ristProfile, __ID_number, entity.number, __ID_buffering, entity.buffering, __ID_active, entity.active ? 1 : 0,
            0, 0, 0, 0, 0, 0);
    // The id is written back so that a new entity with id 0 holds its assigned id after put.
    entity.id = __insertedId;
    return __insertedId;
  }

  @Internal
  public static final class Factory implements CursorFactory<IncomingConnection> {
    @Override
    public Cursor<IncomingConnection> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new IncomingConnectionCursor(tx, cursor, boxStore);
    }
  }
}
