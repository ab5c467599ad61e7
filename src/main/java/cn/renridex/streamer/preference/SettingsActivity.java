/*
 * Hosts the settings screens. It always places the root preference list, and on two-pane layouts
 * it also adds a navigation panel and pushes the connections screen. goTo swaps in one screen per
 * header id, and up and back navigation adapt to the pane layout. The activity also drives
 * settings import from a typed or scanned link: the shared DeepLink instance checks and parses it,
 * a confirmation dialog applies it, and a result dialog may end the activity with RESULT_QUIT.
 * Dialogs share one fragment tag, so a new one replaces the previous one.
 */
package cn.renridex.streamer.preference;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.renridex.streamer.DeepLink;
import cn.renridex.streamer.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public final class SettingsActivity extends AppCompatActivity {

    @SuppressWarnings("unused")
    @NonNull
    private static final String TAG = "SettingsActivity";

    @NonNull
    private static final String ALERT_DIALOG = "cnf_dialog";

    /**
     * Result code handed back to the caller by quitApp. It is used by the restart dialog and by an
     * import result that needs a restart.
     */
    public static final int RESULT_QUIT = 202;

    /**
     * Header ids run from 0 to 9 in list order. makeFragment switches on them, and
     * createHeadersMap assigns titles by counting down from HELP, so both depend on these exact
     * values.
     */
    public static final int CONNECTIONS = 0;
    public static final int TALKBACK = 1;
    public static final int GROVE = 2;
    public static final int VIDEO = 3;
    public static final int AUDIO = 4;
    public static final int RECORDING = 5;
    public static final int DISPLAY = 6;
    public static final int OVERLAYS = 7;
    public static final int ADV_OPTIONS = 8;
    public static final int HELP = 9;

    /**
     * Every header id in ascending order, CONNECTIONS through HELP.
     */
    @NonNull
    public static final int[] HEADERS = new int[]{
            CONNECTIONS, TALKBACK, GROVE, VIDEO, AUDIO,
            RECORDING, DISPLAY, OVERLAYS, ADV_OPTIONS, HELP
    };

    /**
     * Stores headerName under the key nextHeader and returns that key, so the caller can subtract
     * one to reach the next lower id.
     */
    private static int makeHeadersMap_MapCall(
        @NonNull Map<Integer, Integer> map,
        final int headerName,
        final int nextHeader
    ) {
        map.put(nextHeader, headerName);
        return nextHeader;
    }

    @NonNull
    private static Map<Integer, Integer> createHeadersMap() {
        // Builds the map from HELP downward: each call stores one title under nextHeader, and the
        // next call uses nextHeader - 1. The ten calls fill keys 9, 8 and so on down to 0; for
        // example, the second call puts the advanced options title at 8, which is ADV_OPTIONS.
        // Reordering these calls would attach titles to the wrong ids.
        final Map<Integer, Integer> headersMap = new HashMap<>();
        int nextHeader;
        nextHeader = makeHeadersMap_MapCall(
                headersMap, R.string.pref_fragment_header_help_and_support, HELP
        );
        nextHeader = makeHeadersMap_MapCall(
                headersMap,
                R.string.pref_fragment_header_advanced_options,
                nextHeader - 1
        );
        nextHeader = makeHeadersMap_MapCall(
                headersMap, R.string.pref_fragment_header_overlays, nextHeader - 1
        );
        nextHeader = makeHeadersMap_MapCall(
                headersMap, R.string.pref_fragment_header_display, nextHeader - 1
        );
        nextHeader = makeHeadersMap_MapCall(
                headersMap, R.string.pref_fragment_header_mp4rec, nextHeader - 1
        );
        nextHeader = makeHeadersMap_MapCall(
                headersMap, R.string.pref_fragment_header_audio, nextHeader - 1
        );
        nextHeader = makeHeadersMap_MapCall(
                headersMap, R.string.pref_fragment_header_video, nextHeader - 1
        );
        nextHeader = makeHeadersMap_MapCall(
                headersMap, R.string.pref_fragment_header_grove, nextHeader - 1
        );
        // Key 1, the TALKBACK id, receives the incoming connection title. The last call below then
        // fills key 0, CONNECTIONS.
        nextHeader = makeHeadersMap_MapCall(
                headersMap, R.string.pref_fragment_header_incoming_connection, nextHeader - 1
        );
        //noinspection UnusedAssignment
        nextHeader = makeHeadersMap_MapCall(
                headersMap, R.string.pref_fragment_header_connection, nextHeader - 1
        );
        // Callers get a read-only view, so any put on HEADERS_MAP throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(headersMap);
    }

    /**
     * Maps each header id to the string resource of its title, built once when the class is
     * loaded.
     */
    public static final Map<Integer, Integer> HEADERS_MAP = createHeadersMap();

    /**
     * Common parent of this activity's dialogs, sharing the bundle key under which each stores its
     * message.
     */
    public static abstract class DialogFragmentBase extends DialogFragment {
        protected static final String ARG_MESSAGE = "message";

        /**
         * Returns null while the dialog is not attached to a context, so callers have to check it.
         */
        @Nullable
        public Context getCtx() {
            return getContext();
        }
    }

    /**
     * If a back stack entry was popped, up is done. Otherwise the back handling runs, which on one
     * pane goes straight to the superclass, and then the default up behaviour runs too.
     */
    private boolean onSupportNavigateUp_OnePane() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.popBackStackImmediate()) {
            return true;
        }
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * On two panes the lowest back stack entry holds the screen beside the navigation panel. Only
     * entries above it are popped; with one or no entries the activity finishes instead.
     */
    private boolean onSupportNavigateUp_TwoPane() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            return fragmentManager.popBackStackImmediate();
        }
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (getResources().getBoolean(R.bool.has_two_panes)) {
            return onSupportNavigateUp_TwoPane();
        }
        return onSupportNavigateUp_OnePane();
    }

    /**
     * Removes any dialog already shown under ALERT_DIALOG before showing the new one, so a newer
     * dialog replaces an older one instead of stacking on it. Passing false for cancelable stops
     * back presses and outside touches from closing the dialog.
     */
    private void showDialogFragment(DialogFragment dialog, boolean cancelable) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment prev = fragmentManager.findFragmentByTag(ALERT_DIALOG);
        if (prev != null) {
            fragmentManager.beginTransaction().remove(prev).commit();
        }
        dialog.setCancelable(cancelable);
        dialog.show(fragmentManager, ALERT_DIALOG);
    }

    /**
     * Shows a message whose single OK button ends the settings activity with RESULT_QUIT.
     */
    public static class RestartDialog extends DialogFragmentBase {

        /**
         * Static entry point reached through DialogClickListener kind 4.
         */
        public static void handleRestartClick(
            RestartDialog restartDialog, DialogInterface dlgInt, int i
        ) {
            restartDialog.restartClicked(dlgInt, i);
        }

        private void restartClicked(
            @SuppressWarnings("unused") DialogInterface dialog,
            @SuppressWarnings("unused") int which
        ) {
            // getActivity() can be null once the dialog is detached; the instanceof check is false
            // for null and then skips the quit.
            final FragmentActivity activity = getActivity();
            if (activity instanceof SettingsActivity) {
                ((SettingsActivity) activity).quitApp();
            }
        }

        /**
         * The message travels in the arguments bundle, which the fragment framework restores when
         * the dialog is recreated.
         */
        @NonNull
        public static RestartDialog newInstance(String message) {
            final RestartDialog dlg = new RestartDialog();
            final Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dlg.setArguments(args);
            return dlg;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Requires creation through newInstance; without arguments, getArguments() is null and
            // this line throws.
            final String message = getArguments().getString(ARG_MESSAGE);
            //noinspection DataFlowIssue
            return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.devopts_restart_title)
                .setMessage(message)
                .setPositiveButton(
                    android.R.string.ok, new DialogClickListener(this, 4
                ))
                .create()
            ;
        }
    }

    /**
     * Shown non-cancelable, so the dialog closes only through OK, which quits.
     */
    public void showRestartDialog(@StringRes int message) {
        final RestartDialog adlg = RestartDialog.newInstance(getString(message));
        showDialogFragment(adlg, false);
    }

    /**
     * RESULT_QUIT is set before finish() so the caller receives it with this activity's result.
     */
    public void quitApp() {
        setResult(RESULT_QUIT);
        finish();
    }

    /**
     * Lets the user type or edit a settings link. OK attempts the import, and the about text opens
     * the grove_about_url link.
     */
    public static class GroveImportDialog extends DialogFragmentBase {

        /**
         * Static entry point that receives the dialog's inflated view, from which the typed text
         * is read.
         */
        public static void handleImportClick(
            @NonNull GroveImportDialog groveImportDialog,
            View editTextView,
            DialogInterface dlgInt,
            int i
        ) {
            groveImportDialog.importFromInput(editTextView, dlgInt, i);
        }

        private void importFromInput(
            @NonNull View editTextView,
            @SuppressWarnings("unused") DialogInterface dialog,
            @SuppressWarnings("unused") int which
        ) {
            // The view passed in is the whole dialog layout, so the text field is looked up by id
            // inside it.
            final TextView editTextWidget = editTextView.findViewById(R.id.editUrl);
            boolean importOK = false;
            if (editTextWidget != null) {
                final String inputText = editTextWidget.getText().toString();
                Uri inputUrl;
                // The text is trimmed before parsing, so leading or trailing spaces from a paste
                // do not reach DeepLink.
                if (inputText != null && (inputUrl = Uri.parse(inputText.trim())) != null) {
                    final FragmentActivity activity = getActivity();
                    if (activity instanceof SettingsActivity) {
                        importOK = tryImportGrove((SettingsActivity) activity, inputUrl);
                    }
                }
                // A link that importGrove rejects shows the failure dialog, as long as the
                // activity is still a SettingsActivity. If the text field is missing, nothing is
                // shown at all.
                if (!importOK) {
                    final FragmentActivity activity = getActivity();
                    if (activity instanceof SettingsActivity) {
                        showImportFailedFor((SettingsActivity) activity);
                    }
                }
            }
        }

        public static void handleAboutClick(
            GroveImportDialog groveImportDialog, String forwardUrl, View view
        ) {
            groveImportDialog.openAboutLink(forwardUrl, view);
        }

        /**
         * If no app can handle the link, ActivityNotFoundException is caught and the click does
         * nothing.
         */
        private void openAboutLink(@NonNull String forwardUrl, @SuppressWarnings("unused") View view) {
            try {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(forwardUrl)
                ));
            }
            catch (ActivityNotFoundException ignored) {
            }
        }

        /**
         * The message becomes the initial text of the input field.
         */
        @NonNull
        public static GroveImportDialog newInstance(String message) {
            final GroveImportDialog dlg = new GroveImportDialog();
            final Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dlg.setArguments(args);
            return dlg;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            //noinspection DataFlowIssue
            final LayoutInflater inflater = (LayoutInflater)requireContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent because the AlertDialog takes the view through setView.
            final View legacyURL = inflater.inflate(R.layout.import_grove, null);
            final TextView aboutTextView = legacyURL.findViewById(R.id.textAbout);
            aboutTextView.setText(R.string.about_grove);
            aboutTextView.setLinksClickable(true);
            final String message = getArguments().getString(ARG_MESSAGE);
            final int messageLength = message.length();
            // An empty message leaves the field blank and without a length filter. Otherwise the
            // limit is the prefill length plus 1024; for example, a 60-character link allows up to
            // 1084 characters, so the prefill always fits with room to edit.
            if (messageLength > 0) {
                final TextView inputEditText = legacyURL.findViewById(R.id.editUrl);
                inputEditText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(1024 + messageLength)
                });
                inputEditText.setText(message);
            }
            // The about text becomes clickable and hands this dialog and the URL to
            // SupportClickListener with kind 1.
            final String forwardUrl = getString(R.string.grove_about_url);
            aboutTextView.setOnClickListener(new SupportClickListener(
                this, forwardUrl, 1
            ));
            //noinspection DataFlowIssue
            return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.import_grove)
                .setView(legacyURL)
                .setPositiveButton(
                    android.R.string.ok, new SupportDialogClickListener(
                        this, legacyURL, 1
                ))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
            ;
        }
    }

    /**
     * Reports how an import went. When restart is set, OK ends the activity with RESULT_QUIT;
     * otherwise OK only closes the dialog.
     */
    public static class GroveImportResultDialog extends DialogFragmentBase {

        protected static final String ARG_RESTART = "restart";

        @NonNull
        public static GroveImportResultDialog newInstance(String message, boolean restart) {
            final GroveImportResultDialog dlg = new GroveImportResultDialog();
            final Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            args.putBoolean(ARG_RESTART, restart);
            dlg.setArguments(args);
            return dlg;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String message = getArguments().getString(ARG_MESSAGE);
            // The flag is read once when the dialog is built and captured by the button lambda
            // below.
            final boolean restart = getArguments().getBoolean(ARG_RESTART);
            //noinspection DataFlowIssue
            return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.import_grove)
                .setMessage(message)
                .setPositiveButton(
                    android.R.string.ok, ((dialogInterface, i) -> {
                        if (restart) {
                            final FragmentActivity activity = getActivity();
                            if (activity instanceof SettingsActivity) {
                                ((SettingsActivity) activity).quitApp();
                            }
                        }
                    }
                ))
                .create();
        }
    }

    /**
     * Asks the user to confirm settings that importGrove has already parsed into DeepLink. Yes
     * applies them, and No only closes the dialog.
     */
    public static class GroveImportConfirmationDialog extends DialogFragmentBase {

        public static void handleConfirmClick(
            GroveImportConfirmationDialog groveImportDialog,
            DialogInterface dialog,
            int which
        ) {
            groveImportDialog.confirmImport(dialog, which);
        }

        private void confirmImport(
            @SuppressWarnings("unused") DialogInterface dialog,
            @SuppressWarnings("unused") int which
        ) {
            // When the dialog is detached, getCtx returns null and nothing is imported or shown.
            final Context ctx = getCtx();
            if (ctx != null) {
                // Applies the state that importGrove parsed earlier, importing settings and then
                // updating camera parameters with the same context. Afterwards it shows the
                // result, whose code resets DeepLink once the message is built.
                final DeepLink deepLink = DeepLink.getInstance();
                deepLink.importSettings(ctx);
                deepLink.updateCameraParameters(ctx);
                final FragmentActivity activity = getActivity();
                if (activity instanceof SettingsActivity) {
                    showImportSuccessFor((SettingsActivity) activity);
                }
            }
        }

        @NonNull
        public static GroveImportConfirmationDialog newInstance(String message) {
            final GroveImportConfirmationDialog dlg = new GroveImportConfirmationDialog();
            final Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dlg.setArguments(args);
            return dlg;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String message = getArguments().getString(ARG_MESSAGE);
            // The confirmation body is rendered as HTML, so its markup shows as styled text.
            final Spanned html = Html.fromHtml(message);
            //noinspection DataFlowIssue
            return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.settings_import_title)
                .setMessage(html)
                .setPositiveButton(
                    android.R.string.yes, new DialogClickListener(this, 3
                ))
                .setNegativeButton(android.R.string.no, null)
                .create()
            ;
        }
    }

    /**
     * Prefills the import field with the given text; toString() requires the argument to be
     * non-null.
     */
    public void showGroveImportDialog(CharSequence legacyURL) {
        final GroveImportDialog adlg = GroveImportDialog.newInstance(legacyURL.toString());
        showDialogFragment(adlg, false);
    }

    /**
     * Cancelable only when no restart follows, so a dialog whose OK must quit cannot be dismissed
     * by back or an outside touch.
     */
    @SuppressWarnings("SameParameterValue")
    private void showGroveImportResult(String message, boolean restart) {
        final GroveImportResultDialog adlg = GroveImportResultDialog.newInstance(message, restart);
        showDialogFragment(adlg, !restart);
    }

    private void showGroveImportFailed() {
        showGroveImportResult(getString(R.string.settings_import_failed), false);
    }

    /**
     * Reads the restart flag and result body before reset() is called at the end. An empty body is
     * replaced by the failure text, and the restart flag is kept.
     */
    private void showGroveImportSuccess() {
        final boolean restart = DeepLink.getInstance().needRestart();
        String msg = DeepLink.getInstance().getImportResultBody(this, true);
        if (msg.isEmpty()) {
            msg = getString(R.string.settings_import_failed);
        }
        showGroveImportResult(msg, restart);
        DeepLink.getInstance().reset();
    }

    /**
     * Static bridges that let the nested dialogs reach these private methods through an activity
     * reference.
     */
    public static void showImportFailedFor(@NonNull SettingsActivity settingsActivity) {
        settingsActivity.showGroveImportFailed();
    }

    public static void showImportSuccessFor(@NonNull SettingsActivity settingsActivity) {
        settingsActivity.showGroveImportSuccess();
    }

    /**
     * Returns true only when DeepLink accepts the link, settings were parsed and the confirmation
     * dialog was shown; on false, showing an error is left to the caller. Links whose host plus
     * path does not start with the deep_link_set_url string are not parsed, and then
     * hasParsedSettings alone decides, after reset().
     */
    private boolean importGrove(@Nullable Uri inputUrl) {
        final DeepLink deepLink = DeepLink.getInstance();
        if (!deepLink.isDeepLinkUrl(this, inputUrl)) {
            return false;
        }
        // Called before any parsing so each attempt starts from reset state.
        deepLink.reset();
        @SuppressWarnings("ConstantConditions")
        final String localUri = inputUrl.getHost() + inputUrl.getPath();
        if (localUri.startsWith(getString(R.string.deep_link_set_url))) {
            try {
                deepLink.parseDeepLink(inputUrl);
            }
            catch (JSONException e) {
                // A JSON error in the link counts as a failed import.
                return false;
            }
        }
        if (!deepLink.hasParsedSettings()) {
            return false;
        }
        final GroveImportConfirmationDialog adlg = GroveImportConfirmationDialog.newInstance(
                deepLink.getImportConfirmationBody(this)
        );
        // Non-cancelable, so the user must answer yes or no.
        showDialogFragment(adlg, false);
        return true;
    }

    public static boolean tryImportGrove(@NonNull SettingsActivity activity, Uri inputUrl) {
        return activity.importGrove(inputUrl);
    }

    /**
     * Handles results from the scanner that scanQRCode starts. parseActivityResult returns null
     * for results that are not scan results, and those are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final IntentResult result = IntentIntegrator
                .parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            final String text = result.getContents();
            // A cancelled scan gives null contents and shows nothing. Any scanned text that does
            // not lead to the confirmation dialog shows the failure dialog.
            if (text != null) {
                Uri inputUrl;
                inputUrl = Uri.parse(text.trim());
                boolean showErrorMessage = true;
                if (inputUrl != null) {
                    if (importGrove(inputUrl)) {
                        showErrorMessage = false;
                    }
                }
                if (showErrorMessage) {
                    showGroveImportFailed();
                }
            }
        }
    }

    /**
     * Limits the scanner to QR codes; its result arrives in onActivityResult.
     */
    public void scanQRCode() {
        final IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
    }

    private void makeMenu() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * On two panes a single back stack entry is the screen beside the panel, so back finishes the
     * activity instead of popping to the root list underneath.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getBoolean(R.bool.has_two_panes)) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() == 1) {
                finish();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Creates a new screen for a header id; HELP and any unknown id fall through to
     * PreferenceFragmentSupport.
     */
    @NonNull
    private Fragment makeFragment(int fragmentId) {
        switch (fragmentId) {
            case CONNECTIONS:
                return new PreferenceFragmentConnection();
            case TALKBACK:
                return new PreferenceFragmentIncomingConnection();
            case GROVE:
                return new PreferenceFragmentGrove();
            case VIDEO:
                return new PreferenceFragmentVideo();
            case AUDIO:
                return new PreferenceFragmentAudio();
            case RECORDING:
                return new PreferenceFragmentRecord();
            case DISPLAY:
                return new PreferenceFragmentDisplay();
            case OVERLAYS:
                return new PreferenceFragmentImageLayer();
            case ADV_OPTIONS:
                return new PreferenceFragmentDevOptions();
            case HELP:
                // do nothing
        }
        return new PreferenceFragmentSupport();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        makeMenu();
        boolean pushInitScreen = false;
        final boolean hasTwoPanes = getResources().getBoolean(R.bool.has_two_panes);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // On first creation the root list is placed without a back stack entry. After recreation
        // the fragment manager restores its own fragments, and the connections screen is pushed
        // only when a two-pane layout finds an empty back stack, for example when the activity sat
        // at the root list on one pane and is recreated with two.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                .replace(R.id.settings, new PreferenceFragmentRoot())
                .commit();
            if (hasTwoPanes) {
                pushInitScreen = true;
            }
        }
        else {
            if (hasTwoPanes && fragmentManager.getBackStackEntryCount() == 0) {
                pushInitScreen = true;
            }
        }
        // The connections screen goes on the back stack, which is the single entry the two-pane
        // back and up handling treat as the base.
        if (pushInitScreen) {
            fragmentManager.beginTransaction()
                .replace(R.id.settings, new PreferenceFragmentConnection())
                .addToBackStack(null)
                .commit();
        }
        // The navigation panel is replaced in its own container on every creation, restored or
        // not.
        if (hasTwoPanes) {
            final SettingNavPanelFragment panel = new SettingNavPanelFragment();
            fragmentManager.beginTransaction()
                .replace(R.id.settings_navigate, panel)
                .commit();
        }
    }

    /**
     * Pops every entry down to and including the first, then pushes the chosen screen as the only
     * entry. The pop is asynchronous but is queued before the new transaction, so it runs first.
     * At least one entry must exist, since getBackStackEntryAt(0) throws on an empty stack.
     */
    public void goTo(int fragmentId) {
        // clear the back stack to its base state
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(
                fragmentManager.getBackStackEntryAt(0).getId(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE
        );
        // add the new fragment
        fragmentManager.beginTransaction()
                .replace(R.id.settings, makeFragment(fragmentId))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Takes a View so it can serve as a click handler, and pops the top entry asynchronously.
     */
    public void performBack(@SuppressWarnings("unused") View v) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
    }

    /**
     * Acts only when the layer editor is attached under its tag; otherwise the click does nothing.
     */
    public void performDeleteLayer(@SuppressWarnings("unused") View v) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment layerEditor = fragmentManager.findFragmentByTag(
                PreferenceFragmentImageLayerEditor.fragmentTag
        );
        if (layerEditor != null) {
            ((PreferenceFragmentImageLayerEditor) layerEditor).onDelete();
        }
    }

    /**
     * Like performDeleteLayer, this does nothing unless the layer editor is found under its tag.
     */
    public void performSaveLayer(@SuppressWarnings("unused") View v) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment layerEditor = fragmentManager.findFragmentByTag(
                PreferenceFragmentImageLayerEditor.fragmentTag
        );
        if (layerEditor != null) {
            ((PreferenceFragmentImageLayerEditor) layerEditor).onSave();
        }
    }
}
