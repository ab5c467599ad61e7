/*
 * Binds the views of the activity_v2_usb layout to typed final fields, so callers can reach them
 * without doing their own lookups. Callers either inflate the layout through one of the two
 * inflate methods or pass an already inflated root to bind. Both paths end in bind, which looks up
 * every required child view and builds the binding only when all of them are present. The root
 * must be a ConstraintLayout, and getRoot returns that same root. A missing child view makes bind
 * throw instead of returning a partial binding.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.AspectFrameLayout;
import cn.renridex.streamer.R;
import cn.renridex.streamer.ui.AudioLevelMeter;
import cn.renridex.streamer.ui.Battery;

/**
 * Holds one reference per required view; each field is set once in the private constructor, which
 * in this class only bind calls, so every field is non-null once an instance exists.
 */
public final class ActivityV2UsbBinding implements ViewBinding {
  /**
   * The inflated root, kept private and exposed through getRoot as the ViewBinding interface
   * requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AudioLevelMeter audioLevelMeter;

  @NonNull
  public final LinearLayout battery;

  @NonNull
  public final Battery batteryProgressBar;

  @NonNull
  public final TextView batteryText;

  @NonNull
  public final ConstraintLayout broadcastInfoContainer;

  @NonNull
  public final AppCompatTextView broadcastTime;

  @NonNull
  public final AppCompatImageButton btnCapture;

  @NonNull
  public final LinearLayout btnCaptureWrap;

  @NonNull
  public final AppCompatImageView btnSwitchAuthCode;

  @NonNull
  public final TextView cameraButton;

  @NonNull
  public final FragmentContainerView cameraNoFragment;

  @NonNull
  public final ConstraintLayout center;

  @NonNull
  public final AppCompatTextView connectionName;

  @NonNull
  public final AppCompatTextView connectionName1;

  @NonNull
  public final AppCompatTextView connectionStatus;

  @NonNull
  public final AppCompatTextView connectionStatus1;

  @NonNull
  public final AppCompatTextView fps;

  @NonNull
  public final FrameLayout indicator;

  @NonNull
  public final ConstraintLayout left;

  @NonNull
  public final TextView liveStatus;

  @NonNull
  public final ImageView lockButton;

  /**
   * Same object as rootView, since bind fills it by casting the root instead of searching the
   * children.
   */
  @NonNull
  public final ConstraintLayout mainFrame;

  @NonNull
  public final FragmentContainerView orgCodeFragment;

  @NonNull
  public final TextView orgName;

  @NonNull
  public final AspectFrameLayout previewAfl;

  @NonNull
  public final LinearLayout recIndicator;

  @NonNull
  public final ConstraintLayout right;

  @NonNull
  public final FragmentContainerView settingFragment;

  @NonNull
  public final FragmentContainerView tallyFragment;

  @NonNull
  public final TextureView textureView;

  @NonNull
  public final FragmentContainerView tvuFragment;

