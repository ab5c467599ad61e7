/*
 * Bundles a string result with its USB camera owner so the outcome can run later as a Runnable.
 * Kind 0 calls the success handler, and every other kind calls the failure handler with the same
 * string.
 */
package cn.renridex.streamer;

// Runs one of the callback's result handlers, selected by kind.
public final class UsbCameraTask implements Runnable {
    public final UsbCameraActivity owner;
    public final int kind;
    public final String value;

    public UsbCameraTask(UsbCameraActivity owner, String value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.invokeOnSuccess(value);
                return;
            default:
                owner.invokeOnFailed(value);
                return;
        }
    }
}
