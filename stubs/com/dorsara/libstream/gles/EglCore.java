/* Stand-in for the streaming SDK's GL helpers (com.dorsara.libstream.gles): a renderer, so no GL context is made. */
package com.dorsara.libstream.gles;

public class EglCore {
    public static final int FLAG_RECORDABLE = 0x01;

    private boolean mReleased;

    public EglCore(Object sharedContext, int flags) {
    }

    public void release() {
        mReleased = true;
    }
}
