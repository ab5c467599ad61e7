/*
 * Builds CameraInfo records with the legacy android.hardware.Camera API by briefly opening each
 * camera and reading its Parameters and Camera.CameraInfo. It copies preview sizes filtered to
 * four 16:9 resolutions, preview frame-rate ranges, facing, exposure compensation, view angle,
 * zoom and torch support. getCameraList walks ids 0 to getNumberOfCameras()-1, and
 * getCameraInfo(Context, String) parses a string id; both go through the private
 * getCameraInfo(int), which releases the camera in its finally block.
 */
package cn.renridex.streamer.cameramanager;

import android.content.Context;
import android.hardware.Camera;

import com.dorsara.libstream.Streamer;

import java.util.ArrayList;
import java.util.List;

/**
 * CameraManager16.java
 * <p>Prepare list of available Size, FpsRanges and bunch of other camera parameters for Android API before 21 (android 5.0)</p>
 */
public final class CameraManager16 extends CameraManager {
    private static final String TAG = "CameraManager16";

    /**
     * A camera that cannot be opened or read yields null and is skipped, so the list can be
     * shorter than the camera count, or empty.
     */
    @Override
    public List<CameraInfo> getCameraList(
            Context context) {
        ArrayList<CameraInfo> cameraInfoList = new ArrayList<>();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int cameraId = 0; cameraId < numberOfCameras; ++cameraId) {
            CameraInfo cameraInfo = getCameraInfo(cameraId);
            if (cameraInfo != null) {
                cameraInfoList.add(cameraInfo);
            }
        }

        return cameraInfoList;
    }

    /**
     * Parameters can only be read from an open Camera. Any exception, including an open failure
     * while another client holds the camera, becomes a null result, and release still runs.
     */
    private CameraInfo getCameraInfo(
            int cameraId) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();

            CameraInfo cameraInfo = new CameraInfo();
            cameraInfo.cameraId = Integer.toString(cameraId);

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                List<Streamer.Size> videoSizes = new ArrayList<>();
                for (int sizeIndex = 0; sizeIndex < sizes.size(); sizeIndex++) {
                    Camera.Size size = sizes.get(sizeIndex);
                    // Only exact matches are kept, so 1280x960 or 720x1280 are dropped. If none
                    // match, recordSizes is an empty array; if the size list is null, recordSizes
                    // is left unset.
                    if ((size.width == 3840 && size.height == 2160) ||
                            (size.width == 1920 && size.height == 1080) ||
                            (size.width == 1280 && size.height == 720) ||
                            (size.width == 960 && size.height == 540)) {
                        videoSizes.add(new Streamer.Size(sizes.get(sizeIndex).width, sizes.get(sizeIndex).height));
                    }
                }
                cameraInfo.recordSizes = videoSizes.toArray(new Streamer.Size[0]);
            }

            // Each int[] holds the minimum at index 0 and the maximum at index 1, copied as the
            // legacy API reports them (frames per second times 1000). A null list throws here and
            // the whole camera becomes null.
            List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
            cameraInfo.fpsRanges = new Streamer.FpsRange[fpsRanges.size()];
            for (int rangeIndex = 0; rangeIndex < fpsRanges.size(); rangeIndex++) {
                cameraInfo.fpsRanges[rangeIndex] = new Streamer.FpsRange(fpsRanges.get(rangeIndex)[0], fpsRanges.get(rangeIndex)[1]);
            }

            // Back-facing maps to 1; every other facing value maps to 0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraInfo.lensFacing = 1;
            } else {
                cameraInfo.lensFacing = 0;
            }

            // Min and max are compensation indices; multiplying one by exposureStep gives EV, e.g.
            // 6 times 0.1667 is about 1 EV.
            cameraInfo.minExposure = parameters.getMinExposureCompensation();
            cameraInfo.maxExposure = parameters.getMaxExposureCompensation();
            cameraInfo.exposureStep = parameters.getExposureCompensationStep();
            cameraInfo.fov = parameters.getHorizontalViewAngle();

            // Set a default maxZoom.
            cameraInfo.maxZoom = 1.0f;
            cameraInfo.isZoomSupported = parameters.isZoomSupported();
            if (cameraInfo.isZoomSupported) {
                List<Integer> zoomRatios = parameters.getZoomRatios();
                if (zoomRatios != null) {
                    // getZoomRatios holds one percentage per zoom index, so the entry at
                    // getMaxZoom() divided by 100 is the top factor; a last ratio of 400 gives
                    // maxZoom 4.0.
                    cameraInfo.maxZoom = zoomRatios.get(parameters.getMaxZoom()) / 100f;
                }
            }

            // Torch support is true only if FLASH_MODE_TORCH appears in the supported flash modes;
            // a null list leaves it false.
            cameraInfo.isTorchSupported = false;
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes != null) {
                for (String supportedFlashMode : supportedFlashModes) {
                    if (supportedFlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        cameraInfo.isTorchSupported = true;
                        break;
                    }
                }
            }

            return cameraInfo;
        } catch (Exception e) {
            return null;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * cameraHash must be a decimal id such as "0"; Integer.valueOf runs outside the helper's try,
     * so a non-numeric string throws NumberFormatException to the caller.
     */
    @Override
    public CameraInfo getCameraInfo(Context context, String cameraHash) {
        return getCameraInfo(Integer.valueOf(cameraHash));
    }
}
