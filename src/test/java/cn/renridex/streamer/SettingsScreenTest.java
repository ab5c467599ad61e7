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
        ObjectBox.get().removeAllObjects();
        TestDevice.addCameras();
        TestDevice.addEncoders();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("privacy_policy_shown", true).commit();
    }

    private static SettingsActivity openSettings() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Ten quick taps on the organisation name do nothing; the eleventh opens the settings.
        for (int i = 0; i < 10; i++) {
            main.binding.orgName.performClick();
        }
        assertNull(shadowOf(main).peekNextStartedActivity());
        main.binding.orgName.performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
    }

    /** Taps a section of the root list; returns the screen it opens. */
    private static PreferenceFragmentCompat openSection(SettingsActivity activity, String section) {
        PreferenceFragmentRoot root = (PreferenceFragmentRoot) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        root.onPreferenceTreeClick(root.findPreference(section));
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @Test
    public void eachSectionOfTheRootOpensItsScreen() {
        SettingsActivity activity = openSettings();
        PreferenceFragmentRoot root = (PreferenceFragmentRoot) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        for (int i = 0; i < root.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference section = root.getPreferenceScreen().getPreference(i);
            root.onPreferenceTreeClick(section);
            ShadowLooper.idleMainLooper();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.settings);
            assertEquals(section.getFragment(), shown.getClass().getName());
            assertTrue(section.getFragment(), shown.isResumed());
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void aSettingChangedOnItsScreenIsStored() {
        SettingsActivity activity = openSettings();
        PreferenceFragmentCompat record = openSection(activity, "mp4rec");
        androidx.preference.TwoStatePreference rec = record.findPreference(activity.getString(R.string.mp4rec_key));
        rec.performClick();
        assertTrue(SettingsUtils.record(activity));
    }

    @Test
    public void theChooseScreenOpensTheSettings() {
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        choose.findViewById(R.id.settings_btn).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void atMostTwoConnectionsAreActive() {
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            Connection c = new Connection();
            c.name = "Conn " + i;
            c.url = "rtmp://127.0.0.1:1935/live/" + i;
            ids[i] = ObjectBox.get().boxFor(Connection.class).put(c);
        }
        SettingsActivity activity = openSettings();
        PreferenceFragmentCompat list = openSection(activity, "connection");
        androidx.preference.CheckBoxPreference[] boxes = new androidx.preference.CheckBoxPreference[3];
        for (int i = 0; i < 3; i++) {
            boxes[i] = list.findPreference(Long.toString(ids[i]));
        }
        boxes[0].performClick();
        boxes[1].performClick();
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
        list.findPreference("add_connection").performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        cn.renridex.streamer.preference.ConnectionWizard wizard =
                Robolectric.buildActivity(cn.renridex.streamer.preference.ConnectionWizard.class, add).setup().get();
        android.widget.EditText url = wizard.findViewById(R.id.conn_uri);
        url.setText("ftp://127.0.0.1/x");
        wizard.findViewById(R.id.save_button).performClick();
        assertFalse(wizard.isFinishing());
        assertNotNull(((com.google.android.material.textfield.TextInputLayout) wizard.findViewById(R.id.url_wrapper)).getError());
        url.setText("rtmp://127.0.0.1:1935/live/new");
        wizard.findViewById(R.id.save_button).performClick();
        assertTrue(wizard.isFinishing());
        assertEquals("rtmp://127.0.0.1:1935/live/new", ObjectBox.get().boxFor(Connection.class).getAll().get(0).url);
    }

    private static PreferenceFragmentCompat longPressFirstConnection(SettingsActivity activity) {
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        androidx.recyclerview.widget.RecyclerView rows = list.getListView();
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1200, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 1200);
        assertTrue(rows.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @Test
    public void theEditorSavesAndDeletesAConnection() {
        Connection c = new Connection();
        c.name = "Old";
        c.url = "rtmp://127.0.0.1:1935/live/old";
        long id = ObjectBox.get().boxFor(Connection.class).put(c);
        SettingsActivity activity = openSettings();
        openSection(activity, "connection");
        PreferenceFragmentCompat editor = longPressFirstConnection(activity);
        assertTrue(editor.findPreference("name").callChangeListener("New"));
        assertFalse(editor.findPreference("url").callChangeListener("ftp://127.0.0.1/x"));
        editor.findPreference("save").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("New", ObjectBox.get().boxFor(Connection.class).get(id).name);
        editor = longPressFirstConnection(activity);
        editor.findPreference("delete").performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ObjectBox.get().boxFor(Connection.class).count());
    }

    @Test
    public void anExportedLinkImportsTheSameConnections() throws Exception {
        Connection c = new Connection();
        c.name = "Studio";
        c.url = "srt://127.0.0.1:9000";
        c.latency = 800;
        c.active = true;
        ObjectBox.get().boxFor(Connection.class).put(c);
        SettingsActivity activity = openSettings();
        PreferenceFragmentCompat grove = openSection(activity, "grove");
        grove.findPreference("export_grove").performClick();
        Intent export = shadowOf(activity).getNextStartedActivity();
        cn.renridex.streamer.preference.ExportGroveActivity exporter =
                Robolectric.buildActivity(cn.renridex.streamer.preference.ExportGroveActivity.class, export).setup().get();
        String link = ((android.widget.TextView) exporter.findViewById(R.id.link_text)).getText().toString();
        ObjectBox.get().removeAllObjects();
        DeepLink deepLink = DeepLink.getInstance();
        deepLink.reset();
        deepLink.parseDeepLink(android.net.Uri.parse(link));
        deepLink.importSettings(exporter);
        Connection imported = ObjectBox.get().boxFor(Connection.class).getAll().get(0);
        assertEquals("Studio", imported.name);
        assertEquals("srt://127.0.0.1:9000", imported.url);
        assertEquals(800, imported.latency);
    }
}
