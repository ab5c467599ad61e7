/*
 * Binds the two views of the fragment_camera_no layout, a spinner and a text view, to typed
 * fields. Either inflate method inflates the layout and passes its root to bind, which looks up
 * both views and throws if either is absent. The root must be a ConstraintLayout, and it is what
 * getRoot returns.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

public final class FragmentCameraNoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatSpinner cameraNoSpinner;

  @NonNull
  public final TextView cameraNoSpinnerText;

  private FragmentCameraNoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatSpinner cameraNoSpinner, @NonNull TextView cameraNoSpinnerText) {
    this.rootView = rootView;
    this.cameraNoSpinner = cameraNoSpinner;
    this.cameraNoSpinnerText = cameraNoSpinnerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraNoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraNoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the layout itself, not parent, is returned for bind.
    // When attachToParent is true, a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_camera_no, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraNoBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its ID in "id".
    int id;
    // The spinner is looked up first, so if both views are missing the message names only
    // camera_no_spinner.
    missingId: {
      id = R.id.camera_no_spinner;
      AppCompatSpinner cameraNoSpinner = ViewBindings.findChildViewById(rootView, id);
      if (cameraNoSpinner == null) {
        break missingId;
      }

      id = R.id.camera_no_spinner_text;
      TextView cameraNoSpinnerText = ViewBindings.findChildViewById(rootView, id);
      if (cameraNoSpinnerText == null) {
        break missingId;
      }

      return new FragmentCameraNoBinding((ConstraintLayout) rootView, cameraNoSpinner,
          cameraNoSpinnerText);
    }
    // getResourceName gives the package-qualified name, so the message identifies the view by name
    // instead of by its raw integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
