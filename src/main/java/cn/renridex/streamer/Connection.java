/*
 * Stored ObjectBox record for one connection's settings: URL, credentials, SRT parameters, stream
 * id, and an active flag that ChooseActivity toggles.
 */
package cn.renridex.streamer;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class Connection {
    /**
     * ObjectBox assigns the id when a record with id 0 is put.
     */
    @Id
    public long id;
    public String name;
    public int auth;
    public String type;
    public int number;
    public String username;
    public String password;
    public boolean active;
    public String url;
    public int latency;
    public int srtMode;
    public int retransmitalgo;
    public int pbkeylen;
    public String passphrase;
    public String streamid;
    public int maxbw;
    public int ristProfile;
    public int mode;

}
