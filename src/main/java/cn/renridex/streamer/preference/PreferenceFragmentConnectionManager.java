/*
 * Lists every stored connection by name as an entry that leads to the connection editor, followed
 * by an "add" button and a "delete multiple" entry. onResume rebuilds the whole list each time, so
 * changes made in the editor or on the deletion screens appear when the user comes back. Clicking
 * a connection stores it in DataHolder under "edited_connection" and returns false, so the library
 * then opens the fragment set on that entry. Clicking "add" opens the wizard and consumes the
 * click.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringRes;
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

/**
 * Show a list of connections with "Add new" and "Delete multiple" buttons.
 *
 * <p>Clicking on a connection opens {@link PreferenceFragmentConnectionEditor}
 * for that connection.
 **/

public class PreferenceFragmentConnectionManager extends PreferenceFragmentBase {
    protected final String TAG = "ConnectionManager";
    protected static final String KEY_ADD = "add_connection";

    private final Preference.OnPreferenceClickListener mClickListener =
            this::handleItemClick;

    /**
     * Clicks on preferences without a key are ignored and return false.
     */
    boolean handleItemClick(Preference pref) {
        String key = pref.getKey();
        if (key == null) {
            return false;
        }
        return preferenceClick(key);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_dummy, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();

        PreferenceGroup prefScreen = getPreferenceScreen();
        // The list is cleared before the context check, so without a context the screen is left
        // empty.
        prefScreen.removeAll();
        Context ctx = getCtx();
        if (ctx == null) return;

        List<Connection> connections = get();

        for (Connection conn : connections) {
            Preference pref = getPreferenceManager().createPreferenceScreen(ctx);
            // Navigation to the editor happens through this fragment setting, once the click
            // listener returns false.
            pref.setFragment(PreferenceFragmentConnectionEditor.class.getName());
            pref.setTitle(conn.name);
            // The key is the connection id as text. preferenceClick parses it back to look up the
            // connection.
            pref.setKey(Long.toString(conn.id));
            pref.setPersistent(false);
            pref.setOnPreferenceClickListener(mClickListener);

            prefScreen.addPreference(pref);
        }
        prefScreen.addPreference(buttonPreference(ctx, KEY_ADD,
                R.string.pref_add_connection_title, mClickListener));

        Preference manager = getPreferenceManager().createPreferenceScreen(ctx);
        // Incoming mode uses its own delete-multiple fragment.
        String fragmentClass = isIncomingConnection()
                ? PreferenceFragmentIncomingDeleteMultiple.class.getName()
                : PreferenceFragmentDeleteMultiple.class.getName();
        manager.setFragment(fragmentClass);
        manager.setTitle(getString(R.string.delete_multiple));
        manager.setPersistent(false);
        // The delete entry is disabled when there are no connections to delete.
        manager.setEnabled(connections.size() > 0);
        prefScreen.addPreference(manager);
    }

    @Override
    public @StringRes int getTitleRes() {
        return R.string.pref_activity_header_connection_manager;
    }

    /**
     * Any key other than "add_connection" is treated as a connection id. The wizard is opened with
     * false here.
     */
    public boolean preferenceClick(String key) {
        if (key.equals("add_connection")) {
            openConnectionWizard(false);
            return true;
        } else {
            Box<Connection> connBox = ObjectBox.get().boxFor(Connection.class);
            Connection conn = connBox.get(Long.parseLong(key));
            DataHolder.getInstance().put("edited_connection", conn);
        }
        // Returning false lets the entry's fragment open after the connection has been stored.
        return false;
    }

    ///////////////////////////////////////////////////////////////////
    // DB helpers and other
    public List<Connection> get() {
        QueryBuilder<Connection> builder = ObjectBox.get().boxFor(Connection.class).query();
        builder.order(Connection_.name);
        Query<Connection> query = builder.build();
        return query.find();
    }
}
