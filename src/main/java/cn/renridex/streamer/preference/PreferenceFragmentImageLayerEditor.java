/*
 * Edits one image layer record stored in ObjectBox: an existing one handed over through the
 * DataHolder key "edited_layer", or a new one when that key is empty. onCreatePreferences inflates
 * the screen, loadRecord copies the record into the preferences, and the update helpers rewrite
 * the slider and position summaries whenever values change. onSave reads the preferences back,
 * turns slider values into the stored fractions, puts the record in the box and pops the back
 * stack. onDelete asks for confirmation before the record is removed. The file picker result comes
 * back through an activity result launcher that onCreate registers.
 */
package cn.renridex.streamer.preference;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.DropDownPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import cn.renridex.streamer.ImageLayerConfig;
import cn.renridex.streamer.ImageLayerConfig_;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;

import java.io.File;
import java.util.Locale;

public class PreferenceFragmentImageLayerEditor extends PreferenceFragmentBase {
    /**
     * Tag under which the layer manager adds this fragment in its back-stack transactions.
     */
    static String fragmentTag = "overlay_edit";
    // Largest absolute z-order accepted when saving a layer.
    static final int MAX_Z_ORDER = 999999;

    /**
     * One listener instance shared by every key in bundleKeys. The same ImageLayerEditorListener
     * type is also used for the file-select click and for the picker result.
     */
    private final Preference.OnPreferenceChangeListener mChangeListener = new ImageLayerEditorListener(this);
    private ActivityResultLauncher<Intent> mBrowseFileResultLauncher;
    /**
     * Record being edited. loadRecord leaves it null for a new layer, and onSave, onDelete, delete
     * and removeCachedFile branch on that.
     */
    ImageLayerConfig mLayer;

