/*
 * Binds the activity_settings_twopanes layout, exposing its LinearLayout root and two
 * FrameLayouts. inflate builds the tree, adds it to the parent only when asked, and passes it to
 * bind, which finds settings first and then settingsNavigate. Either lookup failing throws a
 * NullPointerException naming the missing ID.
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

public final class ActivitySettingsTwopanesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout settings;

  @NonNull
  public final FrameLayout settingsNavigate;

  /**
   * Both panes are non-null here because bind checks each before constructing.
   */
  private ActivitySettingsTwopanesBinding(@NonNull LinearLayout rootView,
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
  public static ActivitySettingsTwopanesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsTwopanesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching by hand after inflating with false keeps the returned view the layout's root
    // rather than the parent, which the LinearLayout cast in bind depends on.
    View root = inflater.inflate(R.layout.activity_settings_twopanes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsTwopanesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order matters only for the message: if both panes are absent, only settings is
      // reported.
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

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new ActivitySettingsTwopanesBinding((LinearLayout) rootView, settings,
          settingsNavigate);
    }
    // If settings is found but settings_navigate is not, id still holds R.id.settings_navigate and
    // its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
