/* Stand-in for the router client SDK (com.gardario...routerlite), which no registry serves.
 * The router engine is native code that carries traffic to a router server (a server that
 * commands other machines): a plain stand-in that keeps its settings and the peer id it makes from
 * the device's serial; its local status port stays 1, which the client reads as "no engine running".
 */
package com.gardario.android.anywhere.routerlite;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class TVUEngine {
    private static final TVUEngine INSTANCE = new TVUEngine();
    private String mPath;
    private String mPeerId;
    private String mRemotePeer;
    private int mLogLevel;
    private boolean mFec;

    public static TVUEngine getInstance() {
        return INSTANCE;
    }

    public void initResource() {
    }

    public void setTVUPath(String path) { mPath = path; }
    public void setLogLevel(int level) { mLogLevel = level; }
    public void setRemotePeer(String peer) { mRemotePeer = peer; }
    public void startFec() { mFec = true; }
    public void stopFec() { mFec = false; }

    /** The peer id made from the device's serial: "0x" and 16 hex digits. */
    public void generatePeerId(String serial) {
        long bits = UUID.nameUUIDFromBytes(serial.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        mPeerId = String.format("0x%016x", bits);
    }

    public String getPeerId() {
        return mPeerId;
    }

    public int nativeGetPort() {
        return 1;
    }
}
