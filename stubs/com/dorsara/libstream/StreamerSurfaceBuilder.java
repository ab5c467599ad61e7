/* Stand-in for the streaming SDK (com.dorsara.libstream): builds a StreamerSurface. */
package com.dorsara.libstream;

import android.content.Context;

public class StreamerSurfaceBuilder {
    private Context mContext;
    private Streamer.Listener mListener;
    private AudioConfig mAudioConfig;
    private VideoConfig mVideoConfig;

    public void setContext(Context context) { mContext = context; }
    public void setListener(Streamer.Listener listener) { mListener = listener; }
    public void setAudioConfig(AudioConfig audioConfig) { mAudioConfig = audioConfig; }
    public void setVideoConfig(VideoConfig videoConfig) { mVideoConfig = videoConfig; }

    /** Null without a context, listener or either config. */
    public StreamerSurface build() {
        if (mContext == null || mListener == null || mAudioConfig == null || mVideoConfig == null) {
            return null;
        }
        return new StreamerSurface(mContext, mListener, mAudioConfig, mVideoConfig);
    }
}
