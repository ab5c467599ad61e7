/*
 * Routes preference events from a developer-options screen back to its owning fragment. Every
 * value change goes to handleOptionChange, while clicks are dispatched on the mode fixed at
 * construction, so one class can serve several preferences.
 */
package cn.renridex.streamer.preference;

import androidx.preference.Preference;

public final class DevOptionsListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    public final PreferenceFragmentDevOptions owner;
    public final int mode;

    public DevOptionsListener(final PreferenceFragmentDevOptions owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        return owner.handleOptionChange(preference, newValue);
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Mode 0 sends the camera info; any other mode, negatives included, opens the USB docs.
        return switch (mode) {
            default -> owner.openUsbDocs(preference);
            case 0 -> owner.sendCameraInfoClick(preference);
        };
    }

}
