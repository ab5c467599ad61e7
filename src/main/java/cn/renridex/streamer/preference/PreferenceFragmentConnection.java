/*
 * Builds a settings screen that lists every stored Connection as a checkbox and lets the user mark
 * which ones are active, with no more than connMax() active at once. Each time the screen resumes,
 * loadConnections rebuilds it from an ObjectBox query sorted by name, then adds an "add" button
 * and an entry that leads to a manager fragment. When a checkbox is toggled,
 * handleConnectionChange writes the active flag to the database and then enables or disables the
 * other checkboxes so the limit holds. Before the editor opens, the chosen connection is stored in
 * DataHolder under "edited_connection".
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import cn.renridex.streamer.Connection;
import cn.renridex.streamer.Connection_;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.List;

public class PreferenceFragmentConnection extends PreferenceFragmentBase {
    private static final String TAG = "PreferenceFragmentConnection";

    private static final String KEY_ADD = "add_connection";
    private static final String KEY_TUTORIAL = "watch_tutorial";

    /**
     * Passed to each ConnectionPreference as its edit callback, with that preference's key. The
     * connection goes into DataHolder before the editor fragment is created, so the editor can
     * find it. If no activity is attached, nothing is stored and nothing opens.
     */
    void openConnectionEditor(String prefKey) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        setEdited(prefKey);

        // The editor replaces this fragment inside R.id.settings and is put on the back stack.
        // Pressing Back returns here, and onResume then reloads the list so edits show up.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, new PreferenceFragmentConnectionEditor())
                .addToBackStack(null)
                .commit();
    }

    private final Preference.OnPreferenceChangeListener mChangeListener =
            this::handleConnectionChange;

    /**
     * Returns false, rejecting the change, when the preference has no key. The checkboxes are
     * counted before the new value is applied, because the library calls change listeners before
     * it sets the new state. Adjusting that count by newValue gives the number active after the
     * change. For example, with a limit of 2 and two boxes checked, unchecking one gives 2 - 1 =
     * 1.
     */
    boolean handleConnectionChange(Preference pref, Object newValue) {
        String key = pref.getKey();
        if (key == null) {
            return false;
        }
        int count = 0;  // Count checked connections
        for(int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
            Preference p = getPreferenceScreen().getPreference(i);
            if (p instanceof CheckBoxPreference) {
                CheckBoxPreference cbp = (CheckBoxPreference) p;
                if (cbp.isChecked()) {
                    count++;
                }
            }
        }

        boolean checked = (Boolean) newValue;
        if (checked) count++;
        else count--;

        // The key is parsed as a connection id. loadConnections sets every checkbox key to
        // Long.toString(conn.id), so the parse matches.
        put(pref.getKey(), (Boolean) newValue);
        // Disable unchecked check boxes once the limit of active connections is reached
        for(int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
            Preference p = getPreferenceScreen().getPreference(i);
            if (p instanceof CheckBoxPreference) {
                CheckBoxPreference cbp = (CheckBoxPreference) p;
                // Below the limit every connection may be toggled
                if (count < connMax()) cbp.setEnabled(true);
                else if(!cbp.isChecked() && !key.equals(cbp.getKey()))
                    cbp.setEnabled(false);
            }
        }
        return true;
    }

    private final Preference.OnPreferenceClickListener mClickListener =
            this::handleConnectionClick;

    /**
     * Returning false lets the library go on with its default click handling.
     */
    boolean handleConnectionClick(Preference pref) {
        String key = pref.getKey();

        if (PreferenceFragmentConnection.KEY_ADD.equals(key)) {
            openConnectionWizard(isIncomingConnection());
        } else if (PreferenceFragmentConnection.KEY_TUTORIAL.equals(key)) {
            openLink(R.string.tutorial_link);
        }

        return false;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_dummy);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConnections();
    }

    private void loadConnections() {
        Context ctx = getCtx();
        if (ctx == null) return;
        PreferenceGroup prefScreen = getPreferenceScreen();
        // The screen is cleared first so that repeated resumes do not add duplicate entries.
        prefScreen.removeAll();

        List<Connection> connections = get();
        // The active count comes from the database, not from the loaded list.
        long active = activeNum();

        for (Connection conn : connections) {
            ConnectionPreference checkBoxPreference = new ConnectionPreference(ctx, this::openConnectionEditor);
            checkBoxPreference.setTitle(conn.name);
            checkBoxPreference.setKey(Long.toString(conn.id));
            checkBoxPreference.setSummary(conn.url);
            checkBoxPreference.setChecked(conn.active);

            // If the limit is already reached on load, only active connections stay enabled. Below
            // the limit, every box keeps its default enabled state.
            if (active >= connMax()) {
                checkBoxPreference.setEnabled(conn.active);
            }

            // The checked state is stored in ObjectBox, not in SharedPreferences.
            checkBoxPreference.setPersistent(false);
            checkBoxPreference.setOnPreferenceChangeListener(mChangeListener);
            prefScreen.addPreference(checkBoxPreference);
        }
        prefScreen.addPreference(buttonPreference(ctx, KEY_ADD,
                R.string.pref_add_connection_title, mClickListener));

        // A nested screen entry; clicking it opens the named fragment class. Incoming mode uses
        // its own manager fragment.
        Preference manager = getPreferenceManager().createPreferenceScreen(ctx);
        String fragmentClass = isIncomingConnection()
                ? PreferenceFragmentIncomingConnectionManager.class.getName()
                : PreferenceFragmentConnectionManager.class.getName();
        manager.setFragment(fragmentClass);
        manager.setTitle(getString(R.string.pref_connection_manager_title));
        manager.setPersistent(false);
        prefScreen.addPreference(manager);
    }

    ///////////////////////////////////////////////////////////////////
    // DB helpers
    @Override
    public @StringRes int getTitleRes() {
        return R.string.pref_activity_header_connections;
    }

    public long activeNum() {
        // Counts the ids of active connections without loading the connection objects.
        QueryBuilder<Connection> builder = ObjectBox.get().boxFor(Connection.class).query();
        builder.equal(Connection_.active, true);
        Query<Connection> query = builder.build();
        return query.findIds().length;
    }

    public int connMax() {
        // The limit is 1 active connection in incoming mode and 2 otherwise.
        return isIncomingConnection() ? 1: 2;
    }

    public List<Connection> get() {
        QueryBuilder<Connection> builder = ObjectBox.get().boxFor(Connection.class).query();
        builder.order(Connection_.name);
        Query<Connection> query = builder.build();
        return query.find();
    }

    public void put(String id, boolean active) {
        Box<Connection> connBox = ObjectBox.get().boxFor(Connection.class);
        // Expects id to be the decimal id of a stored connection.
        Connection conn = connBox.get(Long.parseLong(id));
        conn.active = active;
        connBox.put(conn);
    }

    public void setEdited(String id) {
        Box<Connection> connBox = ObjectBox.get().boxFor(Connection.class);
        Connection conn = connBox.get(Long.parseLong(id));
        DataHolder.getInstance().put("edited_connection", conn);
    }
}
