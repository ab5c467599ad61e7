/*
 * Carries its four arguments from construction to run(), which passes them unchanged to the static
 * ConnectionViewModel_v1.runInitConnections; the task does no work of its own, so it runs on
 * whichever thread its Runnable is handed to.
 */
package tasks;

import android.content.Context;

import cn.renridex.streamer.viewmodels.ConnectionViewModel_v1;
import cn.renridex.streamer.viewmodels.ToastViewModel;

/* Loads the address list of an org code on a worker thread */
public final class DeviceInfoTask implements Runnable {
    public final ConnectionViewModel_v1 viewModel;
    public final String orgCode;
    public final ToastViewModel toastViewModel;
    public final Context context;

    public DeviceInfoTask(ConnectionViewModel_v1 viewModel, String orgCode, ToastViewModel toastViewModel, Context context) {
        this.viewModel = viewModel;
        this.orgCode = orgCode;
        this.toastViewModel = toastViewModel;
        this.context = context;
    }

    @Override
    public void run() {
        ConnectionViewModel_v1.runInitConnections(viewModel, orgCode, toastViewModel, context);
    }
}
