/*
 * Dialog button handler shared by two dialogs, where the mode decides how the fragment and
 * argument are cast. Mode 0 treats them as the support fragment and a Context to confirm a reset;
 * any other mode treats them as the import dialog and a View.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class SupportDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Fragment fragment;
    public final Object argument;

    public SupportDialogClickListener(final Fragment fragment, final Object argument, final int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
        this.argument = argument;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int option) {

        // The option argument, which identifies the pressed button, is passed unchanged to both
        // handlers along with the dialog.
        switch (mode) {

            case 0 -> ((PreferenceFragmentSupport) fragment).onResetConfirmed((Context) argument, dialog, option);

            // Because this switch has a default, every mode other than 0 lands here, and a
            // fragment of the wrong type throws ClassCastException.
            default -> SettingsActivity.GroveImportDialog.handleImportClick((SettingsActivity.GroveImportDialog) fragment, (View) argument, dialog, option);

        }
    }

}
