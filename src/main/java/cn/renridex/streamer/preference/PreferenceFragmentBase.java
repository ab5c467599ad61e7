/*
 * Shared base for the settings screens. It keeps at most one tracked alert dialog and one tracked
 * toast, and dismisses both when the fragment pauses. It listens to shared preference changes only
 * between onResume and onPause, and refreshes the changed preference's summary from its current
 * entry or text. onCreate registers the result launcher that openConnectionWizard needs later. The
 * wizard flow can leave a notice in the shared DataHolder, which showPostWizardNotice displays
 * once and then clears. The class also builds non-persistent button and hint rows, opens links,
 * emails a camera report, and forwards title, restart and quit requests to a SettingsActivity
 * host.
 */
package cn.renridex.streamer.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import cn.renridex.streamer.R;
import cn.renridex.streamer.cameramanager.CameraInfo;
import cn.renridex.streamer.cameramanager.CameraManager;

import java.util.Set;

abstract public class PreferenceFragmentBase extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected static final String TAG = "Settings";

    /**
     * Last dialog shown through showDialog(Builder); it is replaced by each new dialog and
     * dismissed in onPause.
     */
    protected AlertDialog mAlert;
    private ActivityResultLauncher<Intent> mConnectionWizardActivityResultLauncher;
    /**
     * Toast currently tracked by showToast(Toast); dismissToast cancels it and sets this field
     * back to null.
     */
    protected Toast mToast;

    /**
     * Static entry point that lets code outside this class route a wizard result to the private
     * notice handler; the result object itself is never read.
     */
    public static void handleWizardResult(PreferenceFragmentBase fragment, ActivityResult result) {
        fragment.showPostWizardNotice(result);
    }

    private void dismissDialog() {
        if ((mAlert != null) && mAlert.isShowing()) {
            mAlert.dismiss();
        }
    }

    private void dismissToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * The notice is cleared only after it has been shown, so a notice left while the fragment is
     * detached survives for a later call. It is shown directly rather than through showToast, so
     * onPause does not cancel it.
     */
    private void showPostWizardNotice(ActivityResult result) {
        if (DataHolder.getInstance().postWizardNotice != null) {
            Context ctx = getCtx();
            if (ctx != null) {
                Toast.makeText(ctx, DataHolder.getInstance().postWizardNotice, Toast.LENGTH_LONG).show();
                DataHolder.getInstance().postWizardNotice = null;
            }
        }
    }
    //
    // helpers
    //

    public Preference buttonPreference(@NonNull Context ctx, @NonNull String key, @StringRes int title, Preference.OnPreferenceClickListener listener) {
        Preference preference = buttonPreference(ctx, key, listener);
        preference.setTitle(title);
        return preference;
    }

    /**
     * Walks only keys that have a stored value in shared preferences, so non-persistent rows such
     * as those from buttonPreference or hintPreference keep their current enabled state.
     */
    public void enableAll(boolean on) {
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        for (String key : prefs.getAll().keySet()) {
            Preference p = findPreference(key);
            if (p != null) {
                p.setEnabled(on);
            }
        }
    }

    public Context getCtx() {
        return getContext();
    }

    /**
     * Builds a non-persistent, text-only row whose summary carries the message; visible sets its
     * initial visibility.
     */
    public Preference hintPreference(@NonNull Context ctx, @NonNull String key, @StringRes int title, boolean visible) {
        Preference preference = new Preference(ctx);
        preference.setKey(key);
        preference.setPersistent(false);
        preference.setSummary(title);
        preference.setVisible(visible);
        return preference;
    }

    //
    // base methods
    //

    @StringRes
    public int getTitleRes() {
        return R.string.title_activity_settings;
    }

    public boolean isIncomingConnection() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Result launchers have to be registered before the fragment starts, so this happens in
        // onCreate. Until then the launcher is null and openConnectionWizard returns without doing
        // anything.
        mConnectionWizardActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new MultiCallbackListener(this, 1)
        );
    }

    @Override
    public void onPause() {
        // Unregistered here and registered again in onResume, so summaries are only refreshed
        // while the screen is in the foreground.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
        dismissDialog();
        dismissToast();
    }

    @Override
    public void onResume() {
        super.onResume();

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Only a SettingsActivity host takes its title from getTitleRes, which subclasses
        // override; any other host keeps its own title.
        if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity)getActivity()).setTitle(getTitleRes());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Skipped when the fragment has no context, that is, when it is not attached.
        if (getCtx() != null) {
            updateSummary(key);
        }
    }

    public void openConnectionWizard(boolean incoming) {
        if (mConnectionWizardActivityResultLauncher == null) {
            return;
        }
        // Tablet means the masked screen size class equals XLARGE exactly; a LARGE screen, for
        // example, gets the phone wizard.
        boolean isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        // Any old notice is cleared before launch, so only a notice stored after this launch can
        // be shown afterwards.
        DataHolder.getInstance().postWizardNotice = null;
        Intent intent = new Intent(getActivity(), (isTablet) ? ConnectionWizardTabletHolder.class: ConnectionWizard.class);
        intent.putExtra("incoming_connection", incoming);
        mConnectionWizardActivityResultLauncher.launch(intent);
    }

    public void openLink(@StringRes int id) {
        // The string resource holds the URL to view; if no app can handle it, a toast is shown
        // instead of the exception escaping.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(id))));
        } catch (final ActivityNotFoundException e) {
            showToast(getString(R.string.no_browser));
        }
    }

    public void quitApp() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof SettingsActivity) {
            ((SettingsActivity)activity).quitApp();
        }
    }

    /**
     * Builds a plain-text device and camera report and hands it to a send chooser addressed to a
     * fixed recipient; does nothing while detached.
     */
    public void sendCameraInfo() {
        final Context ctx = getCtx();
        if (ctx == null) {
            return;
        }

        StringBuilder report = new StringBuilder()
                .append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(" ").append(Build.HARDWARE)
                .append(" API ").append(Build.VERSION.SDK_INT)
                .append("\n\nLarix Broadcaster 5.0.1 build 501\n\nCamera2 API:\n");

        // The list fetched with true goes under the Camera2 heading, each camera followed by its
        // physical cameras; the list fetched with false goes under the later Camera heading.
        for (CameraInfo c : CameraManager.getCameraList(ctx, true)) {
            report.append(c.toString()).append("\n");
            for (CameraInfo cp : c.physicalCameras) {
                report.append(cp.toString()).append("\n");
            }
        }

        // getConcurrentCameraIds exists from API 30, which is exactly what SDK_INT > Q admits.
        // Each combination becomes one line of space-separated ids. Any exception's message is
        // written in place of the remaining lines.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            try {
                android.hardware.camera2.CameraManager cameraManager = (android.hardware.camera2.CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
                report.append("\nConcurrent Camera Ids:\n");
                for (Set<String> s: cameraManager.getConcurrentCameraIds()) {
                    for (String ss: s) {
                        report.append(ss).append(" ");
                    }
                    report.append("\n");
                }
            } catch (Exception e) {
                report.append(e.getLocalizedMessage()).append("\n");
            }
        }

        report.append("\nCamera API:\n");

        for (CameraInfo c : CameraManager.getCameraList(ctx, false)) {
            report.append(c.toString()).append("\n");
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "sales@vendor.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Debug details");
        intent.putExtra(Intent.EXTRA_TEXT, report.toString());
        // message/rfc822 aims the chooser at email apps; a null chooser title leaves the system
        // default title.
        intent.setType("message/rfc822");

        try {
            startActivity(Intent.createChooser(intent, null));
        } catch (final ActivityNotFoundException e) {
            showToast(R.string.no_email);
        }
    }

    /**
     * Shortcut for a dialog with a single OK button; it is silently skipped when the fragment is
     * detached.
     */
    public void showDialog(@StringRes int title, @StringRes int message) {
        final Context ctx = getCtx();
        if (ctx != null) {
            showDialog(new AlertDialog.Builder(ctx)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(true)
            );
        }
    }

    public void showRestartDialog(@StringRes int title) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof SettingsActivity) {
            ((SettingsActivity)activity).showRestartDialog(title);
        }
    }

    public void showToast(@StringRes int title) {
        showToast(getString(title));
    }

    /**
     * A null key, which the platform can pass when preferences are cleared, is ignored.
     */
    public void updateSummary(String key) {
        if (key != null) {
            updateSummary(findPreference(key));
        }
    }

    public void showToast(@NonNull String message) {
        final Context ctx = getCtx();
        if (ctx != null) {
            showToast(Toast.makeText(ctx, message, Toast.LENGTH_LONG));
        }
    }

    /**
     * A ListPreference shows its selected entry label, which is null when the value matches no
     * entry; an EditTextPreference shows its raw text. Any other type keeps its summary unchanged.
     */
    public void updateSummary(Preference p) {
        if (p != null) {
            if (p instanceof ListPreference) {
                p.setSummary(((ListPreference)p).getEntry());
            } else if (p instanceof EditTextPreference) {
                p.setSummary(((EditTextPreference)p).getText());
            }
        }
    }

    public Preference buttonPreference(@NonNull Context ctx, @NonNull String key, @NonNull String title, Preference.OnPreferenceClickListener listener) {
        Preference preference = buttonPreference(ctx, key, listener);
        preference.setTitle(title);
        return preference;
    }

    /**
     * Skipped while the activity is missing or finishing. Otherwise the previously tracked toast
     * is cancelled first, so only one tracked toast shows at a time.
     */
    public void showToast(@NonNull Toast toast) {
        final Activity activity = getActivity();
        if ((activity != null) && !activity.isFinishing()) {
            dismissToast();
            mToast = toast;
            mToast.show();
        }
    }

    /**
     * Non-persistent, so a click writes nothing to shared preferences and enableAll never reaches
     * the row; both titled overloads build on this one.
     */
    public Preference buttonPreference(@NonNull Context ctx, @NonNull String key, Preference.OnPreferenceClickListener listener) {
        Preference preference = new Preference(ctx);
        preference.setKey(key);
        preference.setOnPreferenceClickListener(listener);
        preference.setPersistent(false);
        return preference;
    }

    /**
     * Replaces any dialog still showing and keeps the new one so that onPause can dismiss it;
     * nothing is shown while the activity is gone or finishing.
     */
    public void showDialog(@NonNull AlertDialog.Builder builder) {
        final Activity activity = getActivity();
        if ((activity != null) && !activity.isFinishing()) {
            dismissDialog();
            mAlert = builder.show();
        }
    }
}
