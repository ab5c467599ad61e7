/*
 * Binds the pref_image_layer_buttons layout, a LinearLayout holding a cancel and a save
 * AppCompatButton. Inflation always ends in bind, which looks up layer_cancel_button before
 * layer_save_button and returns a binding only when both are present. Click handling is left to
 * callers through the public fields.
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

public final class PrefImageLayerButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton layerCancelButton;

  @NonNull
  public final AppCompatButton layerSaveButton;

  private PrefImageLayerButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton layerCancelButton, @NonNull AppCompatButton layerSaveButton) {
    this.rootView = rootView;
    this.layerCancelButton = layerCancelButton;
    this.layerSaveButton = layerSaveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrefImageLayerButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrefImageLayerButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent supplies layout params even with false here. Attaching is the addView below,
    // so attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.pref_image_layer_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrefImageLayerButtonsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    // If both buttons are absent, id is still R.id.layer_cancel_button at the break, so only the
    // cancel button is named.
    missingId: {
      id = R.id.layer_cancel_button;
      AppCompatButton layerCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (layerCancelButton == null) {
        break missingId;
      }

      id = R.id.layer_save_button;
      AppCompatButton layerSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (layerSaveButton == null) {
        break missingId;
      }

      // The root cast comes after both lookups, so a missing button is reported ahead of a wrong
      // root type.
      return new PrefImageLayerButtonsBinding((LinearLayout) rootView, layerCancelButton,
          layerSaveButton);
    }
    // This is reached only through a break, and id holds the button id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
