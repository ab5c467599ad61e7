/*
 * Binds the fragment_usb_camera_tally layout, exposing a camera number text, a status text and the
 * ConstraintLayout root. The root appears both as rootView and as the tally field. Both inflate
 * overloads delegate to bind, so every instance has all fields set.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

public final class FragmentUsbCameraTallyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cameraNo;

  @NonNull
  public final ConstraintLayout tally;

  @NonNull
  public final AppCompatTextView tallyStatusText;

  private FragmentUsbCameraTallyBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cameraNo, @NonNull ConstraintLayout tally,
      @NonNull AppCompatTextView tallyStatusText) {
    this.rootView = rootView;
    this.cameraNo = cameraNo;
    this.tally = tally;
    this.tallyStatusText = tallyStatusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUsbCameraTallyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUsbCameraTallyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, because the addView below does the attaching.
    View root = inflater.inflate(R.layout.fragment_usb_camera_tally, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUsbCameraTallyBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.camera_no;
      TextView cameraNo = ViewBindings.findChildViewById(rootView, id);
      if (cameraNo == null) {
        break missingId;
      }

      // This cast sits between the two lookups. A missing camera_no is therefore reported before a
      // wrong root type, while a wrong root type surfaces before a missing tally_status_text.
      ConstraintLayout tally = (ConstraintLayout) rootView;

      id = R.id.tally_status_text;
      AppCompatTextView tallyStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tallyStatusText == null) {
        break missingId;
      }

      return new FragmentUsbCameraTallyBinding((ConstraintLayout) rootView, cameraNo, tally,
          tallyStatusText);
    }
    // id still holds the id of the lookup that returned null, camera_no or tally_status_text, and
    // its resource name is put into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
