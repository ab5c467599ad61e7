package cn.renridex.streamer.cameramanager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import cn.renridex.streamer.R;

import com.dorsara.libstream.Streamer;
import com.dorsara.libstream.StreamerGLBuilder;

import java.util.List;

/** Hands the device's cameras to the streamer builder. */
public final class CameraListUtils {
    private CameraListUtils() {
    }

    private static StreamerGLBuilder.CameraConfig config(CameraInfo camera, String physicalCameraId, Streamer.Size size) {
        StreamerGLBuilder.CameraConfig config = new StreamerGLBuilder.CameraConfig();
        config.cameraId = camera.cameraId;
        config.physicalCameraId = physicalCameraId;
        config.videoSize = size;
        config.maxZoom = camera.maxZoom;
        config.torchSupported = camera.isTorchSupported;
        return config;
    }

    /**
     * Adds the active camera first, then the first camera facing the other way, so that flip
     * switches between them. Returns whether there is a camera to flip to.
     */
    public static boolean addCameras(Context context, StreamerGLBuilder builder, List<CameraInfo> cameraList,
                                     CameraInfo activeCamera, Streamer.Size captureSize, boolean camera2) {
        builder.addCamera(config(activeCamera, null, captureSize));
        builder.setCameraId(activeCamera.cameraId, null);
        for (CameraInfo camera : cameraList) {
            if (camera != activeCamera && camera.lensFacing != activeCamera.lensFacing) {
                builder.addCamera(config(camera, null, captureSize));
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the host and guest cameras chosen for concurrent capture. Returns the host's id, or null
     * when either is not a camera of the list.
     */
    public static String addConcurrentCameras(Context context, StreamerGLBuilder builder, List<CameraInfo> cameraList,
                                              Streamer.Size captureSize, float fps) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String hostId = prefs.getString(context.getString(R.string.concurrent_cam_host_key), "-1");
        String guestId = prefs.getString(context.getString(R.string.concurrent_cam_guest_key), "-1");
        CameraInfo host = null;
        CameraInfo guest = null;
        for (CameraInfo camera : cameraList) {
            if (camera.cameraId.equals(hostId)) {
                host = camera;
            } else if (camera.cameraId.equals(guestId)) {
                guest = camera;
            }
        }
        if (host == null || guest == null) {
            return null;
        }
        builder.addCamera(config(host, null, captureSize));
        builder.addCamera(config(guest, null, captureSize));
        builder.setCameraId(host.cameraId, null);
        return host.cameraId;
    }
}
