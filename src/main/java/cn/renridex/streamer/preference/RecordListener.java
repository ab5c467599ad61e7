/*
 * Wires a recording-settings fragment's folder chooser. A preference click is forwarded to start
 * the choice, and the activity result, cast to a Uri, is handed back to onChooseFolderResult.
 */
package cn.renridex.streamer.preference;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.preference.Preference;

public final class RecordListener implements Preference.OnPreferenceClickListener, ActivityResultCallback {

    public final PreferenceFragmentRecord owner;

    public RecordListener(final PreferenceFragmentRecord owner) { this.owner = owner; }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return owner.onChooseFolderClick(preference);
    }

    @Override
    public void onActivityResult(Object result) {
        // The cast assumes the registered contract delivers a Uri; a null result is passed on as
        // null.
        owner.onChooseFolderResult((Uri) result);
    }

}
