/*
 * Click listener that passes each click, along with a stored interval and Function1, to one of two
 * ViewKtKt handlers. The constructor used fixes which handler that is.
 */
package app.ui;

import android.view.View;

import com.qmuiteam.qmui.kotlin.ViewKtKt;

import kotlin.jvm.functions.Function1;

public final class ViewClickListener implements View.OnClickListener {

    // Set by the chosen constructor; selects which ViewKtKt handler onClick() calls
    public final int action;
    public final Function1 listener;
    public final long intervalMillis;

    /**
     * The (long, Function1) parameter order sets action 1, so clicks go to ViewKtKt.b.
     */
    public ViewClickListener(long intervalMillis, Function1 listener) {
        this.action = 1;
        this.intervalMillis = intervalMillis;
        this.listener = listener;
    }

    /**
     * The (Function1, long) parameter order sets action 0, so clicks go to ViewKtKt.a.
     */
    public ViewClickListener(Function1 listener, long clickInterval) {
        this.action = 0;
        this.listener = listener;
        this.intervalMillis = clickInterval;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            // Only the two constructors set action, so this default branch is reached only for
            // action 1.
            default:
                ViewKtKt.b(intervalMillis, this.listener, v);
                break;
            case 0:
                Function1 function1 = listener;
                ViewKtKt.a(intervalMillis, function1, v);
        }
    }
}
