package cn.renridex.streamer.cameramanager;

import com.dorsara.libstream.Streamer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What the camera managers read of one camera (a logical camera also lists its physical ones). */
public class CameraInfo {
    public String cameraId;
    public Streamer.Size[] recordSizes;
    public Streamer.FpsRange[] fpsRanges;
    /** 1 back, 0 front, 2 other (external). */
    public int lensFacing;
    public int minExposure;
    public int maxExposure;
    public float exposureStep;
    public float fov;
    public float maxZoom = 1.0f;
    public boolean isZoomSupported;
    public boolean isTorchSupported;
    public float minimumFocusDistance;
    public final List<CameraInfo> physicalCameras = new ArrayList<>();

    /** The key of a camera: its id, or "id:physicalId" for a physical camera of a logical one. */
    public static String uuid(String cameraId, String physicalCameraId) {
        return physicalCameraId == null ? cameraId : cameraId + ":" + physicalCameraId;
    }

    /** The cameras by key, with their physical cameras when asked. */
    public static Map<String, CameraInfo> toMap(List<CameraInfo> cameras, boolean withPhysical) {
        Map<String, CameraInfo> map = new LinkedHashMap<>();
        for (CameraInfo camera : cameras) {
            map.put(uuid(camera.cameraId, null), camera);
            if (withPhysical) {
                for (CameraInfo physical : camera.physicalCameras) {
                    map.put(uuid(camera.cameraId, physical.cameraId), physical);
                }
            }
        }
        return map;
    }

    @Override
    public String toString() {
        return "camera " + cameraId + " facing=" + lensFacing
                + " sizes=" + Arrays.toString(recordSizes) + " fps=" + Arrays.toString(fpsRanges)
                + " exposure=" + minExposure + ".." + maxExposure + " step " + exposureStep
                + " fov=" + fov + " zoom=" + maxZoom + (isZoomSupported ? "" : " (no zoom)")
                + " torch=" + isTorchSupported + " minFocus=" + minimumFocusDistance
                + (physicalCameras.isEmpty() ? "" : " physical=" + physicalCameras.size());
    }
}
