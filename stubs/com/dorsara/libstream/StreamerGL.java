/*
 * Stand-in for the streaming SDK (com.dorsara.libstream): the camera streamer that draws its
 * preview through GL. The cameras are the ones the app adds to the builder; flip, zoom (clamped to
 * the camera's maximum), torch, focus and orientation keep and return the state the app set.
 */
package com.dorsara.libstream;

import android.content.Context;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class StreamerGL extends Streamer {

    public static final class ORIENTATIONS {
        public static final int LANDSCAPE = 0;
        public static final int PORTRAIT = 1;
        public static final int HORIZON = 2;

        private ORIENTATIONS() {
        }
    }

    private final List<StreamerGLBuilder.CameraConfig> mCameras;
    private StreamerGLBuilder.CameraConfig mActive;
    private FocusMode mFocusMode;
    private final java.util.Map<String, Float> mZoom = new java.util.HashMap<>();
    private boolean mTorch;
    private int mVideoOrientation;
    private int mDisplayRotation;
    private Surface mSurface;
    private Size mSurfaceSize;
    private boolean mFrontMirrorPreview = true;
    private boolean mFrontMirrorStream;
    private List<android.graphics.Bitmap> mOverlays = new ArrayList<>();

    StreamerGL(Context context, Listener listener, AudioConfig audioConfig, VideoConfig videoConfig,
               List<StreamerGLBuilder.CameraConfig> cameras, String cameraId, FocusMode focusMode,
               Surface surface, Size surfaceSize, int videoOrientation, int displayRotation) {
        super(context, listener, audioConfig, videoConfig);
        mCameras = new ArrayList<>(cameras);
        mFocusMode = focusMode;
        mSurface = surface;
        mSurfaceSize = surfaceSize;
        mVideoOrientation = videoOrientation;
        mDisplayRotation = displayRotation;
        for (StreamerGLBuilder.CameraConfig c : mCameras) {
            if (mActive == null || c.cameraId.equals(cameraId)) {
                mActive = c;
                if (c.cameraId.equals(cameraId)) break;
            }
        }
    }

    @Override
    public void startVideoCapture() {
        if (mActive == null) {
            post(() -> mListener.onVideoCaptureStateChanged(CAPTURE_STATE.FAILED));
            return;
        }
        super.startVideoCapture();
    }

    private static String key(String cameraId, String physicalCameraId) {
        return physicalCameraId == null ? cameraId : cameraId + "/" + physicalCameraId;
    }

    public String getActiveCameraId() {
        return mActive != null ? mActive.cameraId : null;
    }

    public String getActivePhysicalCameraId() {
        return mActive != null ? mActive.physicalCameraId : null;
    }

    public Size getActiveCameraVideoSize() {
        return mActive != null ? mActive.videoSize : null;
    }

    /** Switches to the next camera of the builder's list. */
    public void flip() {
        if (mActive == null || mCameras.size() < 2) {
            return;
        }
        mActive = mCameras.get((mCameras.indexOf(mActive) + 1) % mCameras.size());
        mTorch = false;
    }

    /** Switches to the given camera; null ids switch to the next one. */
    public void flip(String cameraId, String physicalCameraId) {
        if (cameraId == null) {
            flip();
            return;
        }
        for (StreamerGLBuilder.CameraConfig c : mCameras) {
            if (c.cameraId.equals(cameraId) && (physicalCameraId == null || physicalCameraId.equals(c.physicalCameraId))) {
                mActive = c;
                mTorch = false;
                return;
            }
        }
    }

    public boolean isZoomSupported() {
        return mActive != null && mActive.maxZoom > 1.0f;
    }

    public float getMaxZoom() {
        return mActive != null ? mActive.maxZoom : 1.0f;
    }

    public float getZoom() {
        return mActive != null ? getZoom(mActive.cameraId, mActive.physicalCameraId) : 1.0f;
    }

    public float getZoom(String cameraId, String physicalCameraId) {
        Float zoom = mZoom.get(key(cameraId, physicalCameraId));
        return zoom != null ? zoom : 1.0f;
    }

    public void zoomTo(float ratio) {
        if (mActive == null) {
            return;
        }
        mZoom.put(key(mActive.cameraId, mActive.physicalCameraId), Math.max(1.0f, Math.min(ratio, mActive.maxZoom)));
    }

    public void toggleTorch() {
        if (mActive != null && mActive.torchSupported) {
            mTorch = !mTorch;
        }
    }

    public boolean isTorchOn() {
        return mTorch;
    }

    public void focus(FocusMode focusMode) {
        mFocusMode = focusMode;
    }

    public FocusMode getFocusMode() {
        return mFocusMode;
    }

    /** Reports the lens state of the active camera; the stand-in camera gives no capture result. */
    public void getLensState(CaptureCallback callback) {
    }

    public void setVideoOrientation(int videoOrientation) {
        mVideoOrientation = videoOrientation;
    }


    public void setDisplayRotation(int displayRotation) {
        mDisplayRotation = displayRotation;
    }


    public void resumePreview(Surface surface, Size surfaceSize) {
        mSurface = surface;
        mSurfaceSize = surfaceSize;
    }

    public void shutdownPreview() {
        mSurface = null;
    }


    public void setSurfaceSize(Size surfaceSize) {
        mSurfaceSize = surfaceSize;
    }


    /** The image layers to draw over the video, bottom first. */
    public void setOverlays(List<android.graphics.Bitmap> images) {
        mOverlays = new ArrayList<>(images);
    }

    public void setFrontMirror(boolean preview, boolean stream) {
        mFrontMirrorPreview = preview;
        mFrontMirrorStream = stream;
    }
}
