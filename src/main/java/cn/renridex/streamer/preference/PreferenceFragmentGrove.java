/*
 * Builds the grove screen in code on top of an empty resource: a brief hint, followed by import
 * and export buttons. Clicks are sent to handleItemClick, which checks the preference key and
 * starts the matching action. Those actions are the host activity's import dialog, QR scanning,
 * the export activity, or one of two links. All of these steps need a context or a host activity,
 * and each is skipped when that is missing.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import cn.renridex.streamer.R;

public final class PreferenceFragmentGrove extends PreferenceFragmentBase {
    private final Preference.OnPreferenceClickListener mClickListener =
            this::handleItemClick;

    private static final String KEY_BRIEF = "brief_info";
    private static final String KEY_DESCRIPTION = "read_description";
    private static final String KEY_IMPORT = "import_grove";
    private static final String KEY_SCAN_QR_HINT = "scan_qr_hint";
    private static final String KEY_SCAN_QR = "scan_qr";
    private static final String KEY_EXPORT = "export_grove";
    private static final String KEY_TUTORIAL = "watch_tutorial";

    ///////////////////////////////////////////////////////////////////
    // Click events
    boolean handleItemClick(Preference pref) {
        String key = pref.getKey();

        // Each key matches at most one branch; unknown keys do nothing.
        if (KEY_IMPORT.equals(key)) {
            showImportGrove();
        } else if (KEY_SCAN_QR.equals(key)) {
            // Requires the host activity to be a SettingsActivity.
            SettingsActivity activity = (SettingsActivity) getActivity();
            if (activity != null) {
                activity.scanQRCode();
            }
        } else if (KEY_EXPORT.equals(key)) {
            Context ctx = getCtx();
            if (ctx != null) {
                // Export runs in a separate activity rather than in this fragment.
                startActivity(new Intent(ctx, ExportGroveActivity.class));
            }
        } else if (KEY_DESCRIPTION.equals(key)) {
            openLink(R.string.read_grove_description_link);
        } else if (KEY_TUTORIAL.equals(key)) {
            openLink(R.string.grove_tutorial_link);
        }

        // Returning false lets the library go on with its default click handling.
        return false;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The resource supplies an empty screen, and all items are added below.
        addPreferencesFromResource(R.xml.pref_dummy);
        Context ctx = getCtx();
        if (ctx == null) return;
        PreferenceGroup prefScreen = getPreferenceScreen();

        // Items appear in the order they are added: the hint, then import, then export.
        prefScreen.addPreference(hintPreference(ctx, KEY_BRIEF, R.string.grove_brief_info, false));
        prefScreen.addPreference(buttonPreference(ctx, KEY_IMPORT, R.string.import_grove, mClickListener));
        prefScreen.addPreference(buttonPreference(ctx, KEY_EXPORT, R.string.export_grove, mClickListener));
    }

    @Override
    public @StringRes int getTitleRes() {
        return R.string.pref_fragment_header_grove;
    }

    ///////////////////////////////////////////////////////////////////
    // Scanning/Importing
    private void showImportGrove() {
        // Does nothing without a context or when the host is not a SettingsActivity. The import
        // dialog is opened with an empty string.
        if (getCtx() == null) return;
        FragmentActivity activity = getActivity();
        if (activity instanceof SettingsActivity) {
            ((SettingsActivity) activity).showGroveImportDialog("");
        }
    }
}
