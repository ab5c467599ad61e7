/*
 * Adapts lifecycle observation to the main screen. The kind fixed at construction decides which
 * static handler receives each new value and which type that value is cast to before the call.
 */
package cn.renridex.streamer;

import androidx.lifecycle.Observer;

// Forwards an observed value to one of the main screen's handlers, selected by kind.
public final class MainObserver implements Observer {
    public final MainActivity owner;
    public final int kind;

    public MainObserver(MainActivity activity, int kind) {
        this.kind = kind;
        this.owner = activity;
    }

    @Override
    public final void onChanged(Object value) {
        // Kinds 0 to 3 expect String values, and later kinds expect Boolean values. A value of the
        // other type makes the cast throw ClassCastException, while null passes the cast
        // unchanged.
        switch (kind) {
            case 0:
                MainActivity.onMobileStatusChanged(owner, (String) value);
                return;
            case 1:
                MainActivity.onMobileErrorChanged(owner, (String) value);
                return;
            case 2:
                MainActivity.onTitleChanged(owner, (String) value);
                return;
            case 3:
                MainActivity.onMobileTipChanged(owner, (String) value);
                return;
            case 4:
                MainActivity.onLiveStateChanged(owner, (Boolean) value);
                return;
            // Every kind above 4, and any negative kind, lands on the loading handler.
            default:
                MainActivity.onLoadingChanged(owner, (Boolean) value);
                return;
        }
    }
}
