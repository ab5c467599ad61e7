/*
 * Lists every stored image layer in zIndex order as an unchecked, non-persistent checkbox keyed by
 * the layer's id and summarised by the last segment of its URL. Every checkbox shares the
 * inherited change listener, and delete removes a list of ids from the ImageLayerConfig box in one
 * call. When no layers remain, the screen pops itself off the back stack.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceScreen;

import cn.renridex.streamer.ImageLayerConfig;
import cn.renridex.streamer.ImageLayerConfig_;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.List;

public class PreferenceFragmentImageLayerDeleteMultiple extends PreferenceFragmentBaseDeleteMultiple {

    @Override
    public void delete(List<Long> ids) {
        BoxStore store = ObjectBox.get();
        // Removes every given id in a single call on the box.
        store.boxFor(ImageLayerConfig.class).removeByIds(ids);
    }

    public List<ImageLayerConfig> get() {
        BoxStore store = ObjectBox.get();
        Box<ImageLayerConfig> box = store.boxFor(ImageLayerConfig.class);

        // Uses the same zIndex order as the main layers screen, so the rows appear in the same
        // sequence.
        return box.query().order(ImageLayerConfig_.zIndex).build().find();

    }

    @Override
    public int getCnfBody() {
        return R.string.delete_layers_cnf_text;
    }

    @Override
    public int getCnfTitle() {
        return R.string.delete_layers_cnf_title;
    }

    @StringRes
    @Override
    public int getTitleRes() {
        return R.string.pref_activity_header_layer_manager;
    }

    @Override
    public void loadItems() {
        Context ctx = this.getCtx();

        if (ctx == null) {
            return;
        }

        PreferenceScreen screen = this.getPreferenceScreen();
        // Emptied before the refill, so repeated loads do not add the same rows twice.
        screen.removeAll();

        List<ImageLayerConfig> list = this.get();

        // With nothing left to delete, the screen pops itself and returns before super.loadItems
        // runs.
        if (list.size() == 0) {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                activity.getSupportFragmentManager().popBackStackImmediate();
            }
            return;
        }

        CheckBoxPreference checkPref;
        for (ImageLayerConfig item: list) {
            checkPref = new CheckBoxPreference(ctx);
            checkPref.setTitle(item.name);
            checkPref.setKey(Long.toString(item.id));

            // Same summary as on the main screen: the decoded URL cut after its last slash, unless
            // that slash is at index 0.
            String sourceTypeName = Uri.decode(item.url);
            int pos = sourceTypeName.lastIndexOf('/');

            if (pos > 0) {
                sourceTypeName = sourceTypeName.substring(pos + 1);
            }

            checkPref.setSummary(sourceTypeName);
            checkPref.setChecked(false);
            checkPref.setPersistent(false);
            checkPref.setOnPreferenceChangeListener(this.mChangeListener);
            screen.addPreference(checkPref);
        }

        super.loadItems();
    }

}
