package cn.renridex.streamer;

import android.content.DialogInterface;

// Forwards a dialog button click to one of several static handlers, selected by kind.
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With no owner held, only static handlers are reachable. Other kinds do nothing.
        switch (kind) {
            case 0:
                MainActivity.onNoopDialogClick(dialog, which);
                return;
            case 1:
                UsbCameraActivity.invokeNoopDialogClick(dialog, which);
                return;
        }
    }
}
