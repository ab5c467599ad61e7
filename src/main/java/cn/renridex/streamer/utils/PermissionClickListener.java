/*
 * Forwards a dialog button click to one of two PermissionUtils handlers, passing the stored
 * activity and callback plus the dialog and button index unchanged.
 */
package cn.renridex.streamer.utils;

import android.app.Activity;
import android.content.DialogInterface;

final public class PermissionClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final Runnable callback;
    // selects which PermissionUtils handler runs
    public final int selector;

    public PermissionClickListener(Activity activity, Runnable callback, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only selector 0 takes the agree path; every other value, negatives included, opens the
        // policy handler instead.
        switch (selector) {
            case 0:
                PermissionUtils.agreePrivacyPolicy(activity, callback, dialog, which);
                break;
            default:
                PermissionUtils.openPrivacyPolicyAndShow(activity, callback, dialog, which);
        }
    }
}
