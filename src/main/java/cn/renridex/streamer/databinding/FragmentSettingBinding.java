/*
 * Binds the fragment_setting layout by inflating it and then resolving its seven named child views
 * once into final public fields, so callers reach each control through the binding instead of
 * repeated id lookups. Both inflate overloads end in bind, and bind is the only place an instance
 * is built. bind either returns an object with every field set or throws, so no field is ever
 * null. getRoot returns the LinearLayout that the caller attaches or hands to a fragment.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

public final class FragmentSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView btnRecord;

  @NonNull
  public final AppCompatImageButton btnSettings;

  @NonNull
  public final AppCompatTextView latency;

  @NonNull
  public final AppCompatTextView resolution;

  @NonNull
  public final AppCompatTextView videoBitrate;

  @NonNull
  public final AppCompatTextView videoBitrateMode;

  @NonNull
  public final AppCompatTextView videoOrientationToggle;

  private FragmentSettingBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView btnRecord, @NonNull AppCompatImageButton btnSettings,
      @NonNull AppCompatTextView latency, @NonNull AppCompatTextView resolution,
      @NonNull AppCompatTextView videoBitrate, @NonNull AppCompatTextView videoBitrateMode,
      @NonNull AppCompatTextView videoOrientationToggle) {
    this.rootView = rootView;
    this.btnRecord = btnRecord;
    this.btnSettings = btnSettings;
    this.latency = latency;
    this.resolution = resolution;
    this.videoBitrate = videoBitrate;
    this.videoBitrateMode = videoBitrateMode;
    this.videoOrientationToggle = videoOrientationToggle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the new root rather than the parent, while a
    // non-null parent still supplies layout params. Attaching happens by hand below, so
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    // id is set before each lookup and the lookups run in a fixed order, so with several views
    // absent the report names the first. For example, if btn_settings and latency are both
    // missing, only btn_settings is named.
    missingId: {
      id = R.id.btn_record;
      AppCompatTextView btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      AppCompatImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.latency;
      AppCompatTextView latency = ViewBindings.findChildViewById(rootView, id);
      if (latency == null) {
        break missingId;
      }

      id = R.id.resolution;
      AppCompatTextView resolution = ViewBindings.findChildViewById(rootView, id);
      if (resolution == null) {
        break missingId;
      }

      id = R.id.video_bitrate;
      AppCompatTextView videoBitrate = ViewBindings.findChildViewById(rootView, id);
      if (videoBitrate == null) {
        break missingId;
      }

      id = R.id.video_bitrate_mode;
      AppCompatTextView videoBitrateMode = ViewBindings.findChildViewById(rootView, id);
      if (videoBitrateMode == null) {
        break missingId;
      }

      id = R.id.video_orientation_toggle;
      AppCompatTextView videoOrientationToggle = ViewBindings.findChildViewById(rootView, id);
      if (videoOrientationToggle == null) {
        break missingId;
      }

      // The root cast comes only after every child is found, so a missing child is reported ahead
      // of a wrong root type.
      return new FragmentSettingBinding((LinearLayout) rootView, btnRecord, btnSettings, latency,
          resolution, videoBitrate, videoBitrateMode, videoOrientationToggle);
    }
    // This is reached only through a break, so id still holds the id whose lookup returned null,
    // and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
