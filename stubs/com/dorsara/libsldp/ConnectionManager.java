/* Stand-in for the streaming SDK's player (com.dorsara.libsldp): holds the one SRT transport. */
package com.dorsara.libsldp;

import com.dorsara.libsrtsender.SrtSender;

enum ConnectionManager {
    INSTANCE;

    private final SrtSender mSrtSender = new SrtSender();

    SrtSender getSrtSender() {
        return mSrtSender;
    }
}
