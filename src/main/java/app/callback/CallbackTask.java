/*
 * Runnable that binds a MeasureCallback and an index and, when run, forwards both to the one
 * CallbackManager dispatch selected by action, so the call can be handed to another thread or
 * queue.
 */
package app.callback;

import com.android.linkboost.multi.MeasureCallback;
import com.android.linkboost.multi.callback.CallbackManager;

public final class CallbackTask implements Runnable {
    // Selects which CallbackManager dispatch run() performs
    public final int action;
    public final int index;
    public final MeasureCallback callback;

    public CallbackTask(MeasureCallback callback, int index, int action) {
        this.action = action;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public final void run() {
        // Actions 0 to 3 map to start MP acc, acc exception, stop MP acc and no policy. Any other
        // value, for example 4 or -1, matches the default label and starts QoS, even though that
        // label sits between the cases.
        switch (action) {
            case 0:
                CallbackManager.dispatchStartMpAcc(callback, index);
                break;
            default:
                CallbackManager.dispatchStartQos(callback, index);
                break;
            case 1:
                CallbackManager.dispatchAccException(callback, index);
                break;
            case 2:
                CallbackManager.dispatchStopMpAcc(callback, index);
                break;
            case 3:
                CallbackManager.dispatchNoPolicy(callback, index);
        }
    }
}
