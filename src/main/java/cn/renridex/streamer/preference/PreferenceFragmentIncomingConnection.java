/*
 * Supplies incoming-connection records from ObjectBox to PreferenceFragmentConnection. It lists
 * them sorted by name, switches one record's active flag, counts the active records, and hands one
 * record on through the DataHolder key "edited_connection". Keys are record ids written as decimal
 * strings and parsed back with Long.parseLong.
 */
package cn.renridex.streamer.preference;

import androidx.annotation.StringRes;

import cn.renridex.streamer.Connection;
import cn.renridex.streamer.IncomingConnection;
import cn.renridex.streamer.IncomingConnection_;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public final class PreferenceFragmentIncomingConnection extends PreferenceFragmentConnection {

    @Override
    public List<Connection> get() {
        Box<IncomingConnection> box = ObjectBox.get().boxFor(IncomingConnection.class);
        return new ArrayList<>(box.query().order(IncomingConnection_.name).build().find());
    }

    /**
     * Loads the record by id, sets its active flag and writes the whole record back.
     */
    @Override
    public void put(String key, boolean active) {
        Box<IncomingConnection> box = ObjectBox.get().boxFor(IncomingConnection.class);
        IncomingConnection conn = box.get(Long.parseLong(key));
        conn.active = active;
        box.put(conn);
    }

    /**
     * Counts the active records through findIds, so only their ids are fetched rather than the
     * records.
     */
    @Override
    public long activeNum() {
        QueryBuilder<IncomingConnection> builder = ObjectBox.get().boxFor(IncomingConnection.class).query()
                .equal(IncomingConnection_.active, true);
        return builder.build().findIds().length;
    }

    /**
     * Stores the record for the id key under "edited_connection", the key that
     * PreferenceFragmentIncomingConnectionManager also fills.
     */
    @Override
    public void setEdited(String key) {
        Box<IncomingConnection> box = ObjectBox.get().boxFor(IncomingConnection.class);
        DataHolder.getInstance().put("edited_connection", box.get(Long.parseLong(key)));
    }

    @Override
    public int connMax() {
        return 1;
    }

    @Override
    public boolean isIncomingConnection() {
        return true;
    }

    @Override
    @StringRes
    public int getTitleRes() {
        return R.string.pref_activity_header_incoming_connections;
    }
}
