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
        // Kinds 0 to 5 cover privacy agree and disagree, quit, denied, and settings import accept
        // and decline. Any other value, including negatives, goes to never-ask-again. Dialog and
        // button index pass through unchanged.
        switch (kind) {
            case 0:
                LaunchActivity.onPrivacyAgree(owner, dialog, which);
                return;
            case 1:
                LaunchActivity.onPrivacyDisagree(owner, dialog, which);
                return;
            case 2:
                LaunchActivity.onQuitDialogClick(owner, dialog, which);
                return;
            case 3:
                LaunchActivity.onDeniedDialogClick(owner, dialog, which);
                return;
            case 4:
                LaunchActivity.onSettingsImportAccept(owner, dialog, which);
                return;
            case 5:
                LaunchActivity.onSettingsImportDecline(owner, dialog, which);
                return;
            default:
                LaunchActivity.onNeverAskAgainDialogClick(owner, dialog, which);
                return;
        }
    }
}
