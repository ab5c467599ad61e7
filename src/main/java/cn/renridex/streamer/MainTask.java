/*
 * Bundles a string result with its owner so the registration outcome can run later as a Runnable.
 * Kind 0 reports success, and every other kind reports failure with the same string.
 */
package cn.renridex.streamer;

// Runs one of the callback's result handlers, selected by kind.
public final class MainTask implements Runnable {
    public final MainActivity owner;
    public final int kind;
    public final String value;

    public MainTask(MainActivity owner, String value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MainActivity.onRegisterSuccess(owner, value);
                return;
            default:
                MainActivity.onRegisterFailed(owner, value);
                return;
        }
    }
}
