package app.router.net;

/* Requests the cellular path again after the network state flipped */
public final class NetworkRefreshTask implements Runnable {
    public final ConnectivityMonitor monitor;

    public NetworkRefreshTask(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        ConnectivityMonitor.handleNetworkState(monitor);
    }
}