    /**
     * Preference keys that get mChangeListener in onCreatePreferences. A key left out here gets no
     * summary updates while it is edited.
     */
    private final static int[] bundleKeys = {
            R.string.layer_name_key,
            R.string.layer_url_key,
            R.string.layer_active_key,
            R.string.layer_scale_key,
            R.string.layer_position_key,
            R.string.layer_position_x_key,
            R.string.layer_position_y_key,
            R.string.layer_zorder_key,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because the Activity Result API needs registration before the
        // fragment is started. selectFile launches it later.
        mBrowseFileResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ImageLayerEditorListener(this));
    }

    /**
     * Bound to the z-order field so its keyboard accepts digits and a minus sign, which matches
     * the signed range that onSave checks.
     */
    private static void setNumberInputType(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    /**
     * Click handler for the select-file preference. It returns whatever selectFile returns, which
     * is true.
     */
    @SuppressWarnings("unused")
    public static boolean onSelectFileClick(PreferenceFragmentImageLayerEditor editor, Preference preference) {
        return editor.selectFile();
    }

    /**
     * Routes a changed value to the summary helper for its key and returns true, so the new value
     * is stored. A preference without a key returns false, which rejects the change.
     */
    @SuppressWarnings("unused")
    public static boolean onLayerPreferenceChange(PreferenceFragmentImageLayerEditor editor, Preference preference, Object value) {
        final String key = preference.getKey();
        if(key == null)
            return false;

        // The position key is tested before the generic ListPreference branch. The position
        // preference is a DropDownPreference, a ListPreference subclass, and its summary must be
        // the entry name, not the raw value.
        if(editor.getString(R.string.layer_position_key).equals(key))
            editor.updatePosValue(value);
        else if(editor.getString(R.string.layer_position_x_key).equals(key) ||
                editor.getString(R.string.layer_position_y_key).equals(key))
            editor.updatePosSlider(key, value);
        else if(editor.getString(R.string.layer_scale_key).equals(key))
            editor.updateSizeSlider(value);
            //  These Preference Types currently only have String values
        else if(preference instanceof EditTextPreference || preference instanceof ListPreference) {
            String summary = (String)value;
            // A null value leaves the previous summary in place.
            if(summary != null)
                preference.setSummary(summary);
        }
        return true;
    }

    private void delete() {
        // The hand-over key is cleared even when no record is stored, so the next editor that
        // opens starts as a new layer.
        DataHolder.getInstance().remove("edited_layer");
        if(null == this.mLayer)
            return ;
        ObjectBox.get().boxFor(ImageLayerConfig.class).remove(this.mLayer);
    }

    /**
     * Positive-button handler for the delete dialog. It removes the record, then leaves the editor
     * through the activity's back handling.
     */
    @SuppressWarnings("unused")
    public static void onDeleteConfirmed(PreferenceFragmentImageLayerEditor fragment, DialogInterface dialog, int which) {
        fragment.delete();
        ComponentActivity activity = fragment.getActivity();
        if(null != activity)
            activity.onBackPressed();
    }

    @SuppressWarnings("unused")
    public static void onBrowseResultCallback(PreferenceFragmentImageLayerEditor fragment, ActivityResult activityResult) {
        fragment.onBrowseFileResult(activityResult);
    }

    /**
     * Returns the highest zIndex from a descending query, or 0 when the box is empty. New layers
     * use this plus one, so the first layer gets 1.
     */
    private int getMaxZOrder(){
        ImageLayerConfig layer = ObjectBox.get().boxFor(ImageLayerConfig.class).query()
                .orderDesc(ImageLayerConfig_.zIndex).build().findFirst();
        if (null == layer)
            return 0;
        return layer.zIndex;
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle bundle, @Nullable String s) {
        // The preferences must be inflated before loadRecord and the helpers call findPreference.
        addPreferencesFromResource(R.xml.prefs_image_layer_edit);

        Context context = getCtx();
        if(null != context) {
            // loadRecord sets the values first. The helpers then get null, so they read those
            // current values and build their summaries from them.
            loadRecord();
            updatePosValue(null);
            updatePosSlider(context.getString(R.string.layer_position_x_key), null);
            updatePosSlider(context.getString(R.string.layer_position_y_key), null);
            updateSizeSlider(null);

            Preference preference = findPreference(context.getString(R.string.layer_select_file_key));
            if(null != preference)
                preference.setOnPreferenceClickListener(new ImageLayerEditorListener(this));

            for( int key: bundleKeys) {
                preference = findPreference(context.getString(key));
                if(null != preference)
                    preference.setOnPreferenceChangeListener(mChangeListener);
            }

            // The new-layer and edit-layer categories exclude each other: only the new one shows
            // when mLayer is null, and only the edit one shows otherwise.
            PreferenceCategory preferenceCategory = findPreference(context.getString(R.string.layer_new_panel_key));
            if(null != preferenceCategory)
                preferenceCategory.setVisible(null == mLayer);

            preferenceCategory = findPreference(context.getString(R.string.layer_edit_panel_key));
            if(null != preferenceCategory)
                preferenceCategory.setVisible(null != mLayer);
        }
    }

    @Override
    public @StringRes
    int getTitleRes() {
        return R.string.pref_layer_editor_title;
    }

    /**
     * Resets mLayer, then fills the preferences: a new layer gets only a default z-order, while an
     * existing record has each of its fields copied in.
     */
    private void loadRecord() {
        final Context context = getCtx();
        if(null == context)
            return ;

        mLayer = null;

        EditTextPreference zOrderPreference = findPreference(context.getString(R.string.layer_zorder_key));
        if(null != zOrderPreference)
            zOrderPreference.setOnBindEditTextListener(PreferenceFragmentImageLayerEditor::setNumberInputType);

        Object layer = DataHolder.getInstance().get("edited_layer");
        //  New item.
        if(null == layer) {
            if(null != zOrderPreference) {
                // Example: if the highest stored zIndex is 7, the field for a new layer shows 8.
                final String zOrder = Integer.toString(getMaxZOrder() + 1);
                zOrderPreference.setText(zOrder);
                zOrderPreference.setSummary(zOrder);
            }
            return;
        }

        //  Edit existing item
        ImageLayerConfig layerConfig = (ImageLayerConfig)layer;
        mLayer = layerConfig;

        if(null != layerConfig.name) {
            EditTextPreference preference = findPreference(context.getString(R.string.layer_name_key));
            if(null != preference) {
                preference.setText(layerConfig.name);
                preference.setSummary(layerConfig.name);
            }
        }

        if(null != layerConfig.url){
            EditTextPreference preference = findPreference(context.getString(R.string.layer_url_key));
            if(null != preference) {
                preference.setText(layerConfig.url);
                preference.setSummary(Uri.decode(layerConfig.url));
            }
        }

        SwitchPreference activePreference = findPreference(context.getString(R.string.layer_active_key));
        if(null != activePreference)
            activePreference.setChecked(layerConfig.active);

        SeekBarPreference scalePreference = findPreference(context.getString(R.string.layer_scale_key));
        // Scale is stored as a fraction and shown as a percent. A displaySize of 0.5 gives slider
        // 50, and onSave divides by 100 to get 0.5 back.
        if(null != scalePreference)
            scalePreference.setValue(Math.round(layerConfig.displaySize * 100f));

        SeekBarPreference xPosPref = findPreference(context.getString(R.string.layer_position_x_key));
        // Maps the stored position fraction to a slider centred on 0: a fraction of 0 gives -100,
        // 0.5 gives 0 and 1 gives 100. For example, 0.75 gives round(150) - 100 = 50, and onSave's
        // 0.5 + 50/200 turns it back into 0.75.
        if(null != xPosPref)
            xPosPref.setValue(Math.round(layerConfig.displayPosX * 200f) - 100);

        SeekBarPreference yPosPref = findPreference(context.getString(R.string.layer_position_y_key));
        if(null != yPosPref)
            yPosPref.setValue(Math.round(layerConfig.displayPosY * 200f) - 100);

        ListPreference posPreference = findPreference(context.getString(R.string.layer_position_key));
        if(null != posPreference) {
            // Builds "x:y" with one decimal, e.g. "0.5:0.5" for a centred layer. It then selects
            // the first values entry that equals this string or is empty, whichever comes first.
            // If nothing matches, the selection is left unchanged.
            String posVal = String.format(Locale.US, "%1.1f:%1.1f", layerConfig.displayPosX, layerConfig.displayPosY);
            String[] posValues = context.getResources().getStringArray(R.array.layer_position_values);
            for( int i=0 ; i < posValues.length ; i += 1) {
                final String value = posValues[i];
                if(value.equals(posVal) || value.isEmpty()) {
                    posPreference.setValueIndex(i);
                    break;
                }
            }
        }

        if(null != zOrderPreference) {
            // Locale.US keeps the digits ASCII, so Integer.parseInt in onSave can read the text
            // back.
            final String strVal = String.format(Locale.US, "%d", layerConfig.zIndex);
            zOrderPreference.setText(strVal);
            zOrderPreference.setSummary(strVal);
        }
    }

    /**
     * The dialog is shown only for a stored record; for a new layer nothing happens. The message
     * includes the layer name, and the positive button goes to DialogClickListener.
     */
    public void onDelete() {
        Context context = getCtx();
        if(null != context && null != this.mLayer) {
            //noinspection deprecation
            showDialog(new AlertDialog.Builder(context)
                    .setTitle(R.string.delete_layer_cnf_title)
                    .setMessage(context.getString(R.string.delete_layer_cnf_text, mLayer.name))
                    .setPositiveButton(android.R.string.yes, new DialogClickListener(this, 2))
                    .setNegativeButton(android.R.string.no, null)
                    .setCancelable(true));
        }
    }

    /**
     * In three cases nothing is stored and the editor stays open: the name preference is missing,
     * the URL preference is missing, or the URL is rejected.
     */
    public void onSave() {
        final Context context = getCtx();
        if(null == context)
            return ;

        EditTextPreference namePreference = findPreference(context.getString(R.string.layer_name_key));
        EditTextPreference urlPreference = findPreference(context.getString(R.string.layer_url_key));
        if(null == namePreference || null == urlPreference)
            return ;

        String uriStr = urlPreference.getText();

        String uriFile = null;
        String uriScheme = null;
        if(null != uriStr) {
            //noinspection ConstantConditions
            uriStr = uriStr.trim();
            Uri uri = Uri.parse(uriStr);
            uriFile = uri.getLastPathSegment();
            uriScheme = uri.getScheme();
        }

        //noinspection ConstantConditions
        if(null == uriFile || !("content".equals(uriScheme) || "http".equals(uriScheme) || "https".equals(uriScheme))) {
            showToast(R.string.layer_invalid_url);
            return ;
        }

        ImageLayerConfig layerConfig = this.mLayer;
        if(null == layerConfig)
            layerConfig = new ImageLayerConfig();
        else{
            //  If the layer URL was changed, delete the file in the
            //  cache directory and remove the reference in the record.
            if(!layerConfig.url.equals(uriStr)) {
                // The cache file must be removed before cacheUrl is cleared, because
                // removeCachedFile reads the path from mLayer, which is the same object as
                // layerConfig here.
                removeCachedFile();
                layerConfig.cacheUrl = null;
            }
        }

        layerConfig.url = uriStr;

        String name = namePreference.getText();
        // Name fallback: first the URI's last path segment, and if that is empty, "Layer " plus
        // one above the highest zIndex. For example, the result is "Layer 4" when the top zIndex
        // is 3.
        if(name.isEmpty())
            name = uriFile;
        if(name.isEmpty())
            name = String.format("Layer %d", getMaxZOrder()+1);
        layerConfig.name = name;

        SwitchPreference activePreference = findPreference(context.getString(R.string.layer_active_key));
        if(null != activePreference)
            layerConfig.active = activePreference.isChecked();

        SeekBarPreference scalePreference = findPreference(context.getString(R.string.layer_scale_key));
        if(null != scalePreference)
            layerConfig.displaySize = scalePreference.getValue() / 100f;

        SeekBarPreference xPosPreference = findPreference(context.getString(R.string.layer_position_x_key));
        if(null != xPosPreference)
            layerConfig.displayPosX = 0.5f + (xPosPreference.getValue() / 200f);

        SeekBarPreference yPosPreference = findPreference(context.getString(R.string.layer_position_y_key));
        if(null != yPosPreference)
            layerConfig.displayPosY = 0.5f + (yPosPreference.getValue() / 200f);

        EditTextPreference zPosPref = findPreference(context.getString(R.string.layer_zorder_key));
        if(null != zPosPref){
            try {
                // Text outside ±MAX_Z_ORDER, or text that is not a number, leaves zIndex as it
                // was. For a new record, that is whatever value ImageLayerConfig starts with.
                int zPos = Integer.parseInt(zPosPref.getText());
                if(-MAX_Z_ORDER <= zPos && zPos <= MAX_Z_ORDER)
                    layerConfig.zIndex = zPos;
            }catch(NumberFormatException ignored){}
        }

        // One put call covers both the new record and the changed existing one.
        ObjectBox.get().boxFor(ImageLayerConfig.class).put(layerConfig);

        FragmentActivity activity = getActivity();
        if(null != activity){
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // Popping returns to the screen that added this editor with addToBackStack.
            fragmentManager.popBackStack();
        }
    }

    /**
     * Only a RESULT_OK result that carries data and a URI changes anything. Cancelling the picker
     * leaves the URL field as it was.
     */
    private void onBrowseFileResult(ActivityResult result) {
        //  If no resultData, then nothing to do.
        if(result.getResultCode() == Activity.RESULT_OK
                && null != result.getData()) {
            Uri uri=result.getData().getData();
            if(null != uri){
                Context context = getCtx();
                if(null != context) {
                    ContentResolver resolver = context.getContentResolver();
                    try {
                        // A persistable read grant lets the content URI stay readable later. If
                        // taking the grant fails, the failure is ignored and the URI is still
                        // stored.
                        resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception ignored) { }

                    String url = uri.toString();
                    EditTextPreference preference = findPreference(getCtx().getString(R.string.layer_url_key));
                    if(null != preference) {
                        preference.setText(url);
                        // As in loadRecord, the field holds the encoded URI and the summary shows
                        // it decoded.
                        preference.setSummary(Uri.decode(url));
                    }
                }
            }
        }
    }

    /**
     * Deletes the file at the record's cacheUrl path when one is set and exists. The result of the
     * delete is ignored.
     */
    private void removeCachedFile() {
        if(null != this.mLayer && null != this.mLayer.cacheUrl){
            File file = new File(this.mLayer.cacheUrl);
            if(file.exists()) //noinspection ResultOfMethodCallIgnored
                file.delete();
        }
    }

    /**
     * Always returns true, so the click counts as handled even when the launcher is missing or no
     * picker activity exists.
     */
    private boolean selectFile() {
        if(null == mBrowseFileResultLauncher)
            return true;

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            // Asks for read access that can be made persistent, which onBrowseFileResult then
            // takes.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.setType("image/*");
            mBrowseFileResultLauncher.launch(intent);
        } catch (ActivityNotFoundException ignored) {}
        return true;
    }

    /**
     * Builds the summary for the X or Y slider. Any key other than the X key gets the top/bottom
     * labels.
     */
    private void updatePosSlider(String key, @Nullable Object newVal) {
        Context context = getCtx();
        if(null == context)
            return ;

        SeekBarPreference preference = findPreference(key);
        if(null == preference)
            return ;

        final boolean xPos = context.getString(R.string.layer_position_x_key).equals(key);

        final String leftLabel = context.getString(xPos ?
                R.string.layer_position_left : R.string.layer_position_top);
        final String rightLabel = context.getString(xPos ?
                R.string.layer_position_right : R.string.layer_position_bottom);

        // A null newVal reads the stored slider value. Listener calls pass the incoming value,
        // because the preference has not stored it yet when the change listener runs.
        int value = newVal == null ? preference.getValue() : (int)newVal;

        // 0 reads as centre. Positive values use the right or bottom label and negative ones the
        // left or top label with the absolute value, e.g. -30 on X gives the left label followed
        // by "30 %".
        if(value == 0) {
            preference.setSummary(R.string.layer_position_center);
        }else{
            String posLabel = value >= 0? rightLabel : leftLabel;
            String summary = String.format(Locale.US, "%s %d %%", posLabel, Math.abs(value));
            preference.setSummary(summary);
        }
    }

    /**
     * Sets the position summary and shows or hides the X/Y sliders to match the chosen preset.
     */
    private void updatePosValue(@Nullable Object newValue) {
        Context context = getCtx();
        if(null == context)
            return ;

        final String layerPos = context.getString(R.string.layer_position_key);

        DropDownPreference preference = findPreference(layerPos);
        if(null == preference)
            return ;

        String newVal = newValue == null ? preference.getValue() : (String)newValue;
        // With a null newValue, the entry of the stored value serves as summary. With a new value,
        // the name is looked up at the same index in the names array, so the two arrays must be
        // parallel.
        CharSequence summary = preference.getEntry();

        if(null != newValue) {
            final String[] values = context.getResources().getStringArray(R.array.layer_position_values);
            final String[] names = context.getResources().getStringArray(R.array.layer_positions);
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(newVal)) {
                    summary = names[i];
                    break;
                }
            }
        }
        preference.setSummary(summary);

        // A value without ':' selects custom mode and shows the sliders. "x:y" presets hide them.
        final boolean customMode = newVal != null && !newVal.contains(":");

        SeekBarPreference xPosPreference = findPreference(context.getString(R.string.layer_position_x_key));
        SeekBarPreference yPosPreference = findPreference(context.getString(R.string.layer_position_y_key));

        if(null != xPosPreference && null != yPosPreference){
            xPosPreference.setVisible(customMode);
            yPosPreference.setVisible(customMode);

            // A preset moves both sliders to its fractions, e.g. "0.0:1.0" sets X to -100 and Y to
            // 100, so that saving stores the preset position.
            if(newVal != null && newVal.contains(":")){
                String[] values = newVal.split(":");
                if(2 == values.length) {
                    int xPos = Math.round(Float.parseFloat(values[0]) * 200f) - 100;
                    xPosPreference.setValue(xPos);
                    updatePosSlider(context.getString(R.string.layer_position_x_key), xPos);
                    int yPos = Math.round(Float.parseFloat(values[1]) * 200f) - 100;
                    yPosPreference.setValue(yPos);
                    updatePosSlider(context.getString(R.string.layer_position_y_key), yPos);
                }
            }
        }
    }

    /**
     * Size summary: 0 shows "Off", and other values show as a percent, e.g. 75 gives "75 %".
     */
    private void updateSizeSlider(@Nullable Object newValue) {
        Context context = getCtx();
        if(null == context)
            return ;

        final String layerScale = context.getString(R.string.layer_scale_key);
        SeekBarPreference preference = findPreference(layerScale);
        if(null == preference)
            return ;

        int value = newValue == null ? preference.getValue() : (int)newValue;

        if(value == 0) {
            preference.setSummary("Off");
        }else{
            String summary = String.format(Locale.US, "%d %%", value);
            preference.setSummary(summary);
        }
    }
}
