package cn.renridex.streamer.preference;

import android.os.Bundle;

import cn.renridex.streamer.R;

/** The settings' first screen: the list of sections. */
public class PreferenceFragmentRoot extends PreferenceFragmentBase {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_root, rootKey);
    }
}
