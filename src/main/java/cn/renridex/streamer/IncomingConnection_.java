/*
 * Describes the IncomingConnection entity to ObjectBox: its names, numeric entity id, Java class,
 * cursor factory, id reader and one Property per field. Other code reads property ids from here,
 * including the cursor's cached ids and query conditions. Each Property is built against
 * __INSTANCE, so field order in the class matters. Entity id and property ids have to agree with
 * the model that MyObjectBox builds, or the store will not line up fields.
 */
package cn.renridex.streamer;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ENTITY CLASS
 */
public final class IncomingConnection_ implements EntityInfo<IncomingConnection> {

  public static final String __DB_NAME = "IncomingConnection";

  /**
   * Matches the id(2, ...) given to this entity in MyObjectBox.buildEntityIncomingConnection.
   */
  public static final int __ENTITY_ID = 2;

  public static final String __ENTITY_NAME = "IncomingConnection";

  public static final Class<IncomingConnection> __ENTITY_CLASS = IncomingConnection.class;

  /**
   * Lets the store create an IncomingConnectionCursor for each transaction that touches this
   * entity.
   */
  public static final CursorFactory<IncomingConnection> __CURSOR_FACTORY = new IncomingConnectionCursor.Factory();

  @Internal
  static final IncomingConnectionIdGetter __ID_GETTER = new IncomingConnectionIdGetter();

  /**
   * Has to be created before the Property fields below, because each of them takes this instance
   * as its owner.
   */
  public static final IncomingConnection_ __INSTANCE = new IncomingConnection_();

  // Properties are declared after __INSTANCE so they are created with the initialized instance
  public static final io.objectbox.Property<IncomingConnection> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
  /**
   * The arguments are owner, position, property id, Java type and name; position and id can
   * differ, as here, where type sits at position 1 but has id 18.
   */
  public static final io.objectbox.Property<IncomingConnection> type = new io.objectbox.Property<>(__INSTANCE, 1, 18, String.class, "type");
  public static final io.objectbox.Property<IncomingConnection> name = new io.objectbox.Property<>(__INSTANCE, 2, 2, String.class, "name");
  public static final io.objectbox.Property<IncomingConnection> url = new io.objectbox.Property<>(__INSTANCE, 3, 3, String.class, "url");
  public static final io.objectbox.Property<IncomingConnection> mode = new io.objectbox.Property<>(__INSTANCE, 4, 4, int.class, "mode");
  public static final io.objectbox.Property<IncomingConnection> active = new io.objectbox.Property<>(__INSTANCE, 5, 5, boolean.class, "active");
  public static final io.objectbox.Property<IncomingConnection> username = new io.objectbox.Property<>(__INSTANCE, 6, 6, String.class, "username");
  public static final io.objectbox.Property<IncomingConnection> password = new io.objectbox.Property<>(__INSTANCE, 7, 7, String.class, "password");
  public static final io.objectbox.Property<IncomingConnection> auth = new io.objectbox.Property<>(__INSTANCE, 8, 8, int.class, "auth");
  public static final io.objectbox.Property<IncomingConnection> passphrase = new io.objectbox.Property<>(__INSTANCE, 9, 9, String.class, "passphrase");
  public static final io.objectbox.Property<IncomingConnection> pbkeylen = new io.objectbox.Property<>(__INSTANCE, 10, 10, int.class, "pbkeylen");
  public static final io.objectbox.Property<IncomingConnection> latency = new io.objectbox.Property<>(__INSTANCE, 11, 11, int.class, "latency");
  public static final io.objectbox.Property<IncomingConnection> maxbw = new io.objectbox.Property<>(__INSTANCE, 12, 12, int.class, "maxbw");
  public static final io.objectbox.Property<IncomingConnection> streamid = new io.objectbox.Property<>(__INSTANCE, 13, 13, String.class, "streamid");
  public static final io.objectbox.Property<IncomingConnection> srtMode = new io.objectbox.Property<>(__INSTANCE, 14, 14, int.class, "srtMode");
  /**
   * Ids do not follow positions: retransmitalgo has id 17, ristProfile 15, number 19 and buffering
   * 16, matching the ids in MyObjectBox.
   */
  public static final io.objectbox.Property<IncomingConnection> retransmitalgo = new io.objectbox.Property<>(__INSTANCE, 15, 17, int.class, "retransmitalgo");
  public static final io.objectbox.Property<IncomingConnection> ristProfile = new io.objectbox.Property<>(__INSTANCE, 16, 15, int.class, "ristProfile");
  public static final io.objectbox.Property<IncomingConnection> number = new io.objectbox.Property<>(__INSTANCE, 17, 19, int.class, "number");
  public static final io.objectbox.Property<IncomingConnection> buffering = new io.objectbox.Property<>(__INSTANCE, 18, 16, int.class, "buffering");

  /**
   * Array order follows the position argument of each Property, from id at 0 to buffering at 18.
   */
  public static final io.objectbox.Property<IncomingConnection>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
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
    number,
    buffering
  };

  public static final io.objectbox.Property<IncomingConnection> __ID_PROPERTY = id;

  @Override
  public io.objectbox.Property<IncomingConnection>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public io.objectbox.Property<IncomingConnection> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public String getEntityName() {
    // A literal that has to stay equal to __ENTITY_NAME and to the name used in MyObjectBox.
    return "IncomingConnection";
  }

  @Override
  public int getEntityId() {
    // A literal that has to stay equal to __ENTITY_ID.
    return 2;
  }

  @Override
  public Class<IncomingConnection> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public String getDbName() {
    return "IncomingConnection";
  }

  @Override
  public CursorFactory<IncomingConnection> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public IdGetter<IncomingConnection> getIdGetter() {
    return __ID_GETTER;
  }

  @Internal
  public static final class IncomingConnectionIdGetter implements IdGetter<IncomingConnection> {
    @Override
    public long getId(IncomingConnection object) {
      return object.id;
    }
  }

}
