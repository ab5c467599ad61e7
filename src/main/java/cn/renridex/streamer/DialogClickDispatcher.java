package cn.renridex.streamer;

import android.content.DialogInterface;

// Forwards a dialog button click to a handler of the owner, whose type depends on kind.
public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * The owner is untyped because its class depends on kind. It must match the cast in onClick,
     * or a ClassCastException follows.
     */
    public final Object owner;

    public DialogClickDispatcher(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                MainActivity.onSuccessDialogClick((MainActivity) owner, dialog, which);
                return;
            default:
                // Any kind other than 0 expects a UsbCameraActivity owner.
                ((UsbCameraActivity) owner).invokeReleaseConnectionsOnDialog(dialog, which);
                return;
        }
    }
}
