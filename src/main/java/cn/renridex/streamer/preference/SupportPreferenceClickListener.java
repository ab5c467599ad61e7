/*
 * Sends clicks on the support screen's preferences to the fragment handler chosen by the
 * construction-time mode. That handler's boolean is returned as the click's handled result.
 */
package cn.renridex.streamer.preference;

import androidx.preference.Preference;

public final class SupportPreferenceClickListener implements Preference.OnPreferenceClickListener {

    public final int mode;
    public final PreferenceFragmentSupport owner;

    public SupportPreferenceClickListener(final PreferenceFragmentSupport owner, final int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        // Modes 0 to 3 pick docs, FAQ, diagnostics and the reset dialog in that order; every other
        // value opens the about entry.
        return switch (mode) {

            case 0 -> owner.onDocsClick(preference);

            case 1 -> owner.onFaqClick(preference);

            case 2 -> owner.onSendDiagnosticsClick(preference);

            case 3 -> owner.showResetSettingsDialog(preference);

            default -> owner.onAboutClick(preference);

        };
    }

}
