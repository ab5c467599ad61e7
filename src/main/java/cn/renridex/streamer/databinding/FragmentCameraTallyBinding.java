/*
 * Binds the fragment_camera_tally layout, whose root ConstraintLayout is itself exposed as the
 * tally field, next to one text view found by ID. The inflate methods inflate the layout and hand
 * its root to bind. bind fails with NullPointerException if the text view is missing.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

public final class FragmentCameraTallyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout tally;

  @NonNull
  public final AppCompatTextView tallyStatusText;

  private FragmentCameraTallyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout tally, @NonNull AppCompatTextView tallyStatusText) {
    this.rootView = rootView;
    this.tally = tally;
    this.tallyStatusText = tallyStatusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraTallyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraTallyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout's root, which bind casts; a true
    // value would make inflate return parent instead.
    View root = inflater.inflate(R.layout.fragment_camera_tally, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraTallyBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its ID in "id".
    int id;
    missingId: {
      // The root is cast rather than looked up, so tally and getRoot() return the same object. No
      // ID is set before this line, which is allowed because the only break comes after id is
      // assigned.
      ConstraintLayout tally = (ConstraintLayout) rootView;

      id = R.id.tally_status_text;
      AppCompatTextView tallyStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tallyStatusText == null) {
        break missingId;
      }

      return new FragmentCameraTallyBinding((ConstraintLayout) rootView, tally, tallyStatusText);
    }
    // Reached only when tally_status_text is absent, since that is the only lookup that can break
    // out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
