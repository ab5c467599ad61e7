/*
 * Binds the activity_settings_twopanes_narrow layout with the same root type and the same two
 * FrameLayout IDs as ActivitySettingsTwopanesBinding; only the inflated layout resource differs.
 * inflate passes the new tree to bind, which resolves settings and then settingsNavigate and
 * throws naming the first ID it cannot find.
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

public final class ActivitySettingsTwopanesNarrowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout settings;

  @NonNull
  public final FrameLayout settingsNavigate;

  /**
   * Reached only from bind once both panes have been found.
   */
  private ActivitySettingsTwopanesNarrowBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout settings, @NonNull FrameLayout settingsNavigate) {
    this.rootView = rootView;
    this.settings = settings;
    this.settingsNavigate = settingsNavigate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsTwopanesNarrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsTwopanesNarrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, so root is always the narrow layout's top view;
    // when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_settings_twopanes_narrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsTwopanesNarrowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups stop at the first miss, so a missing settings hides whether settings_navigate
      // exists.
      id = R.id.settings;
      FrameLayout settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.settings_navigate;
      FrameLayout settingsNavigate = ViewBindings.findChildViewById(rootView, id);
      if (settingsNavigate == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a LinearLayout.
      return new ActivitySettingsTwopanesNarrowBinding((LinearLayout) rootView, settings,
          settingsNavigate);
    }
    // id names whichever of the two lookups failed, e.g. R.id.settings_navigate when only the
    // first pane was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
