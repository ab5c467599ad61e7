/*
 * Builds CameraInfo records from camera2 CameraCharacteristics, reading them without opening any
 * camera. getCameraList asks the system camera service for every id and calls getCameraInfo for
 * each one, skipping nulls. getCameraInfo copies fps ranges, MediaCodec output sizes filtered to
 * four 16:9 resolutions, facing, exposure compensation, an estimated field of view, digital zoom,
 * flash and minimum focus distance. On Android 10 and newer, it recurses into the physical cameras
 * behind a logical multi-camera.
 */
package cn.renridex.streamer.cameramanager;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodec;
import android.os.Build;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;

import androidx.annotation.RequiresApi;

import com.dorsara.libstream.Streamer;

import java.util.ArrayList;
import java.util.List;

/**
 * CameraManager21.java
 * <p>Prepare list of available Size, FpsRanges and bunch of other camera parameters for Android API 21 (android 5.0) and newer</p>
 */
@RequiresApi(21)
public final class CameraManager21 extends CameraManager {
    private static final String TAG = "CameraManager21";

    /**
     * A characteristic that comes back null causes a NullPointerException during dereferencing or
     * unboxing, which, like CameraAccessException, makes the whole result null. Other exceptions,
     * such as IllegalArgumentException for an unknown id, propagate to the caller.
     */
    @Override
    public CameraInfo getCameraInfo(Context context, String cameraHash) {

        CameraInfo cameraInfo = new CameraInfo();
        cameraInfo.cameraId = cameraHash;

        try {
            android.hardware.camera2.CameraManager cameraManager = (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraHash);

            StreamConfigurationMap configurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // camera2 reports plain frames per second, e.g. [15, 30] or [30, 30], and they are
            // copied unchanged.
            Range<Integer>[] fpsRanges = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            cameraInfo.fpsRanges = new Streamer.FpsRange[fpsRanges.length];
            for (int rangeIndex = 0; rangeIndex < fpsRanges.length; rangeIndex++) {
                cameraInfo.fpsRanges[rangeIndex] = new Streamer.FpsRange(fpsRanges[rangeIndex].getLower(), fpsRanges[rangeIndex].getUpper());
            }

            // Sizes usable with MediaCodec surfaces are matched by their "WxH" text; these are the
            // same four resolutions as the legacy path. An empty match leaves recordSizes as an
            // empty array.
            Size[] sizes = configurationMap.getOutputSizes(MediaCodec.class);
            List<Streamer.Size> videoSizes = new ArrayList<>();
            for (int sizeIndex = 0; sizeIndex < sizes.length; ++sizeIndex) {
                String sizeStr = sizes[sizeIndex].toString();
                if (sizeStr.equals("3840x2160") ||
                        sizeStr.equals("1920x1080") ||
                        sizeStr.equals("1280x720") ||
                        sizeStr.equals("960x540")) {
                    videoSizes.add(new Streamer.Size(sizes[sizeIndex].getWidth(), sizes[sizeIndex].getHeight()));
                }
            }
            cameraInfo.recordSizes = videoSizes.toArray(new Streamer.Size[0]);

            // The Integer is unboxed for the comparison: back maps to 1, front to 0, and anything
            // else, such as an external camera, to 2.
            if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) ==
                    CameraCharacteristics.LENS_FACING_BACK) {
                cameraInfo.lensFacing = 1;
            } else if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) ==
                    CameraCharacteristics.LENS_FACING_FRONT) {
                cameraInfo.lensFacing = 0;
            } else {
                cameraInfo.lensFacing = 2;
            }

            Range<Integer> exposureCompensationRange = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            Rational exposureCompensationStep = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
            // Min and max are compensation indices; the Rational step is flattened to a float,
            // e.g. 1/3 becomes about 0.333.
            cameraInfo.minExposure = exposureCompensationRange.getLower();
            cameraInfo.maxExposure = exposureCompensationRange.getUpper();
            cameraInfo.exposureStep = exposureCompensationStep.floatValue();

            // For a logical multi-camera, each physical id gets its own recursive lookup; a
            // physical camera that fails is skipped without failing the parent. The break stops
            // the scan after the first match, so physical cameras are added only once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int[] capabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                for (int capability : capabilities) {
                    if (capability == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA) {
                        String[] physicalCameras = cameraCharacteristics.getPhysicalCameraIds().toArray(new String[0]);
                        for (String physicalCamera : physicalCameras) {
                            CameraInfo info = getCameraInfo(context, physicalCamera);
                            if (info != null) {
                                cameraInfo.physicalCameras.add(info);
                            }
                        }
                        break;
                    }
                }
            }

            // Field of view is 2*atan(sensorWidth / (2*focalLength)) using the first focal length;
            // e.g. a 6.4 mm sensor with a 4.0 mm lens gives 2*atan(0.8), about 1.349 rad or 77.3
            // degrees. A missing physical size throws and nulls the result.
            double vView;
            SizeF physicalSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            float[] focalLengths = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            if (focalLengths != null && focalLengths.length > 0) {
                vView = Math.atan(physicalSize.getWidth() / (focalLengths[0] * 2.0f)) * 2.0;
            } else {
                // default angle in radians
                vView = 1.1f;
            }
            // The radians are converted to degrees, so the 1.1 fallback becomes about 63.0.
            cameraInfo.fov = (float) Math.toDegrees(vView);

            // Zoom counts as supported only when the maximum digital zoom is above 1.0; torch
            // support follows whether the device reports a flash unit.
            cameraInfo.maxZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            cameraInfo.isZoomSupported = cameraInfo.maxZoom > 1.0f;
            cameraInfo.isTorchSupported = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

            // camera2 gives this value in diopters, where 0 means fixed focus.
            cameraInfo.minimumFocusDistance = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);

            return cameraInfo;
        } catch (NullPointerException | CameraAccessException e) {
            return null;
        }
    }

    /**
     * Unlike a single camera failing, a CameraAccessException from getCameraIdList is logged and
     * returns null instead of a list, so callers must handle null.
     */
    @Override
    public List<CameraInfo> getCameraList(
            Context context) {
        List<CameraInfo> cameraInfoList = new ArrayList<>();
        try {
            android.hardware.camera2.CameraManager cameraManager = (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String cameraHash : cameraManager.getCameraIdList()) {
                CameraInfo cameraInfo = getCameraInfo(context, cameraHash);
                if (cameraInfo != null) {
                    cameraInfoList.add(cameraInfo);
                }
            }

            return cameraInfoList;
        } catch (CameraAccessException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }
}
