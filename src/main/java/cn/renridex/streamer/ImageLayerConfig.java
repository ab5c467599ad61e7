/*
 * An image layer stored by ObjectBox: its source and cached URLs, whether it is active, its
 * stacking order, and its display size and position.
 */
package cn.renridex.streamer;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class ImageLayerConfig {
    @Id
    public long id;
    public String name;
    public String url;
    public String cacheUrl;
    public boolean active;
    public int zIndex;
    public float displaySize;
    public float displayPosX;
    public float displayPosY;
}
