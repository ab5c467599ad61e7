/*
 * Runnable that holds a MeasureCallback and two int values and, when run, passes them to one of
 * two CallbackManager dispatch methods chosen by action.
 */
package app.callback;

import com.android.linkboost.multi.MeasureCallback;
import com.android.linkboost.multi.callback.CallbackManager;

public final class CallbackRangeTask implements Runnable {

    // Selects which CallbackManager dispatch run() performs
    public final int action, firstValue, secondValue;
    public final MeasureCallback callback;

    public CallbackRangeTask(MeasureCallback callback, int v1, int v2, int action) {
        this.action = action;
        this.callback = callback;
        this.firstValue = v1;
        this.secondValue = v2;
    }

    @Override
    public final void run() {
        switch (action) {
            // Only action 0 reaches dispatchAccStateChanged; any other value, such as 1 or 5,
            // falls through to the RTT dispatch.
            default:
                CallbackManager.dispatchRttChanged(callback, firstValue, secondValue);
                break;
            case 0:
                CallbackManager.dispatchAccStateChanged(callback, firstValue, secondValue);
        }
    }
}