  /**
   * Only stores its arguments. The parameter order must match the argument order in bind's
   * constructor call, because several parameters share a type (six are AppCompatTextView), and a
   * swap of two of them would still compile.
   */
  private ActivityV2UsbBinding(@NonNull ConstraintLayout rootView,
      @NonNull AudioLevelMeter audioLevelMeter, @NonNull LinearLayout battery,
      @NonNull Battery batteryProgressBar, @NonNull TextView batteryText,
      @NonNull ConstraintLayout broadcastInfoContainer, @NonNull AppCompatTextView broadcastTime,
      @NonNull AppCompatImageButton btnCapture, @NonNull LinearLayout btnCaptureWrap,
      @NonNull AppCompatImageView btnSwitchAuthCode, @NonNull TextView cameraButton,
      @NonNull FragmentContainerView cameraNoFragment, @NonNull ConstraintLayout center,
      @NonNull AppCompatTextView connectionName, @NonNull AppCompatTextView connectionName1,
      @NonNull AppCompatTextView connectionStatus, @NonNull AppCompatTextView connectionStatus1,
      @NonNull AppCompatTextView fps, @NonNull FrameLayout indicator,
      @NonNull ConstraintLayout left, @NonNull TextView liveStatus, @NonNull ImageView lockButton,
      @NonNull ConstraintLayout mainFrame, @NonNull FragmentContainerView orgCodeFragment,
      @NonNull TextView orgName, @NonNull AspectFrameLayout previewAfl,
      @NonNull LinearLayout recIndicator, @NonNull ConstraintLayout right,
      @NonNull FragmentContainerView settingFragment,
      @NonNull FragmentContainerView tallyFragment, @NonNull TextureView textureView,
      @NonNull FragmentContainerView tvuFragment) {
    this.rootView = rootView;
    this.audioLevelMeter = audioLevelMeter;
    this.battery = battery;
    this.batteryProgressBar = batteryProgressBar;
    this.batteryText = batteryText;
    this.broadcastInfoContainer = broadcastInfoContainer;
    this.broadcastTime = broadcastTime;
    this.btnCapture = btnCapture;
    this.btnCaptureWrap = btnCaptureWrap;
    this.btnSwitchAuthCode = btnSwitchAuthCode;
    this.cameraButton = cameraButton;
    this.cameraNoFragment = cameraNoFragment;
    this.center = center;
    this.connectionName = connectionName;
    this.connectionName1 = connectionName1;
    this.connectionStatus = connectionStatus;
    this.connectionStatus1 = connectionStatus1;
    this.fps = fps;
    this.indicator = indicator;
    this.left = left;
    this.liveStatus = liveStatus;
    this.lockButton = lockButton;
    this.mainFrame = mainFrame;
    this.orgCodeFragment = orgCodeFragment;
    this.orgName = orgName;
    this.previewAfl = previewAfl;
    this.recIndicator = recIndicator;
    this.right = right;
    this.settingFragment = settingFragment;
    this.tallyFragment = tallyFragment;
    this.textureView = textureView;
    this.tvuFragment = tvuFragment;
  }

  /**
   * Returns the root given to the constructor, which is the view bind received, cast to
   * ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the caller must put getRoot() into a view
   * hierarchy itself.
   */
  @NonNull
  public static ActivityV2UsbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, or parent.addView throws
   * NullPointerException after the layout has been inflated.
   */
  @NonNull
  public static ActivityV2UsbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so that LayoutInflater can build layout params suited to it, but always with
    // attachToRoot false. That way the returned view is the inflated layout itself rather than
    // parent, and bind needs that view to find its children.
    View root = inflater.inflate(R.layout.activity_v2_usb, parent, false);
    // Attaching is done here by hand, after inflation and before bind, so when attachToParent is
    // true the returned binding's root is already a child of parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated view, not only one from inflate. It checks each required ID in
   * the order the fields are declared and reports only the first one that is missing. rootView
   * must be a ConstraintLayout, because it is cast to one for both mainFrame and the root field.
   */
  @NonNull
  public static ActivityV2UsbBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its ID in "id".
    int id;
    // Worked case: if audio_level_meter and battery are found but battery_progress_bar is not, id
    // holds R.id.battery_progress_bar when the break runs. The message then names that view by its
    // full resource name, of the form package:id/battery_progress_bar.
    missingId: {
      // Each id assignment must come before its lookup; if it came after, a failure would report
      // the previous view's ID instead of the missing one.
      id = R.id.audio_level_meter;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // rather than throwing when nothing matches.
      AudioLevelMeter audioLevelMeter = ViewBindings.findChildViewById(rootView, id);
      if (audioLevelMeter == null) {
        break missingId;
      }

      id = R.id.battery;
      LinearLayout battery = ViewBindings.findChildViewById(rootView, id);
      if (battery == null) {
        break missingId;
      }

      id = R.id.battery_progress_bar;
      Battery batteryProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (batteryProgressBar == null) {
        break missingId;
      }

      id = R.id.battery_text;
      TextView batteryText = ViewBindings.findChildViewById(rootView, id);
      if (batteryText == null) {
        break missingId;
      }

      id = R.id.broadcast_info_container;
      ConstraintLayout broadcastInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (broadcastInfoContainer == null) {
        break missingId;
      }

      id = R.id.broadcast_time;
      AppCompatTextView broadcastTime = ViewBindings.findChildViewById(rootView, id);
      if (broadcastTime == null) {
        break missingId;
      }

      id = R.id.btn_capture;
      AppCompatImageButton btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btn_capture_wrap;
      LinearLayout btnCaptureWrap = ViewBindings.findChildViewById(rootView, id);
      if (btnCaptureWrap == null) {
        break missingId;
      }

      id = R.id.btn_switch_auth_code;
      AppCompatImageView btnSwitchAuthCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchAuthCode == null) {
        break missingId;
      }

