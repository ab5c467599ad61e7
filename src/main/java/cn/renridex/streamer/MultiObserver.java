/*
 * Holds no owner, so it can reach only static handlers. Kind 0 shows a toast and kind 1 updates
 * the message, both from String values. Any other kind casts the value to Integer.
 */
package cn.renridex.streamer;

import androidx.lifecycle.Observer;

// Forwards an observed value to one of several static handlers, selected by kind.
public final class MultiObserver implements Observer {
    public final int kind;

    public MultiObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0:
                AuthActivity.showToast((String) value);
                return;
            case 1:
                MainActivity.onMessageChanged((String) value);
                return;
            default:
                UsbCameraActivity.invokeOnCameraNoChanged((Integer) value);
                return;
        }
    }
}
