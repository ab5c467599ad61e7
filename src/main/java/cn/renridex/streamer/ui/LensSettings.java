package cn.renridex.streamer.ui;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.RggbChannelVector;

import com.dorsara.libstream.FocusMode;

import java.util.Locale;

/**
 * One camera's tap-to-lock state: which of focus, exposure and white balance are locked, and the
 * focus mode from before the lock, to go back to on unlock.
 */
public class LensSettings {
    private final boolean mFocusManualSupported;
    public boolean focusLocked;
    public boolean exposureLocked;
    public boolean wbLocked;
    private int mSavedFocusMode;
    private float mSavedFocusDistance;
    private int mSavedAwbMode;
    private RggbChannelVector mSavedGains;
    private float mLockedDistance;

    public LensSettings(boolean focusManualSupported, FocusMode focusMode) {
        mFocusManualSupported = focusManualSupported;
        save(focusMode);
    }

    public boolean isFocusLockSupported() {
        return mFocusManualSupported;
    }

    public boolean hasActiveLock() {
        return focusLocked || exposureLocked || wbLocked;
    }

    /** Remembers the current focus and white balance. */
    public void save(FocusMode focusMode) {
        mSavedFocusMode = focusMode.focusMode;
        mSavedFocusDistance = focusMode.focusDistance;
        mSavedAwbMode = focusMode.awbMode;
        mSavedGains = focusMode.colorCorrectionGains;
    }

    /** Fixes what is locked at the values the camera reports now. */
    public void lock(FocusMode focusMode, TotalCaptureResult result) {
        if (focusLocked) {
            Float distance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
            mLockedDistance = distance != null ? distance : 0.0f;
            focusMode.focusMode = CameraMetadata.CONTROL_AF_MODE_OFF;
            focusMode.focusDistance = mLockedDistance;
        }
        if (wbLocked) {
            RggbChannelVector gains = result.get(CaptureResult.COLOR_CORRECTION_GAINS);
            if (gains != null) {
                focusMode.awbMode = CameraMetadata.CONTROL_AWB_MODE_OFF;
                focusMode.colorCorrectionGains = gains;
            }
        }
    }

    /** Clears the locks and restores the saved focus and white balance. */
    public void unlock(FocusMode focusMode) {
        focusLocked = exposureLocked = wbLocked = false;
        focusMode.focusMode = mSavedFocusMode;
        focusMode.focusDistance = mSavedFocusDistance;
        focusMode.awbMode = mSavedAwbMode;
        focusMode.colorCorrectionGains = mSavedGains;
    }

    /** The lock indicator's text: AF, AE and AWB for what is locked. */
    public String makeFocusInfo() {
        StringBuilder sb = new StringBuilder();
        if (focusLocked) sb.append("AF ");
        if (exposureLocked) sb.append("AE ");
        if (wbLocked) sb.append("AWB ");
        return sb.toString().trim().toUpperCase(Locale.US);
    }
}
