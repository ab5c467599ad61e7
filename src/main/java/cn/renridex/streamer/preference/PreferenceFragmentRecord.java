/*
 * Builds the recording settings screen from prefs_record and keeps the record-duration field tied
 * to the split-record switch. It also manages a storage-access-framework folder whose URI string
 * is kept in default SharedPreferences under saf_uri_key. The folder picker launcher is registered
 * in onCreate, before the preferences exist. Its result handler persists the read/write grant and
 * stores the URI, and onResume re-syncs the SAF switch from that stored value. updateSummary picks
 * the folder text by API level and drops an empty or zero record duration before the base class
 * draws the summary.
 */
package cn.renridex.streamer.preference;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import cn.renridex.streamer.R;
import cn.renridex.streamer.StorageUtils;

import java.io.File;

public final class PreferenceFragmentRecord extends PreferenceFragmentBase {
    /**
     * Launcher for the OpenDocumentTree picker; it is set once in onCreate, and
     * openFolderChooserDialogSAF does nothing while it is still null.
     */
    private ActivityResultLauncher<Uri> mChooseSaveFolderActivityResultLauncher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate because registerForActivityResult must be called before
        // the fragment is started; every picker result, including a cancel, reaches
        // onChooseFolderResult.
        mChooseSaveFolderActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(),
                this::onChooseFolderResult);
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.prefs_record, rootKey);

        final Context ctx = getCtx();
        // When getCtx returns null, no listeners are attached and no summaries are drawn.
        if (ctx != null) {

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            final Preference folderChooserPref = findPreference(getString(R.string.custom_dir_key));
            final SwitchPreference useSafPref = findPreference(getString(R.string.use_saf_key));
            final EditTextPreference recordDurationPref = findPreference(getString(R.string.record_duration_key));
            final SwitchPreference splitRecordPref = findPreference(ctx.getString(R.string.split_record_key));

            // All four rows must be found; if any lookup fails, none of the listeners or summaries
            // below are set up.
            if (folderChooserPref != null
                    && useSafPref != null
                    && splitRecordPref != null
                    && recordDurationPref != null) {

                recordDurationPref.setOnBindEditTextListener(e -> setNumericInputType(e));
                // The duration is editable only while splitting is on; onSharedPreferenceChanged
                // keeps this in step after later toggles.
                recordDurationPref.setEnabled(splitRecordPref.isChecked());

                // Below API 26 the SAF switch is hidden and the folder row is disabled, so neither
                // can launch the picker on those versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    useSafPref.setEnabled(false);
                    useSafPref.setVisible(false);
                    folderChooserPref.setEnabled(false);
                } else {
                    useSafPref.setOnPreferenceClickListener(p -> toggleSafFolder(sharedPreferences, useSafPref, p));
                    folderChooserPref.setOnPreferenceClickListener(p -> onChooseFolderClick(p));
                }

                // The custom_dir summary is not set here; onResume draws it, because it depends on
                // a URI that may change while the picker is open.
                updateSummary(getString(R.string.record_duration_key));
                updateSummary(getString(R.string.pref_snapshot_format_key));
                updateSummary(getString(R.string.snapshot_quality_key));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Context ctx = getCtx();
        if (ctx != null) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            final SwitchPreference useSafPref = findPreference(getString(R.string.use_saf_key));
            if (useSafPref != null) {
                // The checked state is derived from whether saf_uri_key holds a value, not from
                // the switch's own saved boolean. For example, a picker the user backed out of
                // leaves the key absent, so the switch shows off on return.
                useSafPref.setChecked(sharedPreferences.getString(getString(R.string.saf_uri_key), null) != null);
                updateSummary(getString(R.string.custom_dir_key));
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);

        final Context ctx = getCtx();
        // Only split_record changes are handled here; every other key is left to the base class.
        if (ctx != null && ctx.getString(R.string.split_record_key).equals(key)) {
            final SwitchPreference splitRecordPref = findPreference(ctx.getString(R.string.split_record_key));
            final EditTextPreference recordDurationPref = findPreference(ctx.getString(R.string.record_duration_key));
            if (splitRecordPref != null && recordDurationPref != null) {
                recordDurationPref.setEnabled(splitRecordPref.isChecked());
            }
        }
    }

    private static void setNumericInputType(EditText e) {
        // Limits the keyboard to plain digits; updateSummary still rejects empty or zero text
        // after it is stored.
        e.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * With no stored URI, a tap opens the picker, and the URI is saved later in
     * onChooseFolderResult. With a stored URI, the tap forgets it, unchecks the switch and redraws
     * the folder summary with the default location. Returning false leaves the click unhandled, so
     * default preference handling still runs.
     */
    private boolean toggleSafFolder(SharedPreferences sharedPreferences, SwitchPreference useSafPref, Preference p) {
        if (sharedPreferences.getString(getString(R.string.saf_uri_key), null) == null) {
            openFolderChooserDialogSAF();
        } else {
            sharedPreferences.edit().remove(getString(R.string.saf_uri_key)).apply();
            useSafPref.setChecked(false);
            updateSummary(getString(R.string.custom_dir_key));
        }
        return false;
    }

    /**
     * The folder row opens the picker even when a URI is already stored; a new pick overwrites
     * saf_uri_key.
     */
    boolean onChooseFolderClick(Preference p) {
        openFolderChooserDialogSAF();
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void openFolderChooserDialogSAF() {
        if (mChooseSaveFolderActivityResultLauncher != null) {
            try {
                // A null input starts the tree picker with no initial folder; if no activity can
                // handle it, the ActivityNotFoundException is ignored and nothing changes.
                mChooseSaveFolderActivityResultLauncher.launch(null);
            } catch (ActivityNotFoundException ex) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void onChooseFolderResult(@Nullable Uri result) {
        // A null result means the picker was dismissed without a choice, so preferences stay as
        // they were.
        if (result != null) {
            final Context ctx = getCtx();
            if (ctx != null) {
                final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                try {
                    // The URI string is written only after the persistable read/write grant call
                    // returns without throwing, so the grant outlives the app process.
                    ctx.getContentResolver().takePersistableUriPermission(
                            result,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // persist permission
                    sharedPrefs.edit().putString(getString(R.string.saf_uri_key), result.toString()).apply();
                } catch (SecurityException e) {
                    Toast.makeText(ctx, R.string.saf_permission_failed, Toast.LENGTH_LONG).show();
                    // On a refused grant the user sees a toast, and any earlier URI is removed as
                    // well, so onResume will show the SAF switch as off.
                    sharedPrefs.edit().remove(getString(R.string.saf_uri_key)).apply();
                }
            }
        }
    }

    @Override
    public void updateSummary(@NonNull String key) {
        final Context ctx = getCtx();
        if (ctx != null) {
            if (getString(R.string.custom_dir_key).equals(key)) {
                Preference currentPathPref = findPreference(key);
                if (currentPathPref != null) {
                    // Order of choice for the folder summary: a stored SAF URI first; then, on API
                    // 29 and above, fixed DCIM and Podcasts subfolder text; otherwise the absolute
                    // path from StorageUtils.getDirectory(). If that directory does not exist, the
                    // old summary is left unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                        final String safUri = sharedPreferences.getString(getString(R.string.saf_uri_key), null);
                        if (safUri != null) {
                            currentPathPref.setSummary(safUri);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            currentPathPref.setSummary(Environment.DIRECTORY_DCIM + "/"
                                    + "CMN" + ", "
                                    + Environment.DIRECTORY_PODCASTS + "/"
                                    + "CMN");
                        } else {
                            File subDir = StorageUtils.getDirectory();
                            if (subDir != null && subDir.isDirectory() && subDir.exists()) {
                                currentPathPref.setSummary(subDir.getAbsolutePath());
                            }
                        }
                    } else {
                        File subDir = StorageUtils.getDirectory();
                        if (subDir != null && subDir.isDirectory() && subDir.exists()) {
                            currentPathPref.setSummary(subDir.getAbsolutePath());
                        }
                    }
                }
            } else if (getString(R.string.pref_snapshot_format_key).equals(key)) {
                final ListPreference formatPref = findPreference(getString(R.string.pref_snapshot_format_key));
                final ListPreference qualityPref = findPreference(getString(R.string.snapshot_quality_key));
                // The format summary is drawn only when both the format and quality lists exist in
                // the screen.
                if (formatPref != null && qualityPref != null) {
                    super.updateSummary(key);
                }
            } else if (getString(R.string.record_duration_key).equals(key)) {
                EditTextPreference recordDurationPref = findPreference(getString(R.string.record_duration_key));
                if (recordDurationPref != null) {
                    try {
                        String recordDuration = recordDurationPref.getText();
                        // Blank text or a value of zero goes to the same catch as unparsable text.
                        // For example, "0", "" and "abc" remove record_duration_key from
                        // SharedPreferences, while "15" is kept. The base summary is drawn in
                        // every case.
                        if (recordDuration.isEmpty() || Integer.parseInt(recordDuration) == 0) {
                            throw new NumberFormatException();
                        }
                    } catch (NumberFormatException e) {
                        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                        sharedPreferences.edit().remove(key).apply();
                    }
                    super.updateSummary(key);
                }
            } else {
                super.updateSummary(key);
            }
        }
    }

    @StringRes
    @Override
    public int getTitleRes() {
        return R.string.pref_activity_header_record;
    }
}
