/*
 * Keeps one process-wide map from camera key to LensSettings. init rebuilds it from a camera list,
 * using the keys produced by CameraInfo.toMap. The two get methods read it, and both return null
 * for a key that init has not stored.
 */
package cn.renridex.streamer.ui;

import cn.renridex.streamer.cameramanager.CameraInfo;

import com.dorsara.libstream.FocusMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LensSettingsHolder {
    private final static LensSettingsHolder holder = new LensSettingsHolder();

    public static LensSettingsHolder getInstance() {
        return holder;
    }

    private final Map<String, LensSettings> settings = new HashMap<>();

    public LensSettings get(String cameraId) {
        return this.settings.get(cameraId);
    }

    // Creates lens settings for every camera in the list; manual focus counts as supported
    // when the camera reports a minimum focus distance above zero.
    public void init(List<CameraInfo> cameras, FocusMode focusMode) {
        Map<String, CameraInfo> cameraInfo = CameraInfo.toMap(cameras, true);
        // Clearing first drops settings for cameras that are absent from the new list.
        this.settings.clear();
        for (String key : cameraInfo.keySet()) {
            boolean focusManualSupported = cameraInfo.get(key).minimumFocusDistance > 0;
            LensSettings lensSettings = new LensSettings(focusManualSupported, focusMode);
            this.settings.put(key, lensSettings);
        }
    }

    public LensSettings get(String cameraId, String ext) {
        return this.settings.get(CameraInfo.uuid(cameraId, ext));
    }
}
