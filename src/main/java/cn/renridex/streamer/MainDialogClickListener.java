package cn.renridex.streamer;

import android.content.DialogInterface;

// Forwards a dialog button click to one of the main screen's handlers, selected by kind.
public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity owner;
    public final int kind;

    public MainDialogClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.owner = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 accepts the settings import and any other value declines it. Dialog and button
        // index pass through unchanged.
        switch (kind) {
            case 0:
                MainActivity.onSettingsImportAccept(owner, dialog, which);
                return;
            default:
                MainActivity.onSettingsImportDecline(owner, dialog, which);
                return;
        }
    }
}
