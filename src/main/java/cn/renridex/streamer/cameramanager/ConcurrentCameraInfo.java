/*
 * Collects sets of cameras that Android 11 and newer can stream at the same time, each keyed by a
 * hash of its sorted ids. For each set it derives form data: a display name, the id list, the
 * constant frame rates all members share, and a fixed pair of video sizes.
 * importConcurrentCameraCombinations must run first. It clears old state, matches
 * CameraManager.getConcurrentCameraIds against the given cameras, and then calls
 * prepopulateFormFields. The getters look up those maps by hash, return null for unknown hashes,
 * and hand out the stored lists themselves.
 */
package cn.renridex.streamer.cameramanager;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import cn.renridex.streamer.R;

import com.dorsara.libstream.Streamer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class ConcurrentCameraInfo {
    private static final String TAG = "ConcurrentCameraInfo";

    /**
     * Each key is the decimal text of Arrays.hashCode over the sorted ids, and each value maps an
     * id to its CameraInfo. Because this is a TreeMap, iteration follows the hash strings' text
     * order, which in turn fixes the order of entryValues.
     */
    private final Map<String, Map<String, CameraInfo>> combinations = new TreeMap<>();

    /**
     * Holds the hashes of the combinations with two or more cameras, in combinations order.
     */
    private final List<String> entryValues = new ArrayList<>();
    private final Map<String, String> displayNames = new HashMap<>();

    /**
     * These three maps are keyed by the same hashes as entryValues.
     */
    private final Map<String, List<String>> cameraIds = new HashMap<>();
    private final Map<String, List<String>> fps = new HashMap<>();
    private final Map<String, List<Streamer.Size>> videoSizes = new HashMap<>();

    /**
     * Wipes the combinations along with the derived form data; clearFormFields alone keeps the
     * combinations, so the form data can be rebuilt from them.
     */
    private void clear() {
        combinations.clear();

        clearFormFields();
    }

    private void clearFormFields() {
        entryValues.clear();
        displayNames.clear();

        cameraIds.clear();
        fps.clear();
        videoSizes.clear();
    }

    private void dumpConcurrentCameraCombinations() {
        for (String cameraIdsHash : combinations.keySet()) {
            String displayName = displayNames.get(cameraIdsHash);
        }
    }

    private int injectFakeCameras(CameraInfo cameraInfo, int injectedFakeCameras, int depth) {
        Set<String> cameraIds = new TreeSet<>();
        Map<String, CameraInfo> combo = new TreeMap<>();
        for (int i = 0; i < depth; i++) {
            String cameraId = Integer.toString(++injectedFakeCameras);
            cameraInfo.cameraId = cameraId;
            cameraIds.add(cameraId);
            combo.put(cameraId, cameraInfo);
        }
        String hash = Integer.toString(Arrays.hashCode(cameraIds.toArray()));
        combinations.put(hash, combo);

        return injectedFakeCameras;
    }

    private void injectFakeCameras(CameraInfo cameraInfo) {
        int injectedFakeCameras = 1;
        final int depthTriple = 3;
        final int depthDouble = 2;

        injectedFakeCameras = injectFakeCameras(cameraInfo, injectedFakeCameras, depthDouble);
        injectedFakeCameras = injectFakeCameras(cameraInfo, injectedFakeCameras, depthTriple);

        injectFakeCameras(cameraInfo, injectedFakeCameras, depthTriple);
    }

    /**
     * Needs API 24 for List.sort and streams; it runs only from the import path, after the Android
     * R check.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void prepopulateFormFields(Context context) {
        clearFormFields();

        if (isSupported()) {
            for (Map.Entry<String, Map<String, CameraInfo>> entry : combinations.entrySet()) {
                String hash = entry.getKey();
                Map<String, CameraInfo> cameraInfoMap = entry.getValue();
                if (cameraInfoMap.size() < 2) {
                    // ignore any combination with fewer than two cameras
                    continue;
                }

                List<String> cameraIds = new ArrayList<>(cameraInfoMap.keySet());
                cameraIds.sort(StreamerUtil::strCmp);

                entryValues.add(hash);
                // Ids are joined with ", ", so the combination {0, 2} displays as "0, 2".
                displayNames.put(hash, TextUtils.join(", ", cameraIds));

                this.cameraIds.put(hash, cameraIds);

                // Frame rates are intersected across the cameras, e.g. {15,30} and {30,60} leave
                // {30}. The first camera's rates seed the list, and every later camera's rates are
                // intersected with it.
                List<Integer> fps = new ArrayList<>();
                boolean first = true;
                for (CameraInfo cameraInfo : cameraInfoMap.values()) {
                    List<Integer> possibleFps = new ArrayList<>();
                    if (cameraInfo.fpsRanges != null) {
                        for (Streamer.FpsRange range : cameraInfo.fpsRanges) {
                            // Only fixed-rate ranges count: [30, 30] contributes 30, while [15,
                            // 30] contributes nothing. A camera with null fpsRanges contributes an
                            // empty set, which empties the shared result.
                            if (range.fpsMin == range.fpsMax)  // only use constant FPS ranges
                                possibleFps.add(range.fpsMax);
                        }
                    }

                    if (first) {
                        fps.addAll(possibleFps);
                        first = false;
                    } else {
                        // The values to drop are collected first and then removed, so fps is not
                        // changed while it is being iterated.
                        List<Integer> complement = new ArrayList<>();
                        for (Integer fpsValue : fps) {
                            if (!possibleFps.contains(fpsValue)) {
                                complement.add(fpsValue);
                            }
                        }
                        fps.removeAll(complement);
                    }
                }

                // When no common fixed rate exists, the default_fps string resource is used as the
                // only choice. The list is then sorted ascending and stored as text, e.g. [60, 30]
                // becomes ["30", "60"].
                if (fps.isEmpty()) {
                    fps.add(Integer.parseInt(context.getString(R.string.default_fps)));
                }
                fps.sort(Comparator.naturalOrder());
                this.fps.put(hash, fps.stream().map(f -> Integer.toString(f)).collect(Collectors.toList()));

                // Every combination gets the same two sizes regardless of its cameras, each in its
                // own mutable list.
                videoSizes.put(hash, new ArrayList<>(Arrays.asList(new Streamer.Size(1280, 720), new Streamer.Size(1920, 1080))));
            }
        }
    }

    /**
     * Returns null for a hash that was not prepared.
     */
    public List<String> cameraIds(String hash) {
        return cameraIds.get(hash);
    }

    public String displayName(String hash) {
        return displayNames.get(hash);
    }

    public List<String> fps(String hash) {
        return fps.get(hash);
    }

    /**
     * Returns the internal list itself, so it reflects later imports and clears.
     */
    public List<String> hashes() {
        return entryValues;
    }

    /**
     * Below Android R, or with a null list, the method returns early and leaves existing state
     * untouched; otherwise it clears all state first.
     */
    public void importConcurrentCameraCombinations(Context context, List<CameraInfo> cameraInfoList) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        if (cameraInfoList == null) {
            return;
        }

        clear();

        try {
            Map<String, CameraInfo> logicalCameras = CameraInfo.toMap(cameraInfoList, true);

            // Get the concurrent camera combinations and match them to the known cameras
            android.hardware.camera2.CameraManager cameraManager = (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            Set<Set<String>> concurrentCameraIdCombinations = cameraManager.getConcurrentCameraIds();
            for (Set<String> cameraIdCombo : concurrentCameraIdCombinations) {
                // Sorting the ids into a TreeSet makes the same set produce the same hash whatever
                // order the system returns. The hash covers every reported id, so for {"0", "1",
                // "5"} with "5" unknown, the combo holds 0 and 1 but the hash is taken over all
                // three.
                Set<String> cameraIds = new TreeSet<>(cameraIdCombo);
                Map<String, CameraInfo> combo = new TreeMap<>();
                for (String cameraId : cameraIds) {
                    CameraInfo cameraInfo = logicalCameras.get(cameraId);
                    if (cameraInfo != null) {
                        // ignore IDs that are not in the given camera list
                        combo.put(cameraId, logicalCameras.get(cameraId));
                    }
                }

                if (combo.size() > 1) {
                    // ignore combinations with fewer than two valid cameras in them
                    String hash = Integer.toString(Arrays.hashCode(cameraIds.toArray()));
                    combinations.put(hash, combo);
                }
            }

            prepopulateFormFields(context);

            dumpConcurrentCameraCombinations();
        } catch (CameraAccessException e) {
            // On a camera access failure, all state is cleared, so isSupported reports false.
            clear();
        }
    }

    /**
     * True once at least one combination with two or more known cameras has been imported.
     */
    public boolean isSupported() {
        return !combinations.isEmpty();
    }

    public List<Streamer.Size> videoSizes(String hash) {
        return videoSizes.get(hash);
    }
}
