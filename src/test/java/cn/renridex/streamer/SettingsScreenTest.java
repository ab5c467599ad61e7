/*
 * Robolectric tests walk the settings screens as a user would and check what each action stores.
 * openSettings reaches SettingsActivity through the launcher and MainActivity's tap gate.
 * openSection, open and longPress move between preference fragments, each reading the fragment in
 * R.id.settings after idling the main looper. Results are checked in ObjectBox and default
 * SharedPreferences, and confirmation dialogs are accepted with pressOk. Before each test, setUp
 * empties the store, registers test cameras and encoders, and marks the privacy prompt as shown.
 */
package cn.renridex.streamer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import cn.renridex.streamer.preference.PreferenceFragmentRoot;
import cn.renridex.streamer.preference.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The settings screens, reached from the camera screen's hidden gate. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    @Before
    public void setUp() {
        // Empties ObjectBox so ids, counts and get(0) in each test see only what that test stored.
        ObjectBox.get().removeAllObjects();
        TestDevice.addCameras();
        TestDevice.addEncoders();
        // Marks the privacy prompt as shown before any launcher is built in openSettings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("privacy_policy_shown", true).commit();
    }

    /**
     * Returns a set-up SettingsActivity built from the intent MainActivity actually started, so
     * its extras match a real launch. It fails the test if the gate opens too early or starts a
     * different activity.
     */
    private static SettingsActivity openSettings() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Ten quick taps on the organisation name do nothing; the eleventh opens the settings.
        for (int i = 0; i < 10; i++) {
            main.binding.orgName.performClick();
        }
        // peek leaves the started-activity queue untouched, so this check consumes nothing before
        // the eleventh tap.
        assertNull(shadowOf(main).peekNextStartedActivity());
        main.binding.orgName.performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
    }

    /** Taps a section of the root list; returns the screen it opens. */
    private static PreferenceFragmentCompat openSection(SettingsActivity activity, String section) {
        // Clicks the root's preference by key through onPreferenceTreeClick instead of tapping its
        // view, so the list needs no layout.
        PreferenceFragmentRoot root = (PreferenceFragmentRoot) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        root.onPreferenceTreeClick(root.findPreference(section));
        // Idles so the fragment transaction commits; the opened screen then occupies R.id.settings
        // and is returned.
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @Test
    public void eachSectionOfTheRootOpensItsScreen() {
        SettingsActivity activity = openSettings();
        PreferenceFragmentRoot root = (PreferenceFragmentRoot) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        // Walks every top-level preference of the root; each must open a fragment of exactly the
        // class its getFragment names, and that fragment must be resumed.
        for (int i = 0; i < root.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference section = root.getPreferenceScreen().getPreference(i);
            root.onPreferenceTreeClick(section);
            ShadowLooper.idleMainLooper();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.settings);
            assertEquals(section.getFragment(), shown.getClass().getName());
            assertTrue(section.getFragment(), shown.isResumed());
            // Pops back synchronously before the next section, so the root and the preferences
            // being iterated stay in place.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void aSettingChangedOnItsScreenIsStored() {
        SettingsActivity activity = openSettings();
        PreferenceFragmentCompat record = openSection(activity, "mp4rec");
        androidx.preference.TwoStatePreference rec = record.findPreference(activity.getString(R.string.mp4rec_key));
        // Clicks the switch itself, so the change goes through the preference's own storing;
        // SettingsUtils.record must then read true.
        rec.performClick();
        assertTrue(SettingsUtils.record(activity));
    }

    @Test
    public void theChooseScreenActivatesAPairAndOpensTheSettings() {
        // Pairs of connections, the second of each marked "A," and left out of the list.
        String[][] stored = {{"Cam 1", ""}, {"Cam 1 audio", "A,1"}, {"Cam 2", ""}, {"Cam 2 audio", "A,2"}, {"Spare", ""}};
        for (String[] entry : stored) {
            Connection c = new Connection();
            c.name = entry[0];
            // Spaces become underscores, so each name yields a distinct URL path.
            c.url = "rtmp://127.0.0.1:1935/live/" + c.name.replace(' ', '_');
            c.streamid = entry[1];
            // Only Cam 1 and its audio partner start active.
            c.active = c.name.startsWith("Cam 1");
            ObjectBox.get().boxFor(Connection.class).put(c);
        }
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        android.widget.Spinner spinner = choose.findViewById(R.id.connections_spinner);
        // The two "A," partners are hidden, which leaves three entries, with Cam 2 at position 1.
        assertEquals(3, spinner.getCount());
        assertEquals("Cam 2", spinner.getItemAtPosition(1));
        // Idles before and after the selection, so any listener work queued by the spinner has run
        // before the active set is read.
        ShadowLooper.idleMainLooper();
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        java.util.List<String> active = new java.util.ArrayList<>();
        for (Connection c : SettingsUtils.connections()) {
            active.add(c.name);
        }
        // Selecting Cam 2 activates it together with its partner whose streamid is "A,2", and
        // leaves Cam 1 and its partner inactive; comparing sets ignores order.
        assertEquals(java.util.Set.of("Cam 2", "Cam 2 audio"), new java.util.HashSet<>(active));
        // After the choice, the settings button must start SettingsActivity.
        choose.findViewById(R.id.settings_btn).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
    }

    /** Inactive connections, stored; returns their ids. */
    private static long[] storeConnections(int count) {
        // active is left at the Connection default; the returned ids are those that put assigned,
        // used later as preference keys.
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            Connection c = new Connection();
            c.name = "Conn " + i;
            c.url = "rtmp://127.0.0.1:1935/live/" + i;
            ids[i] = ObjectBox.get().boxFor(Connection.class).put(c);
        }
        return ids;
    }

    @Test
    public void atMostTwoConnectionsAreActive() {
        long[] ids = storeConnections(3);
        SettingsActivity activity = openSettings();
        PreferenceFragmentCompat list = openSection(activity, "connection");
        androidx.preference.CheckBoxPreference[] boxes = new androidx.preference.CheckBoxPreference[3];
        for (int i = 0; i < 3; i++) {
            // Each connection's checkbox is keyed by its id written as a decimal string.
            boxes[i] = list.findPreference(Long.toString(ids[i]));
        }
        boxes[0].performClick();
        boxes[1].performClick();
        // With two boxes checked, the third is disabled, so a third connection can't be activated;
        // unchecking one re-enables it and the active count drops to 1.
        assertFalse(boxes[2].isEnabled());
        assertEquals(2, SettingsUtils.connections().size());
        boxes[0].performClick();
        assertTrue(boxes[2].isEnabled());
        assertEquals(1, SettingsUtils.connections().size());
    }

    @Test
    public void theWizardRefusesABadUrlAndAddsAGoodOne() {
        SettingsActivity activity = openSettings();
        PreferenceFragmentCompat list = openSection(activity, "connection");
        // add_connection starts ConnectionWizard as its own activity, built here from the captured
        // intent.
        list.findPreference("add_connection").performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        cn.renridex.streamer.preference.ConnectionWizard wizard =
                Robolectric.buildActivity(cn.renridex.streamer.preference.ConnectionWizard.class, add).setup().get();
        android.widget.EditText url = wizard.findViewById(R.id.conn_uri);
        url.setText("ftp://127.0.0.1/x");
        wizard.findViewById(R.id.save_button).performClick();
        // An unsupported scheme keeps the wizard open and sets an error on the URL field's
        // wrapper.
        assertFalse(wizard.isFinishing());
        assertNotNull(((com.google.android.material.textfield.TextInputLayout) wizard.findViewById(R.id.url_wrapper)).getError());
        url.setText("rtmp://127.0.0.1:1935/live/new");
        wizard.findViewById(R.id.save_button).performClick();
        assertTrue(wizard.isFinishing());
        // get(0) is enough because setUp emptied the store, so the saved connection is the only
        // one.
        assertEquals("rtmp://127.0.0.1:1935/live/new", ObjectBox.get().boxFor(Connection.class).getAll().get(0).url);
    }

    /** Lays the current screen's list out tall enough to bind every row. */
    private static androidx.recyclerview.widget.RecyclerView layOut(SettingsActivity activity) {
        // An unmeasured RecyclerView binds no rows, so the list is measured and laid out at a
        // fixed 800x4000 px before rows are looked up.
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        androidx.recyclerview.widget.RecyclerView rows = screen.getListView();
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 4000);
        return rows;
    }

    /** Long-presses a row of the current screen; returns the screen it opens. */
    private static PreferenceFragmentCompat longPress(SettingsActivity activity, Preference row) {
        androidx.recyclerview.widget.RecyclerView rows = layOut(activity);
        // The preference adapter maps the Preference to its adapter position, which then finds the
        // bound row's view holder.
        int position = ((androidx.preference.PreferenceGroup.PreferencePositionCallback) rows.getAdapter()).getPreferenceAdapterPosition(row);
        // performLongClick returns true only when a long-click listener consumed it, so a row
        // without one fails here.
        assertTrue(rows.findViewHolderForAdapterPosition(position).itemView.performLongClick());
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /**
     * Looks the row up by the connection id in whatever list is showing, then long-presses it to
     * open the editor.
     */
    private static PreferenceFragmentCompat longPressConnection(SettingsActivity activity, long id) {
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        return longPress(activity, list.findPreference(Long.toString(id)));
    }

    @Test
    public void theEditorSavesAndDeletesAConnection() {
        Connection c = new Connection();
        c.name = "Old";
        c.url = "rtmp://127.0.0.1:1935/live/old";
        long id = ObjectBox.get().boxFor(Connection.class).put(c);
        SettingsActivity activity = openSettings();
        openSection(activity, "connection");
        PreferenceFragmentCompat editor = longPressConnection(activity, id);
        // callChangeListener runs the editor's check without storing a value: the new name is
        // accepted, the ftp URL refused.
        assertTrue(editor.findPreference("name").callChangeListener("New"));
        assertFalse(editor.findPreference("url").callChangeListener("ftp://127.0.0.1/x"));
        // Save writes the accepted name to the stored connection with the same id.
        editor.findPreference("save").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("New", ObjectBox.get().boxFor(Connection.class).get(id).name);
        // Long-presses the row again to get an editor for the delete; the entry is confirmed by
        // the positive button of the newest dialog.
        editor = longPressConnection(activity, id);
        editor.findPreference("delete").performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ObjectBox.get().boxFor(Connection.class).count());
    }

    @Test
    public void anExportedLinkIsDrawnCopiedSharedAndImportsTheSameConnections() throws Exception {
        Connection c = new Connection();
        c.name = "Studio";
        c.url = "srt://127.0.0.1:9000";
        c.latency = 800;
        c.active = true;
        ObjectBox.get().boxFor(Connection.class).put(c);
        SettingsActivity activity = openSettings();
        // Opens the section whose export_grove entry starts ExportGroveActivity, built here from
        // the captured intent.
        PreferenceFragmentCompat grove = openSection(activity, "grove");
        grove.findPreference("export_grove").performClick();
        Intent export = shadowOf(activity).getNextStartedActivity();
        cn.renridex.streamer.preference.ExportGroveActivity exporter =
                Robolectric.buildActivity(cn.renridex.streamer.preference.ExportGroveActivity.class, export).setup().get();
        android.widget.ImageView qr = exporter.findViewById(R.id.qr_image);
        // Lays the image out at 400x400 before checking that it holds a drawable.
        qr.layout(0, 0, 400, 400);
        assertNotNull(qr.getDrawable());
        // The active connection comes marked; marking the video settings puts them in the link.
        android.widget.ListView rows = exporter.findViewById(R.id.items_table);
        assertTrue(rows.isItemChecked(3));
        // adaptive_bitrate is set to "1" before row 0 is clicked, so the link rebuilt on that
        // click can carry it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("adaptive_bitrate", "1").commit();
        shadowOf(rows).performItemClick(0);
        assertTrue(rows.isItemChecked(0));
        android.widget.TextView linkText = exporter.findViewById(R.id.link_text);
        String link = linkText.getText().toString();
        // Only the key's presence is checked here; its value is checked after the link is imported
        // back.
        assertTrue(link, android.net.Uri.parse(link).getQueryParameterNames().contains("enc[vid][adaptiveBitrate]"));
        // Tapping the link text puts the same link on the clipboard.
        linkText.performClick();
        android.content.ClipboardManager clipboard = exporter.getSystemService(android.content.ClipboardManager.class);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        exporter.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(exporter).getNextStartedActivity();
        // Share wraps a text intent in a chooser; the link is the inner intent's EXTRA_TEXT.
        assertEquals(link, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Imported back from the grove screen: the link, its confirmation, the result.
        ObjectBox.get().removeAllObjects();
        // Set to "3" so the import must overwrite it with the link's "1".
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("adaptive_bitrate", "3").commit();
        grove.findPreference("import_grove").performClick();
        ShadowLooper.idleMainLooper();
        // import_grove opens a dialog with a URL field, and the exported link is typed into it.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) ask.findViewById(R.id.editUrl)).setText(link);
        // Two OK presses: one on the URL dialog, then one on the dialog that it opens.
        pressOk();
        pressOk();
        Connection imported = ObjectBox.get().boxFor(Connection.class).getAll().get(0);
        assertEquals("Studio", imported.name);
        assertEquals("srt://127.0.0.1:9000", imported.url);
        assertEquals(800, imported.latency);
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("adaptive_bitrate", null));
        // A dialog is still showing after both presses.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** Presses OK on the dialog that is showing. */
    private static void pressOk() {
        // Idles first so a dialog opened by the previous click is the latest one, then idles again
        // so the button's action has run.
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the entry of a screen that opens the given screen; returns that screen. */
    private static PreferenceFragmentCompat open(SettingsActivity activity, PreferenceFragmentCompat from, String screen) {
        // Entries are found by their fragment class anywhere in the screen's tree, since they can
        // sit inside categories.
        Preference entry = entry(from.getPreferenceScreen(), "cn.renridex.streamer.preference." + screen);
        assertNotNull("no entry for " + screen, entry);
        from.onPreferenceTreeClick(entry);
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /**
     * Depth-first search: a preference whose own fragment matches wins before its children are
     * searched; returns null when nothing in the group names that fragment.
     */
    private static Preference entry(androidx.preference.PreferenceGroup group, String fragment) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            Preference found = fragment.equals(preference.getFragment()) ? preference
                    : preference instanceof androidx.preference.PreferenceGroup ? entry((androidx.preference.PreferenceGroup) preference, fragment) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theManagerDeletesTheMarkedConnections() {
        long[] ids = storeConnections(3);
        SettingsActivity activity = openSettings();
        PreferenceFragmentCompat manager = open(activity, openSection(activity, "connection"),
                "PreferenceFragmentConnectionManager");
        PreferenceFragmentCompat delete = open(activity, manager, "PreferenceFragmentDeleteMultiple");
        // Marks the first and third connection; after delete and confirmation only the middle one
        // is left.
        delete.findPreference(Long.toString(ids[0])).performClick();
        delete.findPreference(Long.toString(ids[2])).performClick();
        delete.findPreference("delete_connections").performClick();
        pressOk();
        assertEquals(1, ObjectBox.get().boxFor(Connection.class).count());
        assertNotNull(ObjectBox.get().boxFor(Connection.class).get(ids[1]));
    }

    @Test
    public void oneTalkbackIsActiveAndItsManagerDeletes() {
        long[] ids = new long[2];
        for (int i = 0; i < 2; i++) {
            IncomingConnection c = new IncomingConnection();
            c.name = "Back " + i;
            c.url = "srt://127.0.0.1:900" + i;
            ids[i] = ObjectBox.get().boxFor(IncomingConnection.class).put(c);
        }
        SettingsActivity activity = openSettings();
        PreferenceFragmentCompat list = openSection(activity, "incoming_connection");
        // Activating one talkback disables the other's checkbox, so at most one can be active, and
        // the stored row becomes active.
        list.findPreference(Long.toString(ids[0])).performClick();
        assertFalse(list.findPreference(Long.toString(ids[1])).isEnabled());
        assertTrue(ObjectBox.get().boxFor(IncomingConnection.class).get(ids[0]).active);
        PreferenceFragmentCompat manager = open(activity, list,
                "PreferenceFragmentIncomingConnectionManager");
        PreferenceFragmentCompat delete = open(activity, manager, "PreferenceFragmentIncomingDeleteMultiple");
        // mark_connections marks every listed talkback, so after confirming none remain.
        delete.findPreference("mark_connections").performClick();
        delete.findPreference("delete_connections").performClick();
        pressOk();
        assertEquals(0, ObjectBox.get().boxFor(IncomingConnection.class).count());
    }

    @Test
    public void anOverlayIsAddedFromAFileTestLoadedAndPreviewed() {
        android.net.Uri file = android.net.Uri.parse("content://images/logo.png");
        // Registers a one-byte stream behind the content URI, so opening the picked file yields
        // data.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(file, new java.io.ByteArrayInputStream(new byte[]{1}));
        SettingsActivity activity = openSettings();
        PreferenceFragmentCompat layers = openSection(activity, "overlays");
        // add_layer replaces the list in R.id.settings with the layer editor, read back after
        // idling.
        layers.findPreference("add_layer").performClick();
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat editor = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        // The file comes from the system's document picker.
        editor.findPreference("layer_select_file").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // Delivers the picker's result straight to the registry under the request code it was
        // started with.
        activity.getActivityResultRegistry().dispatchResult(pick.requestCode, android.app.Activity.RESULT_OK, new Intent().setData(file));
        // A preset position "x:y" moves the sliders to that corner.
        androidx.preference.DropDownPreference position = editor.findPreference("layer_position");
        // The listener accepts "0.0:1.0"; setValue then puts the x slider at -100 and the y slider
        // at 100.
        assertTrue(position.callChangeListener("0.0:1.0"));
        position.setValue("0.0:1.0");
        assertEquals(-100, ((androidx.preference.SeekBarPreference) editor.findPreference("layer_position_x")).getValue());
        assertEquals(100, ((androidx.preference.SeekBarPreference) editor.findPreference("layer_position_y")).getValue());
        // The save button sits inside a row of the list, so the list is laid out first to bind
        // that row.
        layOut(activity).findViewById(R.id.layer_save_button).performClick();
        ShadowLooper.idleMainLooper();
        java.util.List<ImageLayerConfig> all = ObjectBox.get().boxFor(ImageLayerConfig.class).getAll();
        ImageLayerConfig saved = all.get(all.size() - 1);
        // No name typed: the layer takes its file's name.
        assertEquals("logo.png", saved.name);
        assertEquals(file.toString(), saved.url);
        // The stored position is back in 0.0 to 1.0 form: x 0.0 and y 1.0.
        assertEquals(0.0f, saved.displayPosX, 0);
        assertEquals(1.0f, saved.displayPosY, 0);

        layers = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        // layers_check runs a test load whose result comes back as a dialog; awaitDialog waits for
        // it, and its message names the file.
        layers.findPreference("layers_check").performClick();
        assertTrue(awaitDialog().contains(String.format(activity.getString(R.string.layer_test_success), "logo.png")));
        // layers_preview starts OverlayPreviewActivity for a result.
        layers.findPreference("layers_preview").performClick();
        assertEquals(cn.renridex.streamer.overlay.OverlayPreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The message of the dialog that a worker's result brings up. */
    private static String awaitDialog() {
        // Polls up to 100 rounds, idling the looper 50 ms and sleeping 50 ms each, about 5 s in
        // all, until the latest dialog is an AlertDialog; afterwards the message is read whether
        // or not one arrived.
        for (int i = 0; i < 100 && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theOverlayManagerDeletesTheMarkedLayers() {
        for (String name : new String[]{"One", "Two"}) {
            ImageLayerConfig layer = new ImageLayerConfig();
            layer.name = name;
            // Two stored layers with distinct URLs; marking all and confirming must leave none.
            layer.url = "https://127.0.0.1/" + name + ".png";
            ObjectBox.get().boxFor(ImageLayerConfig.class).put(layer);
        }
        SettingsActivity activity = openSettings();
        PreferenceFragmentCompat manager = open(activity, openSection(activity, "overlays"), "PreferenceFragmentImageLayerManager");
        PreferenceFragmentCompat delete = open(activity, manager, "PreferenceFragmentImageLayerDeleteMultiple");
        delete.findPreference("mark_connections").performClick();
        delete.findPreference("delete_connections").performClick();
        pressOk();
        assertEquals(0, ObjectBox.get().boxFor(ImageLayerConfig.class).count());
    }

    @Test
    public void theOverlayEditorCancelsEditsAndDeletes() {
        ImageLayerConfig layer = new ImageLayerConfig();
        layer.name = "Old";
        layer.url = "https://127.0.0.1/old.png";
        long id = ObjectBox.get().boxFor(ImageLayerConfig.class).put(layer);
        SettingsActivity activity = openSettings();
        PreferenceFragmentCompat layers = openSection(activity, "overlays");
        layers.findPreference("add_layer").performClick();
        ShadowLooper.idleMainLooper();
        // Cancel on a new layer stores nothing, so the count stays at the one seeded layer.
        layOut(activity).findViewById(R.id.layer_cancel_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ObjectBox.get().boxFor(ImageLayerConfig.class).count());
        layers = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        // Long-pressing the stored layer opens its editor, filled with its saved name.
        PreferenceFragmentCompat editor = longPress(activity, layers.findPreference(Long.toString(id)));
        assertEquals("Old", ((androidx.preference.EditTextPreference) editor.findPreference("layer_name")).getText());
        // Delete asks first; pressOk confirms it, and the store is then empty.
        layOut(activity).findViewById(R.id.layer_delete_button).performClick();
        ShadowLooper.idleMainLooper();
        pressOk();
        assertEquals(0, ObjectBox.get().boxFor(ImageLayerConfig.class).count());
        // The next new overlay keeps nothing of the layer that was edited.
        layers = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        layers.findPreference("add_layer").performClick();
        ShadowLooper.idleMainLooper();
        editor = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertEquals("", ((androidx.preference.EditTextPreference) editor.findPreference("layer_name")).getText());
        // The x slider is back at 0 for the new layer.
        assertEquals(0, ((androidx.preference.SeekBarPreference) editor.findPreference("layer_position_x")).getValue());
    }

    @Test
    public void developerModesClearEachOtherAndAskForARestart() {
        SettingsActivity activity = openSettings();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The foreground-service flag is set first so its removal can be seen.
        prefs.edit().putBoolean("pref_foreground_service", true).commit();
        PreferenceFragmentCompat developer = openSection(activity, "advanced_options");
        // Turning on the USB camera mode removes pref_foreground_service entirely, not only sets
        // it false, then asks for a restart; OK finishes with RESULT_QUIT.
        developer.findPreference(activity.getString(R.string.usb_camera_key)).performClick();
        assertTrue(prefs.getBoolean(activity.getString(R.string.usb_camera_key), false));
        assertFalse(prefs.contains("pref_foreground_service"));
        pressOk();
        assertTrue(activity.isFinishing());
        assertEquals(SettingsActivity.RESULT_QUIT, shadowOf(activity).getResultCode());
    }

    @Test
    public void supportResetsTheSettingsAndShowsAbout() {
        SettingsActivity activity = openSettings();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        PreferenceFragmentCompat support = openSection(activity, "help_and_support");
        support.findPreference(activity.getString(R.string.about_us_key)).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.TextView version = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.version);
        // The about dialog fills the version format string with the version name and code.
        assertEquals(activity.getString(R.string.version, "5.0.1", 501), version.getText().toString());
        android.widget.TextView privacy = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.privacy_policy);
        assertEquals(activity.getString(R.string.privacy_policy), privacy.getText().toString());
        // Tapping the privacy text starts an activity whose data is the policy link string.
        privacy.performClick();
        assertEquals(activity.getString(R.string.privacy_policy_link), shadowOf(activity).getNextStartedActivity().getDataString());
        // After the reset is confirmed, every preference is gone, including the privacy flag from
        // setUp, and the screen finishes.
        support.findPreference(activity.getString(R.string.reset_app_settings_key)).performClick();
        pressOk();
        assertTrue(prefs.getAll().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingsGoToTheFolderChosenInThePicker() {
        SettingsActivity activity = openSettings();
        PreferenceFragmentCompat record = openSection(activity, "mp4rec");
        // Turning on use_saf starts the system folder picker instead of simply flipping the
        // switch.
        record.findPreference(activity.getString(R.string.use_saf_key)).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        android.net.Uri folder = android.net.Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMovies");
        // The picked tree URI is stored as a string under saf_uri_key, and the switch ends up
        // checked.
        activity.getActivityResultRegistry().dispatchResult(pick.requestCode, android.app.Activity.RESULT_OK, new Intent().setData(folder));
        ShadowLooper.idleMainLooper();
        assertEquals(folder.toString(), PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.saf_uri_key), null));
        assertTrue(((androidx.preference.TwoStatePreference) record.findPreference(activity.getString(R.string.use_saf_key))).isChecked());
    }

    @Test
    public void theChosenCamerasAreStored() throws Exception {
        SettingsActivity activity = openSettings();
        // Camera2 cameras are registered and the API preference is switched to camera2 before the
        // camera screen is opened, so the selector lists them.
        TestDevice.addCamera2Cameras();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(activity.getString(R.string.camera_api_key),
                activity.getString(R.string.camera_api_value_camera2)).commit();
        PreferenceFragmentCompat select = open(activity, openSection(activity, "video"), "PreferenceFragmentCameraSelect");
        // Camera entries are keyed by a JSON object holding the id; ids 0 and 2 are clicked.
        select.findPreference("{\"id\":\"0\"}").performClick();
        select.findPreference("{\"id\":\"2\"}").performClick();
        // Leaving the screen stores the selection as a JSON array, here with ids 0 then 2.
        activity.getSupportFragmentManager().popBackStackImmediate();
        String stored = PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.sub_cameras_list_key), null);
        org.json.JSONArray cameras = new org.json.JSONArray(stored);
        assertEquals(2, cameras.length());
        assertEquals("0", cameras.getJSONObject(0).getString("id"));
        assertEquals("2", cameras.getJSONObject(1).getString("id"));
    }

    @Test
    public void safeMarginsShowTheirRatiosWhenOn() {
        SettingsActivity activity = openSettings();
        PreferenceFragmentCompat display = openSection(activity, "display");
        Preference ratios = display.findPreference(activity.getString(R.string.safe_margins_ratios_key));
        // Hidden while margins are off; turning them on shows it with a 16:9 summary.
        assertFalse(ratios.isVisible());
        display.findPreference(activity.getString(R.string.show_safe_margins_key)).performClick();
        assertTrue(ratios.isVisible());
        assertEquals("16:9", ratios.getSummary().toString());
    }
    @Test
    public void everyListOpensAndStoresTheChoiceWhereItsReaderReadsIt() {
        SettingsActivity activity = openSettings();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Each of the five sections is opened from the root and popped before the next one.
        for (String section : new String[]{"video", "audio", "mp4rec", "display", "advanced_options"}) {
            PreferenceFragmentCompat screen = openSection(activity, section);
            // lists recurses into categories, so nested ListPreferences are covered too.
            for (androidx.preference.ListPreference list : lists(screen.getPreferenceScreen())) {
                // Hidden or disabled lists are skipped, since their dialogs are not opened here.
                if (!list.isShown() || !list.isEnabled()) continue;
                // What the first run stores is an entry of its list.
                assertTrue(list.getKey(), list.getValue() == null || list.findIndexOfValue(list.getValue()) >= 0);
                if (list.getKey().equals("adaptive_bitrate")) {
                    // The summary names the mode the list shows: ladder ascend, the first run's.
                    assertEquals("Ladder ascend", list.getEntry().toString());
                    assertEquals(activity.getString(R.string.adaptive_bitrate_ladder_ascend_info), list.getSummary().toString());
                }
                // Each list's dialog picks its last entry, and that entry's value must then be
                // stored under the list's own key.
                list.performClick();
                ShadowLooper.idleMainLooper();
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
                int last = list.getEntries().length - 1;
                shadowOf(dialog.getListView()).performItemClick(last);
                ShadowLooper.idleMainLooper();
                assertEquals(list.getKey(), list.getEntryValues()[last].toString(), prefs.getString(list.getKey(), null));
            }
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
        // The last entries: portrait video, CBR, hybrid adaptive bitrate, WebP snapshots, zoom on the volume keys.
        assertTrue(SettingsUtils.verticalVideo(activity, false));
        // The readers turn those last entries into numbers: bitrate mode 2 and volume-keys action
        // 3.
        assertEquals(2, SettingsUtils.videoBitRateMode(activity, null));
        assertEquals(3, SettingsUtils.volumeKeysAction(activity));
        assertEquals(activity.getString(R.string.snapshot_webp), prefs.getString(activity.getString(R.string.pref_snapshot_format_key), null));
    }

    /**
     * Collects ListPreferences depth-first; a ListPreference is not a PreferenceGroup, so none is
     * added twice.
     */
    private static java.util.List<androidx.preference.ListPreference> lists(androidx.preference.PreferenceGroup group) {
        java.util.List<androidx.preference.ListPreference> lists = new java.util.ArrayList<>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof androidx.preference.ListPreference) lists.add((androidx.preference.ListPreference) p);
            if (p instanceof androidx.preference.PreferenceGroup) lists.addAll(lists((androidx.preference.PreferenceGroup) p));
        }
        return lists;
    }
}
