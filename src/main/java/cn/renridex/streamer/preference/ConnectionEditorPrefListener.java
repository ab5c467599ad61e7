/*
 * Adapts a PreferenceFragmentConnectionEditor to both preference change and click callbacks by
 * passing the editor and the event to that class's static handlers. Each callback returns the
 * handler's boolean as it stands, so the handler decides whether a change is stored or a click
 * counts as handled.
 */
package cn.renridex.streamer.preference;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

public final class ConnectionEditorPrefListener
    implements
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    @NonNull
    public final PreferenceFragmentConnectionEditor editor;

    public ConnectionEditorPrefListener(@NonNull PreferenceFragmentConnectionEditor editor) {
        this.editor = editor;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        return PreferenceFragmentConnectionEditor.handlePreferenceChange(editor, pref, newValue);
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        return PreferenceFragmentConnectionEditor.handlePreferenceClick(editor, pref);
    }
}
