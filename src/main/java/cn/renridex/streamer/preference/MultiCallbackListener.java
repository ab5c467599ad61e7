/*
 * Shares one class between activity result callbacks and preference clicks, with the kind
 * splitting the uses. For results, kind 0 goes to a ConnectionWizardTabletHolder and any other
 * kind to a PreferenceFragmentBase. For clicks, kinds 2 and 3 go to the connection manager and
 * grove fragments, and any other kind goes to the image layer manager.
 */
package cn.renridex.streamer.preference;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.preference.Preference;

// Dispatches activity results and preference clicks to the target, selected by kind.
public final class MultiCallbackListener
    implements
        ActivityResultCallback,
        Preference.OnPreferenceClickListener {

    public final int kind;
    public final Object target;

    public MultiCallbackListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object activityResult) {
        // The raw result is cast to ActivityResult, so this callback must be registered with a
        // contract that delivers ActivityResult objects.
        switch (kind) {
            case 0:
                ConnectionWizardTabletHolder.handleActivityResult(
                        (ConnectionWizardTabletHolder)target,
                        (ActivityResult)activityResult
                );
                break;

            default:
                PreferenceFragmentBase.handleWizardResult(
                        (PreferenceFragmentBase)target,
                        (ActivityResult)activityResult
                );
        }
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        // Kinds 0 and 1 have no case here, so a click on such an instance casts the target to
        // PreferenceFragmentImageLayerManager.
        switch (kind) {
            case 2:
                return ((PreferenceFragmentConnectionManager) target).handleItemClick(pref);

            case 3:
                return ((PreferenceFragmentGrove) target).handleItemClick(pref);
        }
        return PreferenceFragmentImageLayerManager.onLayerItemClick(
                (PreferenceFragmentImageLayerManager)target, pref
        );
    }
}
