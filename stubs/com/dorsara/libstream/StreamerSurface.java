/*
 * Stand-in for the streaming SDK (com.dorsara.libstream): the streamer fed through an input
 * surface (the USB camera screen draws into it).
 */
package com.dorsara.libstream;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public class StreamerSurface extends Streamer {
    private Surface mEncoderSurface;

    StreamerSurface(Context context, Listener listener, AudioConfig audioConfig, VideoConfig videoConfig) {
        super(context, listener, audioConfig, videoConfig);
    }

    /** The surface the app draws frames into; valid once video capture has started. */
    public Surface getEncoderSurface() {
        if (mEncoderSurface == null && mVideoConfig != null) {
            SurfaceTexture texture = new SurfaceTexture(0);
            texture.setDefaultBufferSize(mVideoConfig.videoSize.width, mVideoConfig.videoSize.height);
            mEncoderSurface = new Surface(texture);
        }
        return mEncoderSurface;
    }

    @Override
    public void release() {
        super.release();
        if (mEncoderSurface != null) {
            mEncoderSurface.release();
            mEncoderSurface = null;
        }
    }
}
