/*
 * Connects preference change and click callbacks to a PreferenceFragmentBaseDeleteMultiple.
 * Changes go to its check-change handler and clicks go to its button handler, each with the
 * fragment and preference, and the handler's boolean is returned unchanged.
 */
package cn.renridex.streamer.preference;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

public final class DeleteMultipleListener
    implements
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    @NonNull
    public final PreferenceFragmentBaseDeleteMultiple fragment;

    public DeleteMultipleListener(@NonNull PreferenceFragmentBaseDeleteMultiple frag) {
        fragment = frag;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        return PreferenceFragmentBaseDeleteMultiple.handleCheckChange(fragment, pref, newValue);
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        return PreferenceFragmentBaseDeleteMultiple.handleButtonClick(fragment, pref);
    }
}
