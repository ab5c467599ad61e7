package cn.renridex.streamer.preference;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Target and argument types depend on mode. They are cast only at click time, so a wrong pairing
 * fails when the view is clicked, not when the listener is built.
 */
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
        switch (mode) {

            case 0 -> PreferenceFragmentSupport.openPrivacyPolicy((PreferenceFragmentSupport) target, (Context) argument, extra);

            case 1 -> SettingsActivity.GroveImportDialog.handleAboutClick((SettingsActivity.GroveImportDialog) target, (String) argument, extra);

            // Any mode other than 0 or 1 treats target as a Snackbar and argument as its action
            // listener.
            default -> Snackbar.a((Snackbar) target, (View.OnClickListener) argument, extra);

        }
    }

}
