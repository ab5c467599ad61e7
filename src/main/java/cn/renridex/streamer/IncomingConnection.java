/*
 * A stored Connection that also records an integer buffering value.
 */
package cn.renridex.streamer;

import io.objectbox.annotation.Entity;

@Entity
public class IncomingConnection extends Connection {
    public int buffering;
}
