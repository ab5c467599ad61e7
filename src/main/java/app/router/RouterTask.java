/*
 * Runnable that tells a TVURouterManager it was disconnected, either directly on the thread
 * running the task or posted to the manager's activity UI thread.
 */
package app.router;

import com.gardario.android.anywhere.routerlite.TVURouterManager;

public final class RouterTask implements Runnable {

    // Selects which TVURouterManager handler run() calls
    public final int action;
    public final TVURouterManager manager;

    public RouterTask(TVURouterManager manager, int action) {
        this.action = action;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                manager.notifyDisconnected();
                break;
            // Any action other than 0 posts the notification through runOnUiThread rather than
            // calling it inline.
            default:
                manager.activity.runOnUiThread(manager::notifyDisconnected);
        }
    }
}
