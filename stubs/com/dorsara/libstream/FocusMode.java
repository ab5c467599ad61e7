/* Stand-in for the streaming SDK (com.dorsara.libstream): focus, white balance and exposure asked of the camera. */
package com.dorsara.libstream;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.RggbChannelVector;

public class FocusMode {
    public int focusMode = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
    public String focusMode16 = "continuous-video";
    public float focusDistance;
    public int awbMode = CameraMetadata.CONTROL_AWB_MODE_AUTO;
    public String awbMode16 = "auto";
    public int antibandingMode = CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_AUTO;
    public String antibandingMode16 = "auto";
    public int exposureCompensation;
    public RggbChannelVector colorCorrectionGains;
}
