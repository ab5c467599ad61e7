/*
 * Builds the binary ObjectBox model for the Connection, ImageLayerConfig and IncomingConnection
 * entities and returns a BoxStoreBuilder that carries the model and each entity's meta class.
 * getModel calls one builder method per entity and then serialises the result. The ids declared
 * here must agree with the meta classes registered in builder. Each id comes paired with a long
 * value, and the last entity and property ids record the highest ids that are in use.
 */
package cn.renridex.streamer;

import io.objectbox.ModelBuilder;

/**
 * MODEL
 */
public class MyObjectBox {

  private static byte[] getModel() {
    ModelBuilder modelBuilder = new ModelBuilder();
    // Entity id 3 is the highest in use, belonging to ImageLayerConfig; index and relation ids are
    // 0 because no entity declares any.
    modelBuilder.lastEntityId(3, 5472301419566758316L);
    modelBuilder.lastIndexId(0, 0L);
    modelBuilder.lastRelationId(0, 0L);
    buildEntityConnection(modelBuilder);
    buildEntityImageLayerConfig(modelBuilder);
    buildEntityIncomingConnection(modelBuilder);
    return modelBuilder.build();
  }

  private static void buildEntityConnection(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Connection");
    entityBuilder.id(1, 7954885830087476369L).lastPropertyId(18, 7634870181302756342L);
    entityBuilder.flags(1);
    // Type codes line up with the Java types in IncomingConnection_: 6 for the long id, 9 for
    // strings, 5 for ints and 1 for booleans; flags(1) on the id property is the one that marks it
    // as the id.
    entityBuilder.property("id", 6).id(1, 2361487385399421665L).flags(1);
    entityBuilder.property("type", 9).id(17, 2514055218037107627L);
    entityBuilder.property("name", 9).id(2, 4572806561180650306L);
    entityBuilder.property("url", 9).id(3, 8386780568309015362L);
    entityBuilder.property("mode", 5).id(4, 1496129950917063305L);
    entityBuilder.property("active", 1).id(5, 2586440858565738744L);
    entityBuilder.property("username", 9).id(6, 3098040394108513054L);
    entityBuilder.property("password", 9).id(7, 7077264584253588814L);
    entityBuilder.property("auth", 5).id(8, 4004646357495859939L);
    entityBuilder.property("passphrase", 9).id(9, 7182797628971617632L);
    entityBuilder.property("pbkeylen", 5).id(10, 7869770654119326465L);
    entityBuilder.property("latency", 5).id(11, 3232140282434573789L);
    entityBuilder.property("maxbw", 5).id(12, 5408498777172278654L);
    entityBuilder.property("streamid", 9).id(13, 7341199888318604397L);
    entityBuilder.property("srtMode", 5).id(14, 894538337948599104L);
    // Property ids are not in declaration order; for example, type is 17 and number is 18, the
    // last property id given above.
    entityBuilder.property("retransmitalgo", 5).id(16, 5345907833512645711L);
    entityBuilder.property("ristProfile", 5).id(15, 1262519826935205513L);
    entityBuilder.property("number", 5).id(18, 7634870181302756342L);
    entityBuilder.entityDone();
  }

  private static void buildEntityImageLayerConfig(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ImageLayerConfig");
    // The last property id is 9, which belongs to cacheUrl, although cacheUrl is declared fourth.
    entityBuilder.id(3, 5472301419566758316L).lastPropertyId(9, 5929895738923563223L);
    entityBuilder.flags(1);
    entityBuilder.property("id", 6).id(1, 865971076932615208L).flags(1);
    entityBuilder.property("name", 9).id(2, 4475498983906710098L);
    entityBuilder.property("url", 9).id(3, 6323608920827321266L);
    entityBuilder.property("cacheUrl", 9).id(9, 5929895738923563223L);
    entityBuilder.property("active", 1).id(4, 259464350584371318L);
    entityBuilder.property("zIndex", 5).id(5, 929831995216854273L);
    entityBuilder.property("displaySize", 7).id(6, 2532435410604372191L);
    entityBuilder.property("displayPosX", 7).id(7, 7592931374902010435L);
    entityBuilder.property("displayPosY", 7).id(8, 542824748868652013L);
    entityBuilder.entityDone();
  }

  private static void buildEntityIncomingConnection(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("IncomingConnection");
    // The last property id, 19, belongs to number; this entity has one more property than
    // Connection, buffering with id 16.
    entityBuilder.id(2, 162701690512753232L).lastPropertyId(19, 2886040099715110118L);
    entityBuilder.flags(1);
    entityBuilder.property("id", 6).id(1, 9018883887870333216L).flags(1);
    // Each id here has to equal the third argument of the matching Property in
    // IncomingConnection_; for example, type is 18 in both places.
    entityBuilder.property("type", 9).id(18, 2977240208053274046L);
    entityBuilder.property("name", 9).id(2, 3061601378704619960L);
    entityBuilder.property("url", 9).id(3, 8745847464726315118L);
    entityBuilder.property("mode", 5).id(4, 6536544988259032660L);
    entityBuilder.property("active", 1).id(5, 546798627831783551L);
    entityBuilder.property("username", 9).id(6, 39085109316548987L);
    entityBuilder.property("password", 9).id(7, 2053697452743922130L);
    entityBuilder.property("auth", 5).id(8, 483712271375237113L);
    entityBuilder.property("passphrase", 9).id(9, 6169653603648259838L);
    entityBuilder.property("pbkeylen", 5).id(10, 6112152212435132624L);
    entityBuilder.property("latency", 5).id(11, 7438662126015475188L);
    entityBuilder.property("maxbw", 5).id(12, 4586432143857491501L);
    entityBuilder.property("streamid", 9).id(13, 1412628077007285936L);
    entityBuilder.property("srtMode", 5).id(14, 3287916423689040954L);
    entityBuilder.property("retransmitalgo", 5).id(17, 3612046983408825727L);
    entityBuilder.property("ristProfile", 5).id(15, 7464442024024484655L);
    entityBuilder.property("number", 5).id(19, 2886040099715110118L);
    entityBuilder.property("buffering", 5).id(16, 2601375183489298504L);
    entityBuilder.entityDone();
  }

  /** Use {@link MyObjectBox} to create and manage BoxStore instances. */
  public static io.objectbox.BoxStoreBuilder builder() {
    // The serialised model goes in first, and then each entity's meta class is registered so that
    // the store can map classes to the model.
    io.objectbox.BoxStoreBuilder builder = new io.objectbox.BoxStoreBuilder(getModel());
    builder.entity(Connection_.__INSTANCE);
    builder.entity(ImageLayerConfig_.__INSTANCE);
    builder.entity(IncomingConnection_.__INSTANCE);
    return builder;
  }
}
