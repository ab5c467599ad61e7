/*
 * Supplies the shared multi-delete screen with stored incoming connections and removes the
 * selected ones. Both operations look up the ObjectBox box for IncomingConnection on each call.
 * The list is sorted by name, and the screen reports itself as incoming with its own title.
 */
package cn.renridex.streamer.preference;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import cn.renridex.streamer.Connection;
import cn.renridex.streamer.IncomingConnection;
import cn.renridex.streamer.IncomingConnection_;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public final class PreferenceFragmentIncomingDeleteMultiple extends PreferenceFragmentDeleteMultiple {

    @NonNull
    @Override
    public List<Connection> get() {
        final Box<IncomingConnection> incomingConnectionBox =
                ObjectBox.get().boxFor(IncomingConnection.class);
        // Copying into a new ArrayList lets the List<IncomingConnection> query result be returned
        // as the List<Connection> the base class declares, since Java generics would reject
        // returning the query list directly.
        return new ArrayList<>(incomingConnectionBox.query()
                .order(IncomingConnection_.name)
                .build()
                .find());
    }

    @Override
    public void delete(@NonNull List<Long> ids) {
        final Box<IncomingConnection> incomingConnectionBox =
                ObjectBox.get().boxFor(IncomingConnection.class);
        incomingConnectionBox.removeByIds(ids);
    }

    @Override
    public boolean isIncomingConnection() {
        return true;
    }

    @StringRes
    @Override
    public int getTitleRes() {
        return R.string.pref_activity_header_incoming_connection_manager;
    }
}
