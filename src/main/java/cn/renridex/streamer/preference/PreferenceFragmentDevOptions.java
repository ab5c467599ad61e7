/*
 * Sets up the developer options screen from prefs_developer, attaching listeners and setting the
 * initial enabled and visible states. If any expected preference is missing, setup stops before
 * any listener is attached. handleOptionChange clears SharedPreferences keys that conflict with
 * the option just changed. The horizon, foreground service and USB camera switches each clear the
 * other two, plus radio mode, and then show a restart notice. Changing the camera API resets the
 * camera-specific settings and shows a warning instead.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import cn.renridex.streamer.R;
import cn.renridex.streamer.SettingsUtils;

import com.dorsara.libstream.Streamer;

public final class PreferenceFragmentDevOptions extends PreferenceFragmentBase {
    private final Preference.OnPreferenceChangeListener mChangeListener =
            this::handleOptionChange;

    boolean handleOptionChange(Preference pref, Object newValue) {
        Context ctx = getCtx();
        if (ctx == null) return false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        // Set by the horizon, foreground service and USB camera branches. The notice is shown
        // once, after the branches.
        boolean showRestartDialog = false;
        if (ctx.getString(R.string.horizon_key).equals(pref.getKey())) {
            // Horizon: reset foreground service, radio mode and USB camera
            prefs.edit().remove(ctx.getString(R.string.foreground_service_key))
                    .remove(ctx.getString(R.string.radio_mode_key))
                    .remove(ctx.getString(R.string.usb_camera_key))
                    .commit();
            showRestartDialog = true;
        } else if (ctx.getString(R.string.camera_api_key).equals(pref.getKey())) {
            // Switching camera API should force rest of camera settings to their defaults.
            prefs.edit().remove(ctx.getString(R.string.fps_range_min_key))
                    .remove(ctx.getString(R.string.fps_range_max_key))
                    .remove(ctx.getString(R.string.video_size_key))
                    .remove(ctx.getString(R.string.focus_mode_key))
                    .remove(ctx.getString(R.string.awb_mode_key))
                    .remove(ctx.getString(R.string.antibanding_mode_key))
                    .remove(ctx.getString(R.string.exposure_compensation_key))
                    .remove(ctx.getString(R.string.cam_key))
                    .remove(ctx.getString(R.string.sub_cameras_list_key))
                    .commit();
            AlertDialog.Builder ad = new AlertDialog.Builder(ctx)
                    .setMessage(R.string.camera_api_warning)
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(true);
            showDialog(ad);
            return true;
        } else if (getString(R.string.foreground_service_key).equals(pref.getKey())) {
            // Turning the foreground service switch on or off clears USB camera, radio mode and
            // horizon, so these modes never keep stale values alongside each other.
            prefs.edit().remove(ctx.getString(R.string.usb_camera_key))
                    .remove(ctx.getString(R.string.radio_mode_key))
                    .remove(ctx.getString(R.string.horizon_key))
                    .commit();
            showRestartDialog = true;
        } else if (getString(R.string.usb_camera_key).equals(pref.getKey())) {
            // The USB camera change also clears the video orientation. updateUsb then shows or
            // hides the USB frame settings according to the new value.
            prefs.edit().remove(ctx.getString(R.string.foreground_service_key))
                    .remove(ctx.getString(R.string.radio_mode_key))
                    .remove(ctx.getString(R.string.horizon_key))
                    .remove(ctx.getString(R.string.video_orientation_key))
                    .commit();
            updateUsb((Boolean) newValue);
            showRestartDialog = true;
        } else if (getString(R.string.use_custom_buffer_duration_key).equals(pref.getKey())) {
            // just update visibility
            Boolean sw = (Boolean) newValue;
            // The buffer-duration field is shown only while the custom-duration switch is on. If
            // the field is not found, the code falls through and still accepts the change, without
            // a dialog.
            EditTextPreference ep = findPreference(getString(R.string.circular_buffer_duration_key));
            if (ep != null) {
                ep.setVisible(sw);
                return true;
            }
        }

        if (showRestartDialog) {
            showRestartDialog(R.string.service_restart_info);
        }

        // Every change reaching this point is accepted.
        return true;
    }

    /**
     * Click handler for the diagnostics entry. It returns true, marking the click as handled.
     */
    boolean sendCameraInfoClick(Preference pref) {
        sendCameraInfo();
        return true;
    }

    boolean openUsbDocs(Preference pref) {
        openLink(R.string.usb_camera_docs_link);
        return true;
    }

    /**
     * Visibility changes only when all three USB preferences are found. Otherwise none of them is
     * touched.
     */
    private void updateUsb(boolean enabled) {
        EditTextPreference height = findPreference(getString(R.string.usb_camera_frame_height_key));
        EditTextPreference width = findPreference(getString(R.string.usb_camera_frame_width_key));
        ListPreference format = findPreference(getString(R.string.usb_camera_format_key));
        if (height != null && width != null && format != null) {
            height.setVisible(enabled);
            width.setVisible(enabled);
            format.setVisible(enabled);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_developer, rootKey);
        ListPreference cameraApi = findPreference(getString(R.string.camera_api_key));
        SwitchPreference horizon = findPreference(getString(R.string.horizon_key));
        SwitchPreference foregroundService = findPreference(getString(R.string.foreground_service_key));
        Preference sendDiagnostics = findPreference(getString(R.string.send_diagnostics_key));
        SwitchPreference useBufferDuration = findPreference(getString(R.string.use_custom_buffer_duration_key));
        EditTextPreference bufferDuration = findPreference(getString(R.string.circular_buffer_duration_key));
        SwitchPreference usbCamera = findPreference(getString(R.string.usb_camera_key));
        Preference usbCameraWarning = findPreference(getString(R.string.usb_camera_warning_key));
        // If any of these preferences is missing, no listeners are attached at all.
        if (cameraApi == null || horizon == null || foregroundService == null ||
                sendDiagnostics == null || useBufferDuration == null || bufferDuration == null ||
                usbCamera == null || usbCameraWarning == null) {
            return;
        }
        Context ctx = getCtx();
        if (ctx == null) return;
        Streamer.CONCURRENT_CAMERA_MODE ccm = SettingsUtils.concurrentCameraMode(ctx);
        cameraApi.setVisible(true);
        // The camera API and horizon options can be changed only when concurrent camera mode is
        // OFF. Horizon is also disabled while the foreground service is on. This state is computed
        // only when the screen is created.
        cameraApi.setEnabled(ccm == Streamer.CONCURRENT_CAMERA_MODE.OFF);
        horizon.setEnabled(!foregroundService.isChecked() &&
                ccm == Streamer.CONCURRENT_CAMERA_MODE.OFF);
        updateSummary(getString(R.string.volume_keys_action_key));
        cameraApi.setOnPreferenceChangeListener(mChangeListener);
        horizon.setOnPreferenceChangeListener(mChangeListener);
        foregroundService.setOnPreferenceChangeListener(mChangeListener);
        useBufferDuration.setOnPreferenceChangeListener(mChangeListener);
        updateSummary(getString(R.string.circular_buffer_duration_key));
        // The buffer-duration editor accepts only numeric input.
        bufferDuration.setOnBindEditTextListener(
                editText -> editText.setInputType(InputType.TYPE_CLASS_NUMBER));
        // The initial visibility matches what handleOptionChange applies later when the switch
        // changes.
        bufferDuration.setVisible(useBufferDuration.isChecked());
        sendDiagnostics.setOnPreferenceClickListener(this::sendCameraInfoClick);
        usbCamera.setOnPreferenceChangeListener(mChangeListener);
        updateUsb(usbCamera.isChecked());
        usbCameraWarning.setOnPreferenceClickListener(this::openUsbDocs);
    }

    @Override
    public @StringRes int getTitleRes() {
        return R.string.pref_fragment_header_advanced_options;
    }
}
