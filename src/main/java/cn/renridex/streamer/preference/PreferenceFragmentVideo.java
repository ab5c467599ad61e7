/*
 * Builds the video and camera settings screen and fills its list preferences with the cameras,
 * record sizes, frame-rate ranges, exposure steps, encoder profiles and concurrent-camera
 * combinations that the device reports. onCreatePreferences first runs initCameraList, which
 * stores cameraList; the concurrent-camera setup, the bitrate recommendation and findCameraInfo
 * all read that list, so it must load first. updateSummary for the camera key rebuilds the size,
 * fps and exposure lists for the chosen camera, and the fps list index is turned into separate
 * stored min and max values. onSharedPreferenceChanged reacts to each edited key by toggling
 * visibility, refilling dependent lists or writing a new recommended bitrate.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraMetadata;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import cn.renridex.streamer.R;
import cn.renridex.streamer.SettingsUtils;
import cn.renridex.streamer.cameramanager.CameraInfo;
import cn.renridex.streamer.cameramanager.CameraManager;
import cn.renridex.streamer.cameramanager.ConcurrentCameraInfo;

import com.dorsara.libstream.Streamer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Video and camera settings screen.
 */

public final class PreferenceFragmentVideo extends PreferenceFragmentBase {
    /**
     * Filled by importConcurrentCameraCombinations in initConcurrentCameras; the set, host, guest,
     * fps and size selectors are all read from it, keyed by set hash.
     */
    private final ConcurrentCameraInfo concurrentCameras = new ConcurrentCameraInfo();
    /**
     * Stays null until initCameraList runs; calculateBitrate and initConcurrentCameras return
     * early while it is null.
     */
    private List<CameraInfo> cameraList;
    /**
     * Camera API choice read from settings in initCameraList; it picks which camera list is
     * fetched and helps decide whether sub-camera selection is shown.
     */
    private boolean isUsingCamera2;

