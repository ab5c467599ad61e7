/*
 * Lists every stored image layer as a clickable entry in ascending zIndex order, followed by an
 * add button and an entry that opens PreferenceFragmentImageLayerDeleteMultiple. The list is
 * rebuilt from ObjectBox in each onResume, so changes made in the editor show when the user comes
 * back. Clicking a layer hands its record to the editor through the DataHolder key "edited_layer".
 * The add button clears that key, so the editor starts a new layer.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import cn.renridex.streamer.ImageLayerConfig;
import cn.renridex.streamer.ImageLayerConfig_;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public class PreferenceFragmentImageLayerManager extends PreferenceFragmentBase {
    /**
     * Key of the add button. Any other clicked key is taken as a layer id.
     */
    private static final String KEY_ADD = "add_layer";

    private final Preference.OnPreferenceClickListener mClickListener =
            new MultiCallbackListener(this, 4);

    /**
     * Always returns false. Keys other than KEY_ADD are parsed back as the numeric ids that
     * loadLayers wrote with Long.toString.
     */
    @SuppressWarnings("unused")
    public static boolean onLayerItemClick(PreferenceFragmentImageLayerManager fragment, Preference item) {
        String key = item.getKey();

        if(KEY_ADD.equals(key))
            fragment.addLayer();
        else {
            FragmentActivity activity = fragment.getActivity();
            if (null == activity)
                return false;

            Box<ImageLayerConfig> box = ObjectBox.get().boxFor(ImageLayerConfig.class);
            DataHolder.getInstance().put("edited_layer", box.get(Long.parseLong(key)));

            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.settings, new PreferenceFragmentImageLayerEditor(),
                            PreferenceFragmentImageLayerEditor.fragmentTag)
                    .addToBackStack(null)
                    .commit();
        }

        return false;
    }

    private void addLayer() {
        FragmentActivity activity = getActivity();
        if(null != activity){
            // The key is cleared first because a record left over from an earlier edit would
            // otherwise open the editor in edit mode.
            DataHolder.getInstance().remove("edited_layer");
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.settings, new PreferenceFragmentImageLayerEditor(),
                            PreferenceFragmentImageLayerEditor.fragmentTag)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void loadLayers() {
        final Context context = getCtx();
        if(null == context)
            return ;

        // Dynamically create layer preferences
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        //noinspection ConstantConditions
        preferenceScreen.removeAll();

        List< ImageLayerConfig > list = getList();
        for (ImageLayerConfig layer : list) {
            String key = Long.toString(layer.id);

            // The summary is the decoded URL's part after the last '/', e.g. "a/b/logo.png" gives
            // "logo.png". A string with no slash, or with one only at index 0, is shown whole.
            String url = Uri.decode(layer.url);
            final int off = url.lastIndexOf('/');
            if (off > 0)
                url = url.substring(off + 1);

            PreferenceScreen preference = getPreferenceManager().createPreferenceScreen(context);
            preference.setTitle(layer.name);
            preference.setKey(key);
            preference.setSummary(url);
            // The entries hold no values of their own and only act as click targets.
            preference.setPersistent(false);
            preference.setOnPreferenceClickListener(mClickListener);
            preferenceScreen.addPreference(preference);
        }

        preferenceScreen.addPreference(buttonPreference(context, KEY_ADD,
                R.string.pref_add_layer_title, mClickListener));

        PreferenceScreen preference = getPreferenceManager().createPreferenceScreen(context);
        preference.setFragment(PreferenceFragmentImageLayerDeleteMultiple.class.getName());
        preference.setTitle(getString(R.string.delete_multiple));
        preference.setPersistent(false);
        // Disabled when no layers exist.
        preference.setEnabled(list.size() > 0);
        preferenceScreen.addPreference(preference);
    }

    public List<ImageLayerConfig> getList() {
        Box<ImageLayerConfig> box = ObjectBox.get().boxFor(ImageLayerConfig.class);
        return new ArrayList<>(box.query().order(ImageLayerConfig_.zIndex).build().find());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML only supplies the screen; its entries are replaced in loadLayers.
        setPreferencesFromResource(R.xml.pref_dummy, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadLayers();
    }

    @Override
    public @StringRes
    int getTitleRes() {
        return R.string.pref_activity_header_layer_manager;
    }
}
