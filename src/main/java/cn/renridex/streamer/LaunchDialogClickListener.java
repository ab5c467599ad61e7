/*
 * One listener class serves all of the launch screen's dialog buttons. The kind fixed at
 * construction decides which owner method receives the dialog and the pressed button index. Each
 * click invokes exactly one method and then returns.
 */
package cn.renridex.streamer;

import android.content.DialogInterface;

// Forwards a dialog button click to one of the launch screen's handlers, selected by kind.
public final class LaunchDialogClickListener implements DialogInterface.OnClickListener {
    public final LaunchActivity owner;
    public final int kind;

    public LaunchDialogClickListener(LaunchActivity activity, int kind) {
        this.kind = kind;
        this.owner = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kinds 0 to 5 map one to one onto the privacy, quit, retry and settings-import handlers.
        // Every other value, including negatives, ends in openAppSettings.
        switch (kind) {
            case 0:
                owner.agreePrivacyPolicy(dialog, which);
                return;
            case 1:
                owner.declinePrivacyPolicy(dialog, which);
                return;
            case 2:
                owner.finishOnQuit(dialog, which);
                return;
            case 3:
                owner.onDeniedRetry(dialog, which);
                return;
            case 4:
                owner.importSettingsAndContinue(dialog, which);
                return;
            case 5:
                owner.skipSettingsImport(dialog, which);
                return;
            default:
                owner.openAppSettings(dialog, which);
                return;
        }
    }
}
