/*
 * Adapts one image-layer editor fragment to three callback interfaces. Preference changes,
 * file-selection clicks and activity results are forwarded to static handlers on the fragment
 * class, and each handler is given the owner explicitly.
 */
package cn.renridex.streamer.preference;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.preference.Preference;

public final class ImageLayerEditorListener implements Preference.OnPreferenceChangeListener, ActivityResultCallback, Preference.OnPreferenceClickListener {

    public final PreferenceFragmentImageLayerEditor owner;

    public ImageLayerEditorListener(final PreferenceFragmentImageLayerEditor owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        return PreferenceFragmentImageLayerEditor.onLayerPreferenceChange(owner, preference, newValue);
    }

    @Override
    public void onActivityResult(final Object result) {
        // The raw callback interface delivers an Object, so the cast assumes the launcher
        // registered with this callback yields an ActivityResult; any other result type throws
        // ClassCastException.
        PreferenceFragmentImageLayerEditor.onBrowseResultCallback(owner, (ActivityResult) result);
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        return PreferenceFragmentImageLayerEditor.onSelectFileClick(owner, preference);
    }

}
