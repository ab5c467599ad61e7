/*
 * Exposes the two buttons of an inflated button-row layout as typed final fields, so callers need
 * no further lookups. Both inflate overloads end in bind, the only place children are resolved, so
 * an instance exists only once both buttons have been found and cast.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

/**
 * View binding for the image layer edit buttons preference view, holding
 * the Save and Delete buttons.
 *
 * Layout: {@code res/layout/pref_image_layer_edit_buttons.xml}.
 */
public final class PrefImageLayerEditButtonsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatButton layerDeleteButton;

    @NonNull
    public final AppCompatButton layerSaveButton;

    private PrefImageLayerEditButtonsBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatButton layerDeleteButton,
            @NonNull AppCompatButton layerSaveButton) {
        this.rootView = rootView;
        this.layerDeleteButton = layerDeleteButton;
        this.layerSaveButton = layerSaveButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PrefImageLayerEditButtonsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrefImageLayerEditButtonsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params for the root, and attaching happens separately
        // below. So when attachToParent is true, a null parent makes addView throw a
        // NullPointerException.
        View root = inflater.inflate(R.layout.pref_image_layer_edit_buttons, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrefImageLayerEditButtonsBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out with id still set to the id just searched, so the one
        // throw below names it; for example, a layout without layer_save_button reports that id.
        missingId: {
            id = R.id.layer_delete_button;
            AppCompatButton layerDeleteButton = ViewBindings.findChildViewById(rootView, id);
            if (layerDeleteButton == null) {
                break missingId;
            }

            id = R.id.layer_save_button;
            AppCompatButton layerSaveButton = ViewBindings.findChildViewById(rootView, id);
            if (layerSaveButton == null) {
                break missingId;
            }

            // A root that is not a LinearLayout throws ClassCastException here rather than the
            // missing-view error.
            return new PrefImageLayerEditButtonsBinding((LinearLayout) rootView, layerDeleteButton,
                    layerSaveButton);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                rootView.getResources().getResourceName(id)));
    }
}
