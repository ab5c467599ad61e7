/*
 * Binds the activity_settings_onepane layout, exposing its LinearLayout root and a single
 * FrameLayout. bind checks for that one child and throws if it is absent.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

public final class ActivitySettingsOnepaneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout settings;

  /**
   * Private so instances come only from bind, once settings is known to exist.
   */
  private ActivitySettingsOnepaneBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout settings) {
    this.rootView = rootView;
    this.settings = settings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsOnepaneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsOnepaneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the layout's own top view; the parent, which must be non-null
    // when attachToParent is true, is joined afterwards.
    View root = inflater.inflate(R.layout.activity_settings_onepane, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsOnepaneBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.settings;
      // The search covers the views below rootView, and the error path reports R.id.settings if it
      // is not found.
      FrameLayout settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ActivitySettingsOnepaneBinding((LinearLayout) rootView, settings);
    }
    // Reached only when settings was not found, so id can only be R.id.settings here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
