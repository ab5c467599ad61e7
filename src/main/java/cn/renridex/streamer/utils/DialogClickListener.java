/*
 * Adapts one dialog button to one of two PermissionUtils actions, picked by an int type. Type 0
 * runs a Runnable, and any other value opens the system settings page of an Activity.
 */
package cn.renridex.streamer.utils;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    // 0: 执行回调；其他: 打开应用设置
    public final int type;
    /**
     * Its runtime class must match type: a Runnable for 0, an Activity otherwise. A mismatch fails
     * the cast in onClick with ClassCastException.
     */
    public final Object target;

    public DialogClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                PermissionUtils.runCallback((Runnable) this.target, dialog, which);
                return;
            default:
                PermissionUtils.openAppSettings((Activity) this.target, dialog, which);
                return;
        }
    }
}
