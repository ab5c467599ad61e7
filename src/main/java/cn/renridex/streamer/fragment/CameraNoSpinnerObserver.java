/*
 * Routes LiveData changes to one of two CameraNoSpinnerFragment handlers, chosen by the integer
 * fixed at construction. Type 0 casts the value to a Box and calls onConnectionsChanged, and any
 * other type casts it to Boolean and calls onIsLiveOnChanged.
 */
package cn.renridex.streamer.fragment;

import androidx.lifecycle.Observer;

import io.objectbox.Box;

public final class CameraNoSpinnerObserver implements Observer {
    public final int type;
    public final CameraNoSpinnerFragment fragment;

    public CameraNoSpinnerObserver(CameraNoSpinnerFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        switch (this.type) {
            case 0:
                this.fragment.onConnectionsChanged((Box) o);
                return;
            default:
                this.fragment.onIsLiveOnChanged((Boolean) o);
                return;
        }
    }
}