    /**
     * Bind listener for the bitrate field: TYPE_CLASS_NUMBER without signed or decimal flags gives
     * a digits-only keyboard.
     */
    static void applyNumberInputType(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Same digits-only keyboard, bound to the key frame interval field.
     */
    static void applyNumberInputTypeAlt(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Values under 1000 are returned unchanged; larger ones are divided with integer division, so
     * 30000 gives 30, 15 gives 15 and 29970 gives 29.
     */
    private int fps(int range) {
        /* some devices report fps in multiplied format (x1000) */
        return range < 1000 ? range : range / 1000;
    }

    /**
     * Writes the recommended bitrate into the bitrate field only when the camera list is loaded
     * and the bitrate table switch is on; the switch default comes from a resource string parsed
     * as a boolean. The bitrate key has no branch in onSharedPreferenceChanged here, so writing it
     * does not call back into this method.
     */
    private void calculateBitrate(Context context) {
        if (cameraList == null) {
            return;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useBitrateTable = sharedPref.getBoolean(context.getString(R.string.use_bitrate_table_key), Boolean.parseBoolean(context.getString(R.string.use_bitrate_table_default)));
        if (!useBitrateTable) {
            return;
        }
        // Can be 0 when no active camera is found; the field then receives the text "0".
        int bitrateKbps = recommendedBitrateKbps(context);

        EditTextPreference editText = findPreference(getString(R.string.bitrate_key));
        if (editText != null) {
            String value = Integer.toString(bitrateKbps);
            editText.setText(value);
        }
    }

    /**
     * In single-camera mode the size and fps come from the active camera in cameraList; in any
     * concurrent mode they come from the concurrent size and fps settings. Only the frame height
     * is passed to the table lookup, along with the codec type and fps.
     */
    private int recommendedBitrateKbps(Context context) {
        Streamer.CONCURRENT_CAMERA_MODE mode = SettingsUtils.concurrentCameraMode(context);
        String videoType = SettingsUtils.videoType(context);
        Streamer.Size videoSize;
        float fpsRange;
        if (mode == Streamer.CONCURRENT_CAMERA_MODE.OFF) {
            CameraInfo cameraInfo = SettingsUtils.getActiveCameraInfo(context, cameraList);
            if (cameraInfo == null) {
                return 0;
            }
            videoSize = SettingsUtils.findVideoSize(context, cameraInfo);
            fpsRange = SettingsUtils.findFps(context, cameraInfo.fpsRanges);
        } else {
            videoSize = SettingsUtils.concurrentCameraVideoSize(context);
            fpsRange = SettingsUtils.concurrentCameraFps(context);
        }
        return SettingsUtils.recommendedBitrateKbps(videoType, videoSize.height, fpsRange);
    }

    /**
     * Rebuilds the exposure compensation list from the camera's integer range. With no camera the
     * list is disabled and keeps its current summary.
     */
    private void initExposure(CameraInfo cameraInfo) {
        ListPreference listPref = findPreference(getString(R.string.exposure_compensation_key));
        if (listPref == null) {
            return;
        }
        if (cameraInfo == null) {
            listPref.setEnabled(false);
            CharSequence summary = listPref.getEntry();
            listPref.setSummary(summary);
            return;
        }
        listPref.setEnabled(true);

        // One entry per integer index from min to max; with min -12 and max 12 this is 25 slots,
        // matching the 25 loop passes.
        int count = (cameraInfo.maxExposure + Math.abs(cameraInfo.minExposure)) + 1;

        String[] exposureEntries = new String[count];
        String[] exposureValues = new String[count];

        // The first label is the lower bound in EV. Each step then adds
        // exposureStep, so with step 1/6 and min -12 the labels run -2, -1.8, -1.7 and so on.
        float exposureValue = cameraInfo.minExposure * cameraInfo.exposureStep;
        // The positive pattern adds a plus sign and one optional decimal: 0.5 shows "+0.5", 2.0
        // shows "+2", and -1.8333 shows "-1.8".
        DecimalFormat exposureFormat = new DecimalFormat("+0.#;-0.#");

        int index = 0;
        for (int exposureIndex = cameraInfo.minExposure;
                  exposureIndex <= cameraInfo.maxExposure;
                  exposureIndex++) {
            // Stored values are the integer compensation indices, while the visible labels are the
            // matching EV amounts.
            exposureValues[index] = Integer.toString(exposureIndex);
            // Index zero is labelled plain "0" instead of a signed form; the running float sum may
            // also drift slightly away from exact zero after many additions.
            exposureEntries[index] = exposureIndex == 0 ? "0" : exposureFormat.format(exposureValue);
            exposureValue += cameraInfo.exposureStep;
            index++;
        }

        listPref.setEntries(exposureEntries);
        listPref.setEntryValues(exposureValues);

        CharSequence summary = listPref.getEntry();
        listPref.setSummary(summary);
    }

    private void initCameraList(Context ctx) {
        ListPreference listPref = findPreference(getString(R.string.cam_key));
        Preference subCameraSelect = findPreference(getString(R.string.sub_camera_select_fragment_key));
        if (listPref == null || subCameraSelect == null) {
            return;
        }

        // Read before the list is fetched because it selects which camera API CameraManager
        // queries.
        isUsingCamera2 = SettingsUtils.isUsingCamera2(ctx);
        // Sub-camera selection is shown for Camera2 with more than two cameras or when any camera has physical cameras
        cameraList = CameraManager.getCameraList(ctx, isUsingCamera2);
        // For example, Camera2 with three cameras shows the sub-camera entry at once; with two
        // cameras, or with the other API, it shows only if some camera lists physical cameras.
        boolean canUseSubCamera = isUsingCamera2 && cameraList.size() > 2;
        if (!canUseSubCamera) {
            for (CameraInfo info: cameraList) {
                if (!info.physicalCameras.isEmpty()) {
                    canUseSubCamera = true;
                    break;
                }
            }
        }
        subCameraSelect.setVisible(canUseSubCamera);
        boolean cameraFound = false;
        if (cameraList != null && !cameraList.isEmpty()) {
            listPref.setEnabled(true);

            String[] cameraNames = new String[cameraList.size()];
            String[] cameraIds = new String[cameraList.size()];

            // The current value is read before the entries are replaced so a still-present camera
            // stays selected.
            String value = listPref.getValue();
            for (int index = 0; index < cameraList.size(); index++) {
                CameraInfo cameraInfo = cameraList.get(index);
                // Back, front and external cameras get labelled names built with the id; any other
                // facing value shows the bare id.
                switch (cameraInfo.lensFacing) {
                    case CameraMetadata.LENS_FACING_BACK:
                        cameraNames[index] = getString(R.string.camera_back, cameraInfo.cameraId);
                        break;
                    case CameraMetadata.LENS_FACING_FRONT:
                        cameraNames[index] = getString(R.string.camera_front, cameraInfo.cameraId);
                        break;
                    case CameraMetadata.LENS_FACING_EXTERNAL:
                        cameraNames[index] = getString(R.string.camera_external, cameraInfo.cameraId);
                        break;
                    default:
                        cameraNames[index] = cameraInfo.cameraId;
                }
                // Entry values are the raw camera ids, which is what findCameraInfo later matches.
                cameraIds[index] = cameraInfo.cameraId;
                if (cameraIds[index].equals(value)) {
                    cameraFound = true;
                }
            }

            listPref.setEntries(cameraNames);
            listPref.setEntryValues(cameraIds);

            // When the stored id is not in the new list, for instance after the camera API
            // changes, the first camera is selected.
            if (!cameraFound) {
                listPref.setValue(cameraIds[0]);
            }

            CharSequence summary = listPref.getEntry();
            listPref.setSummary(summary);
        } else {
            // An empty list disables the selector and shows the no-camera message in place of an
            // entry.
            listPref.setEnabled(false);

            String summary = getString(R.string.no_camera_found);
            listPref.setSummary(summary);

        }
    }

    /**
     * Fills both profile lists, restores each stored choice, and shows only the list for the codec
     * currently selected.
     */
    private void initProfilesList(Context context) {
        ListPreference pAvc = findPreference(getString(R.string.avc_codec_profile_key));
        ListPreference pHevc = findPreference(getString(R.string.hevc_codec_profile_key));
        if (pAvc == null || pHevc == null) {
            return;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String videoType = SettingsUtils.videoType(context);

        fillProfileslist(pAvc, MediaFormat.MIMETYPE_VIDEO_AVC, SettingsUtils.AVC_PROFILES, SettingsUtils.AVC_LEVELS);
        // The value is set again after the entries are replaced, falling back to the "none" option
        // value when nothing is stored.
        pAvc.setValue(sharedPref.getString(getString(R.string.avc_codec_profile_key), getString(R.string.option_value_none)));
        pAvc.setVisible(MediaFormat.MIMETYPE_VIDEO_AVC.equals(videoType));

        fillProfileslist(pHevc, MediaFormat.MIMETYPE_VIDEO_HEVC, SettingsUtils.HEVC_PROFILES, SettingsUtils.HEVC_LEVELS);
        pHevc.setValue(sharedPref.getString(getString(R.string.hevc_codec_profile_key), getString(R.string.option_value_none)));
        pHevc.setVisible(MediaFormat.MIMETYPE_VIDEO_HEVC.equals(videoType));
    }

    /**
     * The list always starts with a "none" entry; each profile the encoder reports that has a name
     * in the profiles map adds one more. If no encoder is found for the type, the list is left as
     * it is.
     */
    private void fillProfileslist(ListPreference listPref, String videoType, Map<Integer, String> profiles, Map<Integer, String> levels) {
        MediaCodecInfo codec = SettingsUtils.selectCodec(videoType);
        if (codec == null) {
            return;
        }
        List<String> profileNamesList = new ArrayList<>();
        List<String> profileValuesList = new ArrayList<>();

        profileNamesList.add(getString(R.string.option_none));
        profileValuesList.add(getString(R.string.option_value_none));
        // Counts matched entries; the list is enabled only with at least two, so a single
        // supported profile leaves just "none" plus that profile in a disabled list.
        int variants = 0;
        MediaCodecInfo.CodecProfileLevel[] profileLevels = codec.getCapabilitiesForType(videoType).profileLevels;
        // The encoder reports profile and level pairs, so a profile listed at several levels adds
        // one entry and one count per pair.
        for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevels) {
            String profileName = profiles.get(profileLevel.profile);
            if (profileName != null) {
                profileNamesList.add(profileName);
                profileValuesList.add(Integer.toString(profileLevel.profile));
                variants++;
            }
        }
        CharSequence[] profileNames = new CharSequence[profileNamesList.size()];
        CharSequence[] profileValues = new CharSequence[profileValuesList.size()];
        // The arrays are sized exactly to the lists, so toArray fills them in place.
        CharSequence[] profileNamesArray = profileNamesList.toArray(profileNames);
        CharSequence[] profileValuesArray = profileValuesList.toArray(profileValues);
        listPref.setEntries(profileNamesArray);
        listPref.setEntryValues(profileValuesArray);
        listPref.setEnabled(variants > 1);
    }

    private void updateAll() {
        // Concurrent mode comes first, then the camera key, whose branch in updateSummary rebuilds
        // the size, fps and exposure lists before their own summaries are refreshed below. The fps
        // range key is not listed because initFpsRanges sets that summary itself.
        updateSummary(getString(R.string.concurrent_camera_mode_key));
        updateSummary(getString(R.string.cam_key)); // includes fpsRange, videoSize and Exposure
        updateSummary(getString(R.string.video_size_key));
        updateSummary(getString(R.string.video_orientation_key));
        updateSummary(getString(R.string.live_rotation_mode_key));
        updateSummary(getString(R.string.focus_mode_key));
        updateSummary(getString(R.string.awb_mode_key));
        updateSummary(getString(R.string.antibanding_mode_key));
        updateSummary(getString(R.string.concurrent_cam_video_orientation_key));
        updateSummary(getString(R.string.bitrate_key));
        updateSummary(getString(R.string.video_bitrate_mode_key));
        updateSummary(getString(R.string.key_frame_interval_key));
        updateSummary(getString(R.string.video_codec_key));
        updateSummary(getString(R.string.avc_codec_profile_key));
        updateSummary(getString(R.string.hevc_codec_profile_key));
        updateSummary(getString(R.string.video_stabilization_mode_key));
        updateSummary(getString(R.string.optical_stabilization_mode_key));
        updateSummary(getString(R.string.noise_reduction_mode_key));
        updateSummary(getString(R.string.adaptive_bitrate_key));
    }

    /**
     * Rebuilds the record size list for the given camera; with no camera it is disabled and keeps
     * its current summary.
     */
    private void initVideoSize(CameraInfo cameraInfo) {
        ListPreference listPref = findPreference(getString(R.string.video_size_key));
        if (listPref == null) {
            return;
        }
        if (cameraInfo == null) {
            listPref.setEnabled(false);
            CharSequence summary = listPref.getEntry();
            listPref.setSummary(summary);
            return;
        }
        listPref.setEnabled(true);

        String[] videoSizeNames = new String[cameraInfo.recordSizes.length];
        String[] videoSizeValues = new String[cameraInfo.recordSizes.length];

        boolean pictureSizeFound = false;
        String value = listPref.getValue();
        for (int index = 0; index < cameraInfo.recordSizes.length; index++) {
            videoSizeNames[index] = cameraInfo.recordSizes[index].toString();
            // Values are positions in the camera's recordSizes array, not dimensions, so a stored
            // value means a different size when the camera's list order differs.
            videoSizeValues[index] = Integer.toString(index);
            if (videoSizeValues[index].equals(value)) {
                pictureSizeFound = true;
            }
        }

        listPref.setEntries(videoSizeNames);
        listPref.setEntryValues(videoSizeValues);

        // A stored index outside the new list falls back to the first size.
        if (!pictureSizeFound) {
            listPref.setValue(videoSizeValues[0]);
        }

        CharSequence summary = listPref.getEntry();
        listPref.setSummary(summary);
    }

    /**
     * Builds the fps list with a leading "none" entry and one entry per camera range. With no
     * camera or fewer than two ranges the list is disabled and the stored min and max keys are
     * removed, so no fixed range stays in effect.
     */
    private void initFpsRanges(CameraInfo cameraInfo) {
        ListPreference listPref = findPreference(getString(R.string.fps_range_key));
        if (listPref == null) {
            return;
        }
        final Context context = getCtx();
        if (context == null) {
            return;
        }
        if (cameraInfo == null || cameraInfo.fpsRanges == null || cameraInfo.fpsRanges.length < 2) {
            listPref.setEnabled(false);
            String summary = getString(R.string.fps_range_none);
            listPref.setSummary(summary);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.remove(getString(R.string.fps_range_min_key));
            editor.remove(getString(R.string.fps_range_max_key));
            editor.apply();
            return;
        }

        // The selection comes from the stored min and max pair, not from the list's own value,
        // because indices can change between cameras.
        Streamer.FpsRange prefFpsRange = SettingsUtils.fpsRange(context);

        String[] fpsRangeValues = new String[cameraInfo.fpsRanges.length + 1];
        String[] fpsRangeNames = new String[cameraInfo.fpsRanges.length + 1];

        fpsRangeNames[0] = getString(R.string.fps_range_none);
        // Entry 0 means no range; camera ranges take values 1 and up, so value n refers to
        // fpsRanges[n - 1].
        fpsRangeValues[0] = Integer.toString(0);

        int prefIndex = 0;
        int index = 0;
        for (Streamer.FpsRange fpsRange : cameraInfo.fpsRanges) {
            index++;
            if (fpsRange.fpsMin == fpsRange.fpsMax) {
                /* fixed frame rate */
                fpsRangeNames[index] = getString(R.string.fps_range_fixed, fps(fpsRange.fpsMax));
            } else {
                fpsRangeNames[index] = getString(R.string.fps_range_variable,
                                                 fps(fpsRange.fpsMin), fps(fpsRange.fpsMax));
            }
            fpsRangeValues[index] = Integer.toString(index);
            // For ranges 15-15 and 30-30 with 30-30 stored, prefIndex ends at 2; with no
            // FpsRange.equals match it stays 0 and "none" is selected.
            if (fpsRange.equals(prefFpsRange)) {
                prefIndex = index;
            }
        }

        listPref.setEnabled(true);
        listPref.setEntries(fpsRangeNames);
        listPref.setEntryValues(fpsRangeValues);

        // Stores the index; updateSummary for the fps key maps it back to min and max values.
        listPref.setValue(fpsRangeValues[prefIndex]);
        CharSequence summary = fpsRangeNames[prefIndex];
        listPref.setSummary(summary);
    }

    private void initConcurrentCameras(Context context) {
        // Concurrent capture needs Android 11 (API 30) or later and a loaded camera list;
        // otherwise all concurrent controls are hidden.
        if (cameraList == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            showConcurrentCameras(false, false);
            return;
        }

        concurrentCameras.importConcurrentCameraCombinations(context, cameraList);
        boolean modeSupport = false;
        if (concurrentCameras.isSupported()) {
            // The concurrent category is used only when the device supports it and the stored mode
            // is not OFF.
            modeSupport = SettingsUtils.concurrentCameraMode(context) != Streamer.CONCURRENT_CAMERA_MODE.OFF;
            String setHash = initSetOfCameras(context);
            if (setHash != null) {
                populateConcurrentCamerasSelectors(context, setHash);
            }
        }
        showConcurrentCameras(concurrentCameras.isSupported(), modeSupport);
    }

    /**
     * Fills the set selector with display names as entries and set hashes as values, keeps the
     * stored hash when it is still offered and otherwise picks the first set. Returns the value
     * now selected, or null when the preference is missing.
     */
    private String initSetOfCameras(Context context) {
        ListPreference listSetOfCameras = findPreference(context.getString(R.string.concurrent_cam_set_key));
        if (listSetOfCameras == null) {
            return null;
        }

        List<String> allSetsHashArray = concurrentCameras.hashes();

        String currentHash = listSetOfCameras.getValue();

        String[] names = new String[allSetsHashArray.size()];
        String[] hashes = Arrays.copyOf(allSetsHashArray.toArray(), allSetsHashArray.size(), String[].class);

        int pos = 0;
        for (String current : allSetsHashArray) {
            names[pos] = concurrentCameras.displayName(current);
            pos++;
        }
        listSetOfCameras.setEntries(names);
        listSetOfCameras.setEntryValues(hashes);
        if (!allSetsHashArray.contains(currentHash)) {
            currentHash = hashes[0];
            listSetOfCameras.setValue(currentHash);
        }

        CharSequence summary = listSetOfCameras.getEntry();
        listSetOfCameras.setSummary(summary);
        // With only one combination there is nothing to choose, so the selector is disabled.
        listSetOfCameras.setEnabled(allSetsHashArray.size() > 1);
        return listSetOfCameras.getValue();
    }

    /**
     * Refills host, guest, fps and size selectors for one camera set, returning early if any
     * preference is missing or the hash is not a known set.
     */
    private void populateConcurrentCamerasSelectors(Context context, String setOfCamerasHash) {
        ListPreference hostCameraPref = findPreference(context.getString(R.string.concurrent_cam_host_key));
        ListPreference guestCameraPref = findPreference(context.getString(R.string.concurrent_cam_guest_key));
        ListPreference fpsPref = findPreference(context.getString(R.string.concurrent_cam_fps_key));
        ListPreference videoSizePref = findPreference(context.getString(R.string.concurrent_cam_video_size_key));

        if (hostCameraPref == null
            || guestCameraPref == null
            || fpsPref == null
            || videoSizePref == null) {
            return;
        }
        if (!concurrentCameras.hashes().contains(setOfCamerasHash)) {
            return;
        }

        // ids
        List<String> cameraIdsArrayList = concurrentCameras.cameraIds(setOfCamerasHash);
        String[] cameraIds = Arrays.copyOf(cameraIdsArrayList.toArray(), cameraIdsArrayList.size(), String[].class);

        // Host and guest offer the same ids; selectOtherCamera keeps them from matching
        // afterwards.
        hostCameraPref.setEntries(cameraIds);
        hostCameraPref.setEntryValues(cameraIds);
        guestCameraPref.setEntries(cameraIds);
        guestCameraPref.setEntryValues(cameraIds);

        String currentHostCameraId = hostCameraPref.getValue();
        String currentGuestCamerId = guestCameraPref.getValue();
        // If either stored id is outside the set, both are reset together to the first two ids,
        // which requires the set to hold at least two.
        if ((!cameraIdsArrayList.contains(currentHostCameraId))
            || (!cameraIdsArrayList.contains(currentGuestCamerId))) {
            currentHostCameraId = cameraIds[0];
            hostCameraPref.setValue(currentHostCameraId);

            currentGuestCamerId = cameraIds[1];
            guestCameraPref.setValue(currentGuestCamerId);
        }

        CharSequence summary = hostCameraPref.getEntry();
        hostCameraPref.setSummary(summary);
        summary = guestCameraPref.getEntry();
        guestCameraPref.setSummary(summary);

        // fps
        List<String> fpsArrayList = concurrentCameras.fps(setOfCamerasHash);
        // Fps strings serve as both label and stored value.
        String[] fpsValues = Arrays.copyOf(fpsArrayList.toArray(), fpsArrayList.size(), String[].class);
        fpsPref.setEntries(fpsValues);
        fpsPref.setEntryValues(fpsValues);

        String currentFps = fpsPref.getValue();
        if (!fpsArrayList.contains(currentFps)) {
            // select default fps in case if previously selected fps is not supported
            String defaultFps = context.getString(R.string.default_fps);
            // For example, with offered values 15 and 30 and a default of 30, 30 is picked; if the
            // default is not offered, the first value is used.
            String currentFpsValue = fpsArrayList.contains(defaultFps) ? defaultFps : fpsArrayList.get(0);
            fpsPref.setValue(currentFpsValue);
        }

        summary = fpsPref.getEntry();
        fpsPref.setSummary(summary);
        fpsPref.setEnabled(fpsArrayList.size() > 1);

        // video size
        List<Streamer.Size> videoSizeArrayList = concurrentCameras.videoSizes(setOfCamerasHash);
        String[] videoSizePrefNames = new String[videoSizeArrayList.size()];
        String[] videoSizePrefValues = new String[videoSizeArrayList.size()];
        int index = 0;
        for (Streamer.Size videoSize : videoSizeArrayList) {
            videoSizePrefNames[index] = videoSize.toString();
            // Values store only the height, so two sizes with equal heights share one value and
            // the first such entry is matched.
            videoSizePrefValues[index] = Integer.toString(videoSize.height);
            index++;
        }

        videoSizePref.setEntries(videoSizePrefNames);
        videoSizePref.setEntryValues(videoSizePrefValues);

        if (!Arrays.asList(videoSizePrefValues).contains(videoSizePref.getValue())) {
            // An unmatched stored height falls back to the last size in the list.
            videoSizePref.setValue(videoSizePrefValues[videoSizePrefValues.length - 1]);
        }

        summary = videoSizePref.getEntry();
        videoSizePref.setSummary(summary);
        videoSizePref.setEnabled(videoSizeArrayList.size() > 1);
    }

    /**
     * hostVsGuest true means the host selection changed. If both now hold the same id, the other
     * selector moves to the first different id in its entries: with ids 0, 1, 2, host 1 and guest
     * 0, choosing host 0 sets guest to 1.
     */
    private void selectOtherCamera(Context context, boolean hostVsGuest) {
        ListPreference hostCameraPref = findPreference(context.getString(R.string.concurrent_cam_host_key));
        ListPreference guestCameraPref = findPreference(context.getString(R.string.concurrent_cam_guest_key));
        if (hostCameraPref == null || guestCameraPref == null) {
            return;
        }

        ListPreference changed = hostVsGuest ? hostCameraPref : guestCameraPref;
        ListPreference otherCamera = hostVsGuest ? guestCameraPref : hostCameraPref;

        String cameraId = changed.getValue();
        String otherCameraId = otherCamera.getValue();
        if (cameraId.equals(otherCameraId)) {
            for (CharSequence pos : otherCamera.getEntryValues()) {
                if (!cameraId.contentEquals(pos)) {
                    String newHost = pos.toString();
                    otherCamera.setValue(newHost);
                    break;
                }
            }
        }
        CharSequence summary = hostCameraPref.getEntry();
        hostCameraPref.setSummary(summary);
        summary = guestCameraPref.getEntry();
        guestCameraPref.setSummary(summary);
    }

    /**
     * The mode selector shows only when the device supports concurrent capture, the single-camera
     * category hides whenever concurrent mode is on, and the concurrent category shows only when
     * both hold.
     */
    private void showConcurrentCameras(boolean deviceSupportsConcurrent, boolean useConcurrentRunner) {
        ListPreference concurrentCamera = findPreference(getString(R.string.concurrent_camera_mode_key));
        PreferenceCategory mainCameras = findPreference(getString(R.string.pref_category_camera_key));
        // This local PreferenceCategory shadows the concurrentCameras field within this method.
        PreferenceCategory concurrentCameras = findPreference(getString(R.string.pref_category_concurrent_camera_key));

        if (concurrentCamera == null
            || mainCameras == null
            || concurrentCameras == null) {
            return;
        }
        concurrentCamera.setVisible(deviceSupportsConcurrent);
        mainCameras.setVisible(!useConcurrentRunner);
        concurrentCameras.setVisible(deviceSupportsConcurrent && useConcurrentRunner);
    }

    /**
     * Stores a placeholder in all four selectors so that the next populate call finds none of them
     * in the new set and applies its defaults: first two ids, default fps, last size. This holds
     * only while the placeholder matches no real id, fps or height.
     */
    private void unsetConcurrentCamerasSelectors(Context context) {
        ListPreference hostCameraPref = findPreference(context.getString(R.string.concurrent_cam_host_key));
        ListPreference guestCameraPref = findPreference(context.getString(R.string.concurrent_cam_guest_key));
        ListPreference fpsPref = findPreference(context.getString(R.string.concurrent_cam_fps_key));
        ListPreference videoSizePref = findPreference(context.getString(R.string.concurrent_cam_video_size_key));

        if (hostCameraPref == null
            || guestCameraPref == null
            || fpsPref == null
            || videoSizePref == null) {
            return;
        }
        String dummy = context.getString(R.string.concurrent_cam_dummy);
        hostCameraPref.setValue(dummy);
        guestCameraPref.setValue(dummy);
        fpsPref.setValue(dummy);
        videoSizePref.setValue(dummy);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Every preference is looked up after inflating; if any required one is missing, setup
        // stops before any list is filled.
        setPreferencesFromResource(R.xml.prefs_video, s);
        Context context = getCtx();
        if (context == null) {
            return;
        }

        ListPreference concurrentCamera = findPreference(getString(R.string.concurrent_camera_mode_key));
        Preference adaptiveFpsPref = findPreference(getString(R.string.adaptive_fps_key));
        ListPreference videoOrientation = findPreference(getString(R.string.video_orientation_key));
        SwitchPreference locked = findPreference(getString(R.string.live_rotation_key));
        ListPreference liveModePref = findPreference(getString(R.string.live_rotation_mode_key));
        SwitchPreference foregroundService = findPreference(getString(R.string.foreground_service_key));
        SwitchPreference useBitrateTable = findPreference(getString(R.string.use_bitrate_table_key));
        EditTextPreference pBitrate = findPreference(getString(R.string.bitrate_key));
        ListPreference videoBitrateMode = findPreference(getString(R.string.video_bitrate_mode_key));
        EditTextPreference intraFramePeriod = findPreference(getString(R.string.key_frame_interval_key));
        ListPreference codecPref = findPreference(getString(R.string.video_codec_key));
        ListPreference opticalPref = findPreference(getString(R.string.optical_stabilization_mode_key));
        ListPreference noisePref = findPreference(getString(R.string.noise_reduction_mode_key));
        ListPreference adaptiveBitratePref = findPreference(getString(R.string.adaptive_bitrate_key));

        if (concurrentCamera == null
                || adaptiveFpsPref == null
                || videoOrientation == null
                || locked == null
                || liveModePref == null
                || foregroundService == null
                || useBitrateTable == null
                || pBitrate == null
                || videoBitrateMode == null
                || intraFramePeriod == null
                || codecPref == null
                || opticalPref == null
                || noisePref == null
                || adaptiveBitratePref == null) {
            return;
        }

        // The listener runs each time the edit dialog binds its text field.
        pBitrate.setOnBindEditTextListener(PreferenceFragmentVideo::applyNumberInputType);

        intraFramePeriod.setOnBindEditTextListener(PreferenceFragmentVideo::applyNumberInputTypeAlt);

        // Must run before the concurrent setup, the bitrate calculation and updateAll, which all
        // depend on cameraList.
        initCameraList(context);

        initProfilesList(context);

        initConcurrentCameras(context);

        calculateBitrate(context);

        updateAll();

        // The stored value is an integer string; mode 0 means adaptive bitrate is off.
        int adaptiveBitrateMode = Integer.parseInt(adaptiveBitratePref.getValue());
        if (adaptiveBitrateMode == 0) {
            // Adaptive fps only applies when adaptive bitrate is on
            adaptiveFpsPref.setEnabled(false);
        }
        // The codec choice is enabled only when an HEVC encoder is found, so AVC-only devices
        // cannot switch away.
        codecPref.setEnabled(SettingsUtils.selectCodec(MediaFormat.MIMETYPE_VIDEO_HEVC) != null);

        // Block custom input when recommended bitrate is used
        pBitrate.setEnabled(!useBitrateTable.isChecked());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // When horizon is on, the orientation list and the live rotation switch are hidden;
        // otherwise the live rotation mode list shows only while the switch is on.
        boolean horizon = sharedPref.getBoolean(getString(R.string.horizon_key), Boolean.parseBoolean(getString(R.string.horizon_default)));
        if (horizon) {
            videoOrientation.setVisible(false);
            locked.setVisible(false);
        } else {
            liveModePref.setVisible(locked.isChecked());
        }
    }

    @Override
    @StringRes
    public int getTitleRes() {
        return R.string.pref_activity_header_video;
    }

    /**
     * Dispatches on the changed key; only the first matching branch runs for each change.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        super.onSharedPreferenceChanged(sharedPreferences, s);
        Context context = getCtx();
        if (context == null) {
            return;
        }

        if (context.getString(R.string.video_stabilization_mode_key).equals(s)
                || context.getString(R.string.optical_stabilization_mode_key).equals(s)) {
            String info = context.getString(R.string.video_stabilization_hint);
            showToast(info);
        } else if (context.getString(R.string.adaptive_bitrate_key).equals(s)) {
            ListPreference adaptiveBitrateMode = findPreference(context.getString(R.string.adaptive_bitrate_key));
            Preference adaptiveFps = findPreference(context.getString(R.string.adaptive_fps_key));
            if (adaptiveBitrateMode == null || adaptiveFps == null) {
                return;
            }

            // Keeps adaptive fps enabled only while adaptive bitrate is not 0, matching the setup
            // in onCreatePreferences.
            int adaptiveBitrate = Integer.parseInt(adaptiveBitrateMode.getValue());
            adaptiveFps.setEnabled(adaptiveBitrate != 0);
        } else if (context.getString(R.string.foreground_service_key).equals(s)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Clears the USB camera and radio mode settings before asking for a restart.
            sharedPref.edit()
                    .remove(context.getString(R.string.usb_camera_key))
                    .remove(context.getString(R.string.radio_mode_key))
                    .apply();
            showRestartDialog(R.string.service_restart_info);
        } else if (context.getString(R.string.video_codec_key).equals(s)) {
            ListPreference pAvc = findPreference(context.getString(R.string.avc_codec_profile_key));
            ListPreference pHevc = findPreference(context.getString(R.string.hevc_codec_profile_key));
            if (pAvc == null || pHevc == null) {
                return;
            }
            // Read from the changed preferences with AVC as the default, then only the matching
            // profile list is shown and a new bitrate is recommended for that codec.
            String videoType = sharedPreferences.getString(context.getString(R.string.video_codec_key), MediaFormat.MIMETYPE_VIDEO_AVC);
            pAvc.setVisible(MediaFormat.MIMETYPE_VIDEO_AVC.equals(videoType));
            pHevc.setVisible(MediaFormat.MIMETYPE_VIDEO_HEVC.equals(videoType));

            calculateBitrate(context);
        } else if (context.getString(R.string.use_bitrate_table_key).equals(s)) {
            SwitchPreference useBitrateTable = findPreference(context.getString(R.string.use_bitrate_table_key));
            EditTextPreference pBitrate = findPreference(context.getString(R.string.bitrate_key));
            if (useBitrateTable == null || pBitrate == null) {
                return;
            }

            calculateBitrate(context);

            // Disable custom input when recommended bitrate is used
            pBitrate.setEnabled(!useBitrateTable.isChecked());
        } else if (context.getString(R.string.cam_key).equals(s)
            || context.getString(R.string.video_size_key).equals(s)
            || context.getString(R.string.fps_range_key).equals(s)
            || context.getString(R.string.concurrent_cam_video_size_key).equals(s)
            || context.getString(R.string.concurrent_cam_fps_key).equals(s
            )) {
            // Any change to camera, size or fps, single or concurrent, changes the inputs of the
            // bitrate table.
            calculateBitrate(context);
        } else if (context.getString(R.string.live_rotation_key).equals(s)) {
            SwitchPreference locked = findPreference(getString(R.string.live_rotation_key));
            ListPreference liveModePref = findPreference(getString(R.string.live_rotation_mode_key));
            if (liveModePref == null || locked == null) {
                return;
            }
            liveModePref.setVisible(locked.isChecked());
        } else if (context.getString(R.string.concurrent_camera_mode_key).equals(s)) {
            // True is passed for device support because the mode selector is shown only when the
            // device supports it.
            showConcurrentCameras(true, SettingsUtils.concurrentCameraMode(context) != Streamer.CONCURRENT_CAMERA_MODE.OFF);
            calculateBitrate(context);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Horizon is read before its key is removed so the restart prompt reflects the state
            // before the mode change.
            boolean horizon = sharedPref.getBoolean(context.getString(R.string.horizon_key), Boolean.parseBoolean(context.getString(R.string.horizon_default)));
            sharedPref.edit()
                .remove(context.getString(R.string.camera_api_key))
                .remove(context.getString(R.string.horizon_key))
                .apply();
            if (horizon) {
                showRestartDialog(R.string.service_restart_info);
            }
        } else if (context.getString(R.string.concurrent_cam_set_key).equals(s)) {
            ListPreference listSetOfCameras = findPreference(context.getString(R.string.concurrent_cam_set_key));
            if (listSetOfCameras == null) {
                return;
            }
            String currentHash = listSetOfCameras.getValue();
            // Unsetting first makes every selector fall back to its default for the new set
            // instead of keeping values from the old one.
            unsetConcurrentCamerasSelectors(context);
            populateConcurrentCamerasSelectors(context, currentHash);
            calculateBitrate(context);
        } else if (context.getString(R.string.concurrent_cam_host_key).equals(s)) {
            selectOtherCamera(context, true);
        } else if (context.getString(R.string.concurrent_cam_guest_key).equals(s)) {
            selectOtherCamera(context, false);
        }
    }

    @Override
    public void updateSummary(String key) {
        Context context = getCtx();
        if (context == null) {
            return;
        }
        // Rebuilds the size, fps and exposure lists for the selected camera; a null camera
        // disables all three.
        if (getString(R.string.cam_key).equals(key)) {
            CameraInfo cameraInfo = findCameraInfo();
            initVideoSize(cameraInfo);
            initFpsRanges(cameraInfo);
            initExposure(cameraInfo);
            super.updateSummary(key);
        } else if (getString(R.string.fps_range_key).equals(key)) {
            ListPreference listPref = findPreference(key);
            if (listPref == null) {
                return;
            }
            // Turns the selected list index into stored min and max values: value "2" stores
            // fpsRanges[1].
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            int prefValue;
            try {
                // A value that is not a number removes both stored keys and skips the base summary
                // update.
                prefValue = Integer.parseInt(listPref.getValue());
            } catch (NumberFormatException e) {
                // no valid fps range selected
                editor.remove(getString(R.string.fps_range_min_key));
                editor.remove(getString(R.string.fps_range_max_key));
                editor.apply();
                return;
            }
            // Zero, the "none" entry, clears the range; an index beyond the camera's range count
            // leaves the stored keys unchanged.
            if (prefValue <= 0) {
                editor.remove(getString(R.string.fps_range_min_key));
                editor.remove(getString(R.string.fps_range_max_key));
                editor.apply();
            } else {
                CameraInfo cameraInfo = findCameraInfo();
                if (cameraInfo != null
                        && cameraInfo.fpsRanges != null
                        && cameraInfo.fpsRanges.length >= prefValue) {
                    editor.putInt(getString(R.string.fps_range_min_key), cameraInfo.fpsRanges[prefValue - 1].fpsMin);
                    editor.putInt(getString(R.string.fps_range_max_key), cameraInfo.fpsRanges[prefValue - 1].fpsMax);
                    editor.apply();
                }
            }
            super.updateSummary(key);
        } else if (getString(R.string.bitrate_key).equals(key)) {
            EditTextPreference editTextPref = findPreference(key);
            if (editTextPref == null) {
                return;
            }
            // Shows the raw text with the kbps unit from resources.
            CharSequence summary = getString(R.string.kbps, editTextPref.getText());
            editTextPref.setSummary(summary);
        } else if (getString(R.string.key_frame_interval_key).equals(key)) {
            EditTextPreference editTextPref = findPreference(key);
            if (editTextPref == null) {
                return;
            }
            CharSequence summary = getString(R.string.second, editTextPref.getText());
            editTextPref.setSummary(summary);
        } else if (getString(R.string.adaptive_bitrate_key).equals(key)) {
            ListPreference listPref = findPreference(getString(R.string.adaptive_bitrate_key));
            if (listPref == null) {
                return;
            }
            // Modes 1 to 3 get fixed descriptions; 0 and any other value fall back to the base
            // summary.
            int mode = Integer.parseInt(listPref.getValue());
            switch (mode) {
                case 1:
                    listPref.setSummary(getString(R.string.adaptive_bitrate_logarithmic_descend_info));
                    break;
                case 2:
                    listPref.setSummary(getString(R.string.adaptive_bitrate_ladder_ascend_info));
                    break;
                case 3:
                    listPref.setSummary(getString(R.string.adaptive_bitrate_hybrid_info));
                    break;
                default:
                    super.updateSummary(key);
                    break;
            }
        } else {
            super.updateSummary(key);
        }
    }

    @Nullable
    private CameraInfo findCameraInfo() {
        ListPreference pref = findPreference(getString(R.string.cam_key));
        if (pref == null) {
            return null;
        }
        String value = pref.getValue();
        for (CameraInfo cameraInfo: cameraList) {
            if (cameraInfo.cameraId.equals(value)) {
                return cameraInfo;
            }
        }
        return null;
    }
}
