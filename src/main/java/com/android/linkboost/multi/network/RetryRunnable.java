/*
 * Deferred work queued on an executor. Kind 0 casts the owner to InnterPhoneStateListener and
 * retries the mobile link; any other kind casts it to BasicNetwork and reports that link down.
 */
package com.android.linkboost.multi.network;

public final class RetryRunnable implements Runnable {
    public final Object owner;
    public final int kind;

    public RetryRunnable(Object object, int type) {
        this.kind = type;
        this.owner = object;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((NetworkMonitor.InnterPhoneStateListener) this.owner).retryNetwork();
                return;
            default:
                BasicNetwork.stopNetwork((BasicNetwork) this.owner);
                return;
        }
    }
}
