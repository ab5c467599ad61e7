/* Stand-in for ObjectBox's model builder (io.objectbox; see BoxStore): it writes the model's entities and properties as text. */
package io.objectbox;

import java.nio.charset.StandardCharsets;

public class ModelBuilder {
    private final StringBuilder mModel = new StringBuilder();

    public ModelBuilder lastEntityId(int id, long uid) {
        mModel.append("lastEntity ").append(id).append(':').append(uid).append('\n');
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        mModel.append("lastIndex ").append(id).append(':').append(uid).append('\n');
        return this;
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        mModel.append("lastRelation ").append(id).append(':').append(uid).append('\n');
        return this;
    }

    public EntityBuilder entity(String name) {
        mModel.append("entity ").append(name).append('\n');
        return new EntityBuilder();
    }

    /**
     * In this stub the model comes back as UTF-8 text lines, whereas real ObjectBox's builder
     * produces a FlatBuffers binary model for its native store.
     */
    public byte[] build() {
        return mModel.toString().getBytes(StandardCharsets.UTF_8);
    }

    public class EntityBuilder {
        public EntityBuilder id(int id, long uid) {
            mModel.append(" id ").append(id).append(':').append(uid).append('\n');
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            mModel.append(" lastProperty ").append(id).append(':').append(uid).append('\n');
            return this;
        }

        public EntityBuilder flags(int flags) {
            mModel.append(" flags ").append(flags).append('\n');
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            mModel.append(" property ").append(name).append(' ').append(type).append('\n');
            return new PropertyBuilder();
        }

        public ModelBuilder entityDone() {
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {
        public PropertyBuilder id(int id, long uid) {
            mModel.append("  id ").append(id).append(':').append(uid).append('\n');
            return this;
        }

        public PropertyBuilder flags(int flags) {
            mModel.append("  flags ").append(flags).append('\n');
            return this;
        }
    }
}
