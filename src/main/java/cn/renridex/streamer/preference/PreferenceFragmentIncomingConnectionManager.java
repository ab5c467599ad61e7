/*
 * Gives PreferenceFragmentConnectionManager the incoming-connection list sorted by name and
 * handles clicks on its entries. The add key opens the connection wizard, and any other key hands
 * that record on through DataHolder.
 */
package cn.renridex.streamer.preference;

import androidx.annotation.StringRes;

import cn.renridex.streamer.Connection;
import cn.renridex.streamer.IncomingConnection;
import cn.renridex.streamer.IncomingConnection_;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public final class PreferenceFragmentIncomingConnectionManager extends PreferenceFragmentConnectionManager {

    @Override
    public List<Connection> get() {
        Box<IncomingConnection> box = ObjectBox.get().boxFor(IncomingConnection.class);
        return new ArrayList<>(box.query().order(IncomingConnection_.name).build().find());
    }

    /**
     * "add_connection" opens the wizard with true and returns true. Any other key is parsed as a
     * record id, that record is put under "edited_connection", and false is returned.
     */
    @Override
    public boolean preferenceClick(String key) {
        if (key.equals("add_connection")) {
            openConnectionWizard(true);
            return true;
        } else {
            Box<IncomingConnection> box = ObjectBox.get().boxFor(IncomingConnection.class);
            DataHolder.getInstance().put("edited_connection", box.get(Long.parseLong(key)));
            return false;
        }
    }

    @Override
    @StringRes
    public int getTitleRes() {
        return R.string.pref_activity_header_incoming_connection_manager;
    }

    @Override
    public boolean isIncomingConnection() {
        return true;
    }
}
