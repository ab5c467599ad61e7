/*
 * Binds the activity_start layout, whose single exposed view, cameraPreview, is the LinearLayout
 * root itself rather than a child found by ID. inflate builds the tree and passes it to bind,
 * which only casts the root.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.renridex.streamer.R;

public final class ActivityStartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cameraPreview;

  /**
   * Both arguments are the same view, so rootView and cameraPreview always refer to one object.
   */
  private ActivityStartBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cameraPreview) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps root as the layout's own top view, which bind uses both as the root and as
    // cameraPreview.
    View root = inflater.inflate(R.layout.activity_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartBinding bind(@NonNull View rootView) {
    // With no ID lookups there is no missing-view error path, so this null check is the only
    // failure bind reports by message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed; the cast throws ClassCastException if the root is not a
    // LinearLayout.
    LinearLayout cameraPreview = (LinearLayout) rootView;

    return new ActivityStartBinding((LinearLayout) rootView, cameraPreview);
  }
}
