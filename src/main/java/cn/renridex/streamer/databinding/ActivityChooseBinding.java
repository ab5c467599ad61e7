/*
 * Binds the activity_choose layout, exposing its ConstraintLayout root plus two text views, a
 * spinner, an image view and a settings button as final fields. Either inflate overload builds the
 * tree without letting the inflater attach it, optionally adds it to the parent, and then calls
 * bind. bind searches each ID below the root in a fixed order and throws a NullPointerException
 * naming the first one that is missing, so a returned binding always has every field set.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

public final class ActivityChooseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView chooseCamare;

  @NonNull
  public final Spinner connectionsSpinner;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Button settingsBtn;

  @NonNull
  public final TextView txzb;

  /**
   * Only bind calls this, so each argument has already been found in the tree.
   */
  private ActivityChooseBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView chooseCamare, @NonNull Spinner connectionsSpinner,
      @NonNull ImageView imageView, @NonNull Button settingsBtn, @NonNull TextView txzb) {
    this.rootView = rootView;
    this.chooseCamare = chooseCamare;
    this.connectionsSpinner = connectionsSpinner;
    this.imageView = imageView;
    this.settingsBtn = settingsBtn;
    this.txzb = txzb;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, so root is always the layout's top view, which
    // bind then casts.
    View root = inflater.inflate(R.layout.activity_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order; the first absent view ends the block and leaves id pointing at
      // it.
      id = R.id.choose_camare;
      TextView chooseCamare = ViewBindings.findChildViewById(rootView, id);
      if (chooseCamare == null) {
        break missingId;
      }

      id = R.id.connections_spinner;
      Spinner connectionsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (connectionsSpinner == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.settings_btn;
      Button settingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtn == null) {
        break missingId;
      }

      id = R.id.txzb;
      TextView txzb = ViewBindings.findChildViewById(rootView, id);
      if (txzb == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the tree's top element is not a
      // ConstraintLayout.
      return new ActivityChooseBinding((ConstraintLayout) rootView, chooseCamare, connectionsSpinner,
          imageView, settingsBtn, txzb);
    }
    // id always comes from R, so getResourceName can resolve it to a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
