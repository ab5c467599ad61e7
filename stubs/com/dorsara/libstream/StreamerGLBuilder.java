/* Stand-in for the streaming SDK (com.dorsara.libstream): builds a StreamerGL from the app's settings and cameras. */
package com.dorsara.libstream;

import android.content.Context;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class StreamerGLBuilder {

    /** One camera the streamer may capture from. */
    public static class CameraConfig {
        public String cameraId;
        public String physicalCameraId;
        public Streamer.Size videoSize;
        public float maxZoom = 1.0f;
        public boolean torchSupported;
    }

    private Context mContext;
    private Streamer.Listener mListener;
    private AudioConfig mAudioConfig;
    private VideoConfig mVideoConfig;
    private final List<CameraConfig> mCameras = new ArrayList<>();
    private String mCameraId;
    private String mPhysicalCameraId;
    private FocusMode mFocusMode;
    private Surface mSurface;
    private Streamer.Size mSurfaceSize;
    private int mVideoOrientation;
    private int mDisplayRotation;
    private boolean mCamera2;
    private boolean mFullView;
    private String mUserAgent;
    private int mMaxBufferItems;
    private Streamer.CONCURRENT_CAMERA_MODE mConcurrentCameraMode = Streamer.CONCURRENT_CAMERA_MODE.OFF;

    public void setContext(Context context) { mContext = context; }
    public void setListener(Streamer.Listener listener) { mListener = listener; }
    public void setUserAgent(String userAgent) { mUserAgent = userAgent; }
    public void setAudioConfig(AudioConfig audioConfig) { mAudioConfig = audioConfig; }
    public void setVideoConfig(VideoConfig videoConfig) { mVideoConfig = videoConfig; }
    public void setCamera2(boolean camera2) { mCamera2 = camera2; }
    public void setFocusMode(FocusMode focusMode) { mFocusMode = focusMode; }
    public void setSurface(Surface surface) { mSurface = surface; }
    public void setSurfaceSize(Streamer.Size surfaceSize) { mSurfaceSize = surfaceSize; }
    public void setFullView(boolean fullView) { mFullView = fullView; }
    public void setVideoOrientation(int videoOrientation) { mVideoOrientation = videoOrientation; }
    public void setDisplayRotation(int displayRotation) { mDisplayRotation = displayRotation; }
    public void setMaxBufferItems(int maxBufferItems) { mMaxBufferItems = maxBufferItems; }
    public void setConcurrentCameraMode(Streamer.CONCURRENT_CAMERA_MODE mode) { mConcurrentCameraMode = mode; }

    public void addCamera(CameraConfig camera) {
        mCameras.add(camera);
    }

    /** The camera capture starts with. */
    public void setCameraId(String cameraId, String physicalCameraId) {
        mCameraId = cameraId;
        mPhysicalCameraId = physicalCameraId;
    }

    public String getCameraId() { return mCameraId; }
    public String getPhysicalCameraId() { return mPhysicalCameraId; }

    public StreamerGL build() {
        return build(Streamer.MODE.AUDIO_VIDEO);
    }

    /** Null when the settings cannot make a streamer: no context or listener, or video asked without a camera. */
    public StreamerGL build(Streamer.MODE mode) {
        if (mContext == null || mListener == null || mAudioConfig == null && mode != Streamer.MODE.VIDEO_ONLY) {
            return null;
        }
        VideoConfig video = mode == Streamer.MODE.AUDIO_ONLY ? null : mVideoConfig;
        if (mode != Streamer.MODE.AUDIO_ONLY && (video == null || mCameras.isEmpty())) {
            return null;
        }
        AudioConfig audio = mode == Streamer.MODE.VIDEO_ONLY ? null : mAudioConfig;
        return new StreamerGL(mContext, mListener, audio, video, mCameras, mCameraId, mFocusMode,
                mSurface, mSurfaceSize, mVideoOrientation, mDisplayRotation);
    }
}
