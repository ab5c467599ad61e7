/*
 * Lets the user pick cameras from checkboxes grouped into back and front categories: one box per
 * logical camera and one per physical camera beneath it. The saved choice lives in default shared
 * preferences as a JSON array of objects, each with an id and an optional physical_id. onResume
 * rebuilds the whole screen from the camera list and the stored array. onPause writes back every
 * checked box, or removes the entry when nothing is checked or serialization fails.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import cn.renridex.streamer.R;
import cn.renridex.streamer.cameramanager.CameraInfo;
import cn.renridex.streamer.cameramanager.CameraManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PreferenceFragmentCameraSelect extends PreferenceFragmentBase {

    /**
     * Built by loadCameras and set to null in onPause; putCameras skips them while they are null.
     */
    private PreferenceCategory mBackCameras;
    private PreferenceCategory mFrontCameras;

    //
    // private methods
    //

    private void loadCameras() throws JSONException {
        final Context ctx = getCtx();
        if (ctx == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String key = getString(R.string.sub_cameras_list_key);
        String jsonStr = prefs.getString(key, null);

        Set<String> checkedIds = new HashSet<>();

        // Each stored entry becomes its id followed by its physical_id as one string. For example,
        // id 0 with physical_id 2 gives 02, the same form used below when checking physical camera
        // boxes.
        if (jsonStr != null) {
            JSONArray cameras = new JSONArray(jsonStr);
            for (int i = 0; i < cameras.length(); i++) {
                JSONObject camera = cameras.getJSONObject(i);
                checkedIds.add(camera.getString("id").concat(camera.optString("physical_id")));
            }
        }

        PreferenceScreen screen = getPreferenceScreen();
        // The screen is rebuilt from scratch each time, so a repeated onResume does not duplicate
        // rows.
        screen.removeAll();

        mBackCameras = new PreferenceCategory(ctx);
        mBackCameras.setTitle(R.string.sub_cameras_back);
        screen.addPreference(mBackCameras);

        mFrontCameras = new PreferenceCategory(ctx);
        mFrontCameras.setTitle(R.string.sub_cameras_front);
        screen.addPreference(mFrontCameras);

        for (CameraInfo camera : CameraManager.getCameraList(ctx, true)) {
            PreferenceCategory category = null;

            // Cameras with any other facing, such as external, get no row.
            switch (camera.lensFacing) {
                case CameraCharacteristics.LENS_FACING_FRONT:
                    category = mFrontCameras;
                    break;

                case CameraCharacteristics.LENS_FACING_BACK:
                    category = mBackCameras;
                    break;

                default:
                    continue;
            }

            CheckBoxPreference pref = new CheckBoxPreference(ctx);
            // The key is the JSON object to store, so putCameras can save a checked box by parsing
            // its key back. Persistence is off, so nothing is written on each click.
            pref.setKey(new JSONObject().put("id", camera.cameraId).toString());
            pref.setTitle(getString(R.string.logical_camera_list_item, camera.cameraId));
            pref.setPersistent(false);
            // A logical camera's box is matched against the stored strings by its bare id.
            pref.setChecked(checkedIds.contains(camera.cameraId));
            category.addPreference(pref);

            for (CameraInfo pc : camera.physicalCameras) {
                pref = new CheckBoxPreference(ctx);
                pref.setKey(new JSONObject()
                        .put("id", camera.cameraId)
                        .put("physical_id", pc.cameraId)
                        .toString()
                );
                // The field of view is truncated to a whole number for the title.
                pref.setTitle(getString(R.string.physical_camera_list_item, (int)pc.fov, camera.cameraId, pc.cameraId));
                pref.setPersistent(false);
                pref.setChecked(checkedIds.contains(camera.cameraId.concat(pc.cameraId)));
                category.addPreference(pref);
            }
        }

        screen.addPreference(hintPreference(ctx, "select_cameras_hint", R.string.select_cameras_hint, true));

        // A category with no cameras is hidden rather than shown empty.
        mBackCameras.setVisible(mBackCameras.getPreferenceCount() > 0);
        mFrontCameras.setVisible(mFrontCameras.getPreferenceCount() > 0);
    }

    /**
     * Appends the key object of every checked box in the category. Each child is cast to
     * CheckBoxPreference, which holds because loadCameras adds nothing else to the categories.
     */
    private void putCameras(PreferenceCategory category, JSONArray cameras) throws JSONException {
        if (category == null) {
            return;
        }

        for (int i = 0; i < category.getPreferenceCount(); i++) {
            CheckBoxPreference cp = (CheckBoxPreference)category.getPreference(i);
            if (cp.isChecked()) {
                cameras.put(new JSONObject(cp.getKey()));
            }
        }
    }

    //
    // base methods
    //

    @Override
    @StringRes
    public int getTitleRes() {
        return R.string.pref_activity_header_select_cameras;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Only an empty base screen is loaded here; the rows are built in onResume, so the list
        // reflects the current cameras and the saved choice every time the screen returns.
        addPreferencesFromResource(R.xml.pref_dummy);
    }

    @Override
    public void onPause() {
        super.onPause();

        Context ctx = getCtx();
        if (ctx == null) {
            return;
        }

        boolean saved = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        try {
            JSONArray cameras = new JSONArray();
            // Back cameras are written before front ones, each in screen order.
            putCameras(mBackCameras, cameras);
            putCameras(mFrontCameras, cameras);

            // An empty selection is stored as no entry at all rather than as an empty array.
            if (cameras.length() > 0) {
                prefs.edit().putString(getString(R.string.sub_cameras_list_key), cameras.toString()).apply();
                saved = true;
                cameras.toString();
            }
        } catch (JSONException e) {
        }

        if (!saved) {
            prefs.edit().remove(getString(R.string.sub_cameras_list_key)).apply();
        }

        // Dropped so that the next onResume builds fresh categories.
        mBackCameras = null;
        mFrontCameras = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            loadCameras();
        } catch (JSONException e) {
            Context ctx = getCtx();
            if (ctx != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                prefs.edit().remove(getString(R.string.sub_cameras_list_key)).apply();
            }
        }
    }
}
