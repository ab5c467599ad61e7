/*
 * Lets five dialog fragments share one DialogInterface.OnClickListener class. Each dialog builds
 * it with itself and a kind, and a click passes the fragment, the dialog and the button id to the
 * matching static handler. In SettingsActivity, GroveImportConfirmationDialog uses kind 3 and
 * RestartDialog uses kind 4.
 */
package cn.renridex.streamer.preference;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

// Forwards a dialog button click to the owning fragment's handler, selected by kind.
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Fragment fragment;

    public DialogClickListener(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The fragment is cast to the type the chosen kind expects, so a listener built with a
        // mismatched kind and fragment throws ClassCastException on click.
        switch (kind) {
            case 0:
                PreferenceFragmentBaseDeleteMultiple.handleDeleteConfirmed(
                        (PreferenceFragmentBaseDeleteMultiple)fragment, dialog, which
                );
                break;

            case 1:
                PreferenceFragmentConnectionEditor.handleDialogClick(
                        (PreferenceFragmentConnectionEditor)fragment, dialog, which
                );
                break;

            case 2:
                PreferenceFragmentImageLayerEditor.onDeleteConfirmed(
                        (PreferenceFragmentImageLayerEditor)fragment, dialog, which
                );
                break;

            case 3:
                SettingsActivity.GroveImportConfirmationDialog.handleConfirmClick(
                        (SettingsActivity.GroveImportConfirmationDialog)fragment, dialog, which
                );
                break;

            // Kind 4, and any value above 3 or below 0, ends here.
            default:
                SettingsActivity.RestartDialog.handleRestartClick(
                        (SettingsActivity.RestartDialog)fragment, dialog, which
                );
                break;
        }
    }
}
