/*
 * Shared view click handler whose target and argument are untyped and reinterpreted per mode. Mode
 * 0 opens the privacy policy on a support fragment using a Context, and mode 1 handles an about
 * click on the import dialog using a String.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.view.View;


public final class SupportClickListener implements View.OnClickListener {

    public final int mode;
    public final Object target;
    public final Object argument;

    public SupportClickListener(final Object target, final Object argument, final int mode)
    {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(final View extra) {
        // Modes other than 0 and 1 do nothing, since this switch statement has no default.
        switch (mode) {

            case 0 -> ((PreferenceFragmentSupport) target).openPrivacyPolicy((Context) argument, extra);

            case 1 -> SettingsActivity.GroveImportDialog.handleAboutClick((SettingsActivity.GroveImportDialog) target, (String) argument, extra);

        }
    }

}
