/*
 * Shows the image layer configs kept in the ObjectBox store, ordered by zIndex. Each time the
 * screen resumes it rebuilds the layer category with one toggle row per layer, then an add button
 * and a link to the layer manager. It also refreshes the standby and pause multi-select lists,
 * dropping any saved ids that no longer exist. Toggling a row writes the active flag straight back
 * to the store, and the editor receives its layer, or none for a new one, through DataHolder's
 * "edited_layer" entry. The test button starts an OverlayLoader whose callbacks add text to
 * mLoadResult; completion is posted to the main thread, which shows a dialog and then clears both
 * test fields.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import cn.renridex.streamer.ImageLayerConfig;
import cn.renridex.streamer.ImageLayerConfig_;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;
import cn.renridex.streamer.overlay.OverlayLoader;
import cn.renridex.streamer.overlay.OverlayLoaderListener;
import cn.renridex.streamer.overlay.OverlayPreviewActivity;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PreferenceFragmentImageLayer extends PreferenceFragmentBase
        implements OverlayLoaderListener {

    /**
     * Maps a layer id string to its name. loadLayers rebuilds it on every reload, and
     * getLayersListString uses it to turn the selected ids of the standby and pause lists into
     * readable summaries.
     */
    private final Map<String, String> layerIdMap = new HashMap<>();
    private final Preference.OnPreferenceChangeListener mChangeListener = this::handleListChange;
    private final Preference.OnPreferenceClickListener mClickListener = this::handleAddLayerClick;
    /**
     * mTestOverlay and mLoadResult are set together in testLayers and cleared together in
     * showLoadResult; the loader callbacks drop their text whenever mLoadResult is null.
     */
    OverlayLoader mTestOverlay;
    StringBuilder mLoadResult;
    private static final String KEY_ADD = "add_layer";

    private ActivityResultLauncher<Intent> mOverlayPreviewResultLauncher;

    private static void handleResult(ActivityResult result) {
    }

    @Override
    public int getTitleRes() {
        return R.string.pref_fragment_header_overlays;
    }

    /**
     * Removes any leftover "edited_layer" entry before the editor opens, so the editor does not
     * receive a layer from an earlier edit. The transaction goes on the back stack, so Back
     * returns here, and onResume then reloads the list.
     */
    private void addLayer() {
        FragmentManager fm;

        FragmentActivity activity = this.getActivity();

        if (activity != null) {
            DataHolder.getInstance().remove("edited_layer");
            fm = activity.getSupportFragmentManager();

            fm.beginTransaction()
                    .replace(R.id.settings, new PreferenceFragmentImageLayerEditor(), PreferenceFragmentImageLayerEditor.fragmentTag)
                    .addToBackStack(null).commit();
        }
    }

    /**
     * Joins the names in the set's iteration order and skips ids with no entry in layerIdMap. For
     * example, {"3","7"} where only 3 maps to "Logo" gives "Logo", and an empty set gives "".
     */
    private String getLayersListString(Set<String> values) {
        StringBuilder sb = new StringBuilder();
        String name;

        for (String id: values) {
            name = this.layerIdMap.get(id);

            if (name != null) {
                if(sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(name);
            }
        }

        return sb.toString();
    }

    /**
     * Passed to every layer row as its callback. Unlike addLayer, it first loads the layer with
     * this id into DataHolder so the editor opens on that layer.
     */
    void openLayerEditor(String id) {
        FragmentManager fm;

        FragmentActivity activity = this.getActivity();

        if (activity != null) {
            String fragmentTag = PreferenceFragmentImageLayerEditor.fragmentTag;
            this.setEdited(id);
            fm = activity.getSupportFragmentManager();

            fm.beginTransaction()
                    .replace(R.id.settings, new PreferenceFragmentImageLayerEditor(), fragmentTag)
                    .addToBackStack(null).commit();
        }
    }

    /**
     * The row key is the layer id, and the value is cast to boolean. Returning true lets the row
     * keep its new checked state, while a null key rejects the change.
     */
    boolean handleActiveChange(Preference pref, Object value) {
        String id = pref.getKey();

        if (id == null) {
            return false;
        }

        this.setActive(id, (boolean)value);

        return true;
    }

    boolean handleTestClick(Preference pref) {
        return this.testLayers();
    }

    boolean handlePreviewClick(Preference pref) {
        return this.openPreview();
    }

    /**
     * Only refreshes the summary from the newly chosen ids. Returning true accepts the change, so
     * the list stores the new set.
     */
    boolean handleListChange(Preference pref, Object value) {
        String prefKey = pref.getKey();

        if (prefKey == null) {
            return false;
        }

        if (pref instanceof MultiSelectListPreference) {
            pref.setSummary(this.getLayersListString((Set<String>) value));
        }

        return true;
    }

    /**
     * Returns false in every case, so the click is reported as not consumed, even after the editor
     * has been opened.
     */
    boolean handleAddLayerClick(Preference pref) {
        String prefKey = pref.getKey();

        if (KEY_ADD.equals(prefKey)) {
            this.addLayer();
        }

        return false;
    }

    private void loadLayers() {
        Context ctx = this.getCtx();

        if (ctx == null) {
            return;
        }

        // Get the category with the layers
        PreferenceCategory category;
        // Without the layers category there is nowhere to put the rows, so nothing else on the
        // screen gets wired up.
        Preference pref = this.findPreference(ctx.getString(R.string.layers_list_category_key));
        if (pref == null) {
            return;
        }
        category = (PreferenceCategory)pref;

        // Remove all the existing elements
        category.removeAll();

        // Gets the layers config
        List<ImageLayerConfig> layers = this.getList();

        String name;
        String layerId;
        String sourceTypeName;
        List<String> names = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        Set<String> idSet = new HashSet<>();

        // Cleared before the refill so names of deleted layers are not left for the summaries.
        this.layerIdMap.clear();

        ConnectionPreference layerPref;

        // Loads the layers in the category
        for (ImageLayerConfig layer:
                layers) {
            layerId = Long.toString(layer.id);
            name = layer.name;
            // The summary is the last path segment of the decoded URL, for example
            // ".../pics/logo.png" gives "logo.png". A slash only at index 0 (pos 0) or no slash at
            // all leaves the string unchanged.
            sourceTypeName = Uri.decode(layer.url);
            int pos = sourceTypeName.lastIndexOf('/');

            if (pos > 0) {
                sourceTypeName = sourceTypeName.substring(pos + 1);
            }

            names.add(name);
            keys.add(layerId);
            this.layerIdMap.put(layerId, name);
            idSet.add(layerId);

            // Not persistent, because the checked state comes from the layer's active field in the
            // box, and handleActiveChange writes it back there.
            layerPref = new ConnectionPreference(ctx, this::openLayerEditor);
            layerPref.setTitle(name);
            layerPref.setKey(layerId);
            layerPref.setSummary(sourceTypeName);
            layerPref.setChecked(layer.active);
            layerPref.setPersistent(false);
            layerPref.setOnPreferenceChangeListener(this::handleActiveChange);
            category.addPreference(layerPref);
        }

        // Adds the add button
        Preference addPref = buttonPreference(ctx, KEY_ADD, R.string.pref_add_layer_title, this.mClickListener);
        category.addPreference(addPref);

        // Add the layers manager button
        PreferenceScreen managerPref = this.getPreferenceManager().createPreferenceScreen(ctx);
        // The screen carries the manager fragment's class name as the fragment to open.
        managerPref.setFragment(PreferenceFragmentImageLayerManager.class.getName());
        managerPref.setTitle(getString(R.string.pref_layer_manager_title));
        managerPref.setPersistent(false);
        category.addPreference(managerPref);

        // Convert the names and keys to arrays
        int arrayLenght = layers.size();
        // names and keys were filled in the same zIndex order, so entry i in sNames labels value i
        // in sKeys.
        CharSequence[] sNames = names.toArray(new CharSequence[arrayLenght]);
        CharSequence[] sKeys = keys.toArray(new CharSequence[arrayLenght]);

        MultiSelectListPreference standbyLayerPref;
        // Saves the layers in the standby preference
        standbyLayerPref = this.findPreference(ctx.getString(R.string.layers_standby_list_key));
        if (standbyLayerPref != null) {
            // Works on a copy of the saved selection and keeps only ids still present in idSet,
            // writing back only when something was removed. For example, {"2","5"} with layer 5
            // deleted is saved as {"2"}.
            Set<String> values = new HashSet<>(standbyLayerPref.getValues());
            int oldSize = values.size();
            values.retainAll(idSet);

            if (values.size() != oldSize) {
                standbyLayerPref.setValues(values);
            }

            standbyLayerPref.setOnPreferenceChangeListener(this.mChangeListener);

            standbyLayerPref.setEntries(sNames);
            standbyLayerPref.setEntryValues(sKeys);
            standbyLayerPref.setSummary(this.getLayersListString(standbyLayerPref.getValues()));
        }

        MultiSelectListPreference pauseLayerPref;
        // Saves the layers in the pause preference
        pauseLayerPref = findPreference(ctx.getString(R.string.layers_pause_list_key));
        if (pauseLayerPref != null) {
            Set<String> values = new HashSet<>(pauseLayerPref.getValues());
            int oldSize = values.size();
            values.retainAll(idSet);

            if (values.size() != oldSize) {
                pauseLayerPref.setValues(values);
            }

            pauseLayerPref.setOnPreferenceChangeListener(this.mChangeListener);

            pauseLayerPref.setEntries(sNames);
            pauseLayerPref.setEntryValues(sKeys);
            pauseLayerPref.setSummary(this.getLayersListString(pauseLayerPref.getValues()));
        }

        // Set the click listener for the test button
        pref = findPreference(ctx.getString(R.string.layers_check_key));
        if (pref != null) {
            pref.setOnPreferenceClickListener(this::handleTestClick);
        }

        pref = findPreference(ctx.getString(R.string.layers_preview_key));
        if (pref != null) {
            pref.setOnPreferenceClickListener(this::handlePreviewClick);
        }


    }

    /**
     * Any earlier test is cancelled and its buffer replaced before the new loader starts, so
     * results from two runs do not mix. Returning true marks the click as handled.
     */
    private boolean testLayers() {
        Context ctx = this.getCtx();

        if (ctx == null) {
            return false;
        }

        if (this.mTestOverlay != null) {
            this.mTestOverlay.cancel(true);
        }
        this.mLoadResult = new StringBuilder();
        this.mTestOverlay = new OverlayLoader(ctx);

        this.mTestOverlay.setListener(this);
        this.mTestOverlay.loadAll();

        return true;
    }

    /**
     * Every stored layer config, in ascending zIndex order, copied into a new ArrayList.
     */
    public List<ImageLayerConfig> getList() {
        Box<ImageLayerConfig> box = ObjectBox.get().boxFor(ImageLayerConfig.class);
        QueryBuilder<ImageLayerConfig> builder = box.query().order(ImageLayerConfig_.zIndex);
        Query<ImageLayerConfig> query = builder.build();

        return new ArrayList<>(query.find());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launcher is registered in onCreate because AndroidX requires
        // registerForActivityResult to be called before the fragment is started; openPreview
        // refuses to run while it is null.
        this.mOverlayPreviewResultLauncher = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                PreferenceFragmentImageLayer::handleResult
        );
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.prefs_image_layers);
    }

    @Override
    public void onImageLoadComplete(OverlayLoader loadTask) {
        // The loader reports from a background thread, so show the result on the main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = this::showLoadResult;
        mainHandler.post(myRunnable);
    }

    @Override
    public void onImageLoaded(String layerName) {
        // Adds one formatted success line per loaded layer. Nothing is added when no test is
        // running or the fragment has no context.
        Context ctx = this.getCtx();

        if (ctx == null || this.mLoadResult == null) {
            return;
        }

        String text = String.format(ctx.getString(R.string.layer_test_success), layerName);
        this.mLoadResult.append(text);
    }

    @Override
    public void onLoadError(String layerName, String errorMessage) {
        Context ctx = this.getCtx();

        if (ctx == null || this.mLoadResult == null) {
            return;
        }

        // The error text carries both the layer name and the loader's message.
        String text = String.format(ctx.getString(R.string.layer_test_error), layerName, errorMessage);
        this.mLoadResult.append(text);
    }

    @Override
    public void onPause() {
        // Stops a running test when leaving the screen. The fields themselves are only reset by
        // the next test or by showLoadResult.
        if (this.mTestOverlay != null) {
            this.mTestOverlay.cancel(true);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume picks up layers added, edited or deleted in the editor or
        // manager screens; the loader cache is cleared afterwards.
        this.loadLayers();

        OverlayLoader.clearCache();
    }

    public boolean openPreview() {
        Context ctx = this.getCtx();

        // Returns false, so the click is not consumed, when there is no context or the launcher
        // has not been registered yet.
        if (ctx == null || this.mOverlayPreviewResultLauncher == null) {
            return false;
        }

        Intent intent = new Intent(ctx, OverlayPreviewActivity.class);
        mOverlayPreviewResultLauncher.launch(intent);

        return true;
    }

    /**
     * The id must be the numeric id of a stored layer, since Long.parseLong fails on anything
     * else. loadLayers sets every row key to such an id, and put saves the changed flag.
     */
    public void setActive(String id, boolean active) {
        Box<ImageLayerConfig> box = ObjectBox.get().boxFor(ImageLayerConfig.class);
        long layerId = Long.parseLong(id);
        ImageLayerConfig layer = box.get(layerId);

        layer.active = active;

        box.put(layer);
    }

    /**
     * Stores the loaded entity under the same key that addLayer clears, which is how the editor
     * tells editing apart from creating.
     */
    public void setEdited(String id) {
        Box<ImageLayerConfig> box = ObjectBox.get().boxFor(ImageLayerConfig.class);
        long layerId = Long.parseLong(id);
        ImageLayerConfig layer = box.get(layerId);

        DataHolder.getInstance().put("edited_layer", layer);
    }

    /**
     * Runs on the main thread through the post in onImageLoadComplete. Both fields are cleared
     * even when no dialog can be shown, so any late callbacks are ignored.
     */
    public void showLoadResult() {
        Context ctx = this.getCtx();

        if (ctx != null && this.mLoadResult != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
            dialog.setMessage(this.mLoadResult.toString())
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(true);

            this.showDialog(dialog);
        }

        this.mTestOverlay = null;
        this.mLoadResult = null;
    }

}
