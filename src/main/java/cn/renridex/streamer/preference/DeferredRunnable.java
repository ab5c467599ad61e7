/*
 * Wraps one of three targets as a Runnable so its work can be posted and run later. The kind fixed
 * at construction decides both which method runs and the type the target is cast to.
 */
package cn.renridex.streamer.preference;

// Runs one of several deferred actions, selected by kind.
public final class DeferredRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public DeferredRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ConnectionWizard.runScheduledStep((ConnectionWizard)target);
                break;

            case 1:
                PreferenceFragmentConnectionEditor.runScheduledUpdate(
                        (PreferenceFragmentConnectionEditor)target
                );
                break;

            // Any kind other than 0 or 1 casts the target to PreferenceFragmentImageLayer, so the
            // target must be of that type or run throws ClassCastException.
            default:
                ((PreferenceFragmentImageLayer)target).showLoadResult();
                break;
        }
    }
}
