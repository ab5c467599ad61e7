/* Stand-in for the streaming SDK's GL helpers (com.dorsara.libstream.gles): a window surface of a renderer; it keeps the surface and its last presentation time. */
package com.dorsara.libstream.gles;

import android.view.Surface;

public class WindowSurface {
    private Surface mSurface;
    private long mPresentationTime;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        mSurface = surface;
    }

    public void makeCurrent() {
        if (mSurface == null) {
            throw new IllegalStateException("released");
        }
    }

    public boolean swapBuffers() {
        return mSurface != null && mSurface.isValid();
    }

    public void setPresentationTime(long nsecs) {
        mPresentationTime = nsecs;
    }

    public void release() {
        mSurface = null;
    }
}
