/*
 * Supplies the connection-specific hooks for the base delete-multiple screen. loadItems fills the
 * screen with one unchecked checkbox per stored connection, sorted by name. delete removes
 * connections by id, and the two confirmation getters provide the dialog texts. The change
 * listener attached to each checkbox, mChangeListener, is inherited from the base class.
 */
package cn.renridex.streamer.preference;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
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
 * Display checkboxes to select multiple connections for deletion.
 **/

public class PreferenceFragmentDeleteMultiple extends PreferenceFragmentBaseDeleteMultiple {
    @Override
    public void loadItems() {
        Context ctx = getCtx();
        if (ctx == null) return;
        PreferenceGroup prefScreen = getPreferenceScreen();
        // The screen is cleared before it is rebuilt, so reloading never leaves duplicate
        // checkboxes.
        prefScreen.removeAll();

        List<Connection> connections = get();
        // When no connections remain, for example after deleting all of them, the screen closes
        // itself by popping the back stack. In that case super.loadItems is not called.
        if (connections.size() == 0) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.getSupportFragmentManager().popBackStackImmediate();
            }
            return;
        }

        for (Connection conn : connections) {
            CheckBoxPreference checkBoxPreference = new CheckBoxPreference(ctx);
            checkBoxPreference.setTitle(conn.name);
            // The key is the connection id, matching the ids that delete receives.
            checkBoxPreference.setKey(Long.toString(conn.id));
            checkBoxPreference.setSummary(conn.url);
            // Every selection starts unchecked on each load.
            checkBoxPreference.setChecked(false);
            checkBoxPreference.setPersistent(false);
            checkBoxPreference.setOnPreferenceChangeListener(mChangeListener);

            prefScreen.addPreference(checkBoxPreference);
        }

        // The base class's loadItems runs only after all the checkboxes have been added.
        super.loadItems();
    }

    @Override
    public void delete(List<Long> ids) {
        Box<Connection> connBox = ObjectBox.get().boxFor(Connection.class);
        // All the selected connections are removed in a single call.
        connBox.removeByIds(ids);
    }

    @Override
    public @StringRes int getCnfTitle() {
        return R.string.delete_connections_cnf_title;
    }

    @Override
    public @StringRes int getCnfBody() {
        return R.string.delete_connections_cnf_text;
    }

    @Override
    public @StringRes int getTitleRes() {
        return R.string.pref_activity_header_connection_manager;
    }

    public List<Connection> get() {
        QueryBuilder<Connection> builder = ObjectBox.get().boxFor(Connection.class).query();
        builder.order(Connection_.name);
        Query<Connection> query = builder.build();
        return query.find();
    }
}
