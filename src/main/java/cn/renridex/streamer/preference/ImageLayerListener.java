/*
 * Forwards list-entry long clicks, preference changes and preference clicks from an image-layer
 * screen to its fragment. The mode given at construction selects which handler a change or click
 * reaches.
 */
package cn.renridex.streamer.preference;

import androidx.preference.Preference;

public final class ImageLayerListener implements OnEntryClickListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    public final PreferenceFragmentImageLayer owner;
    public final int mode;

    public ImageLayerListener(final PreferenceFragmentImageLayer layer, final int mode) {
        this.mode = mode;
        this.owner = layer;
    }

    @Override
    public void onEntryLongClick(final String key) {
        // Long clicks ignore the mode: every instance opens the editor for the entry's key.
        owner.openLayerEditor(key);
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Mode 1 handles list changes; every other mode handles the active-flag change.
        return switch (mode) {
            default -> owner.handleActiveChange(preference, newValue);
            case 1 -> owner.handleListChange(preference, newValue);
        };
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Mode 2 adds a layer and mode 4 runs the test; all other modes, including 1, fall through
        // to the preview handler.
        return switch (mode) {
            default -> owner.handlePreviewClick(preference);
            case 2 -> owner.handleAddLayerClick(preference);
            case 4 -> owner.handleTestClick(preference);
        };
    }

}