      id = R.id.camera_button;
      TextView cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.camera_no_fragment;
      FragmentContainerView cameraNoFragment = ViewBindings.findChildViewById(rootView, id);
      if (cameraNoFragment == null) {
        break missingId;
      }

      id = R.id.center;
      ConstraintLayout center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.connection_name;
      AppCompatTextView connectionName = ViewBindings.findChildViewById(rootView, id);
      if (connectionName == null) {
        break missingId;
      }

      id = R.id.connection_name1;
      AppCompatTextView connectionName1 = ViewBindings.findChildViewById(rootView, id);
      if (connectionName1 == null) {
        break missingId;
      }

      id = R.id.connection_status;
      AppCompatTextView connectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatus == null) {
        break missingId;
      }

      id = R.id.connection_status1;
      AppCompatTextView connectionStatus1 = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatus1 == null) {
        break missingId;
      }

      id = R.id.fps;
      AppCompatTextView fps = ViewBindings.findChildViewById(rootView, id);
      if (fps == null) {
        break missingId;
      }

      id = R.id.indicator;
      FrameLayout indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.left;
      ConstraintLayout left = ViewBindings.findChildViewById(rootView, id);
      if (left == null) {
        break missingId;
      }

      id = R.id.live_status;
      TextView liveStatus = ViewBindings.findChildViewById(rootView, id);
      if (liveStatus == null) {
        break missingId;
      }

      id = R.id.lock_button;
      ImageView lockButton = ViewBindings.findChildViewById(rootView, id);
      if (lockButton == null) {
        break missingId;
      }

      // This view needs no lookup, because the root itself is used, cast to ConstraintLayout, so
      // mainFrame and getRoot() return the same object. A root of any other class fails here with
      // ClassCastException.
      ConstraintLayout mainFrame = (ConstraintLayout) rootView;

      id = R.id.org_code_fragment;
      FragmentContainerView orgCodeFragment = ViewBindings.findChildViewById(rootView, id);
      if (orgCodeFragment == null) {
        break missingId;
      }

      id = R.id.org_name;
      TextView orgName = ViewBindings.findChildViewById(rootView, id);
      if (orgName == null) {
        break missingId;
      }

      id = R.id.preview_afl;
      AspectFrameLayout previewAfl = ViewBindings.findChildViewById(rootView, id);
      if (previewAfl == null) {
        break missingId;
      }

      id = R.id.rec_indicator;
      LinearLayout recIndicator = ViewBindings.findChildViewById(rootView, id);
      if (recIndicator == null) {
        break missingId;
      }

      id = R.id.right;
      ConstraintLayout right = ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
        break missingId;
      }

      id = R.id.setting_fragment;
      FragmentContainerView settingFragment = ViewBindings.findChildViewById(rootView, id);
      if (settingFragment == null) {
        break missingId;
      }

      id = R.id.tally_fragment;
      FragmentContainerView tallyFragment = ViewBindings.findChildViewById(rootView, id);
      if (tallyFragment == null) {
        break missingId;
      }

      id = R.id.texture_view;
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.tvu_fragment;
      FragmentContainerView tvuFragment = ViewBindings.findChildViewById(rootView, id);
      if (tvuFragment == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so each argument is non-null, matching the
      // @NonNull fields.
      return new ActivityV2UsbBinding((ConstraintLayout) rootView, audioLevelMeter, battery,
          batteryProgressBar, batteryText, broadcastInfoContainer, broadcastTime, btnCapture,
          btnCaptureWrap, btnSwitchAuthCode, cameraButton, cameraNoFragment, center, connectionName,
          connectionName1, connectionStatus, connectionStatus1, fps, indicator, left, liveStatus,
          lockButton, mainFrame, orgCodeFragment, orgName, previewAfl, recIndicator, right,
          settingFragment, tallyFragment, textureView, tvuFragment);
    }
    // Reached only through a break, so id holds the single missing ID; getResourceName turns it
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers need no catch, and a missing view fails at
    // bind time rather than later when a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
