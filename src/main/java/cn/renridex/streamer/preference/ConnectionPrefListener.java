/*
 * Routes three kinds of callbacks from a connection list to one PreferenceFragmentConnection. An
 * entry long click opens the editor for that entry's key, and preference changes and clicks go to
 * the fragment's handlers, whose boolean results are returned unchanged.
 */
package cn.renridex.streamer.preference;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

public final class ConnectionPrefListener
    implements
        OnEntryClickListener,
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    @NonNull
    public final PreferenceFragmentConnection fragment;

    public ConnectionPrefListener (@NonNull PreferenceFragmentConnection frag) {
        this.fragment = frag;
    }

    /**
     * The key is handed over as received, so the fragment's editor decides what happens with a
     * null or unknown key.
     */
    @Override
    public void onEntryLongClick(String connKey) {
        fragment.openConnectionEditor(connKey);
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        return fragment.handleConnectionChange(pref, newValue);
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        return fragment.handleConnectionClick(pref);
    }
}
