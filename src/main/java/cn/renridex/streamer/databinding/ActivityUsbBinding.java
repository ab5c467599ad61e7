/*
 * Gives typed access to the views of the activity_usb layout, so screen code can use them without
 * repeated ID lookups. The two inflate methods build the view tree from the layout and pass its
 * root to bind. bind looks up twenty required children by ID in a fixed order and either builds
 * the binding or throws naming the first absent ID. Every field is final and set once, so a
 * binding that exists holds non-null references to all its views.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.AspectFrameLayout;
import cn.renridex.streamer.R;

/**
 * Instances come only from bind, through the private constructor, after every lookup has
 * succeeded, so no field is ever null.
 */
public final class ActivityUsbBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the View given to bind, cast to RelativeLayout, so the layout's top
   * element must be a RelativeLayout or bind fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView broadcastTime;

  @NonNull
  public final AppCompatButton btnCapture;

  @NonNull
  public final AppCompatImageButton btnFlash;

  @NonNull
  public final AppCompatImageButton btnFlip;

  @NonNull
  public final AppCompatImageButton btnMute;

  @NonNull
  public final AppCompatImageButton btnSettings;

  @NonNull
  public final AppCompatImageButton btnShoot;

  @NonNull
  public final AppCompatToggleButton cameraButton;

  @NonNull
  public final AppCompatTextView connectionName;

  @NonNull
  public final AppCompatTextView connectionName1;

  @NonNull
  public final AppCompatTextView connectionName2;

  @NonNull
  public final AppCompatTextView connectionStatus;

  @NonNull
  public final AppCompatTextView connectionStatus1;

  @NonNull
  public final AppCompatTextView connectionStatus2;

  @NonNull
  public final AppCompatTextView fps;

  @NonNull
  public final AspectFrameLayout previewAfl;

  @NonNull
  public final LinearLayout recIndicator;

  @NonNull
  public final AppCompatTextView talkbackIndicator;

  @NonNull
  public final TextureView textureView;

  @NonNull
  public final AppCompatTextView zoomRatio;

  /**
   * Private, so callers cannot build a binding with views that did not come from the same inflated
   * tree.
   */
  private ActivityUsbBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView broadcastTime, @NonNull AppCompatButton btnCapture,
      @NonNull AppCompatImageButton btnFlash, @NonNull AppCompatImageButton btnFlip,
      @NonNull AppCompatImageButton btnMute, @NonNull AppCompatImageButton btnSettings,
      @NonNull AppCompatImageButton btnShoot, @NonNull AppCompatToggleButton cameraButton,
      @NonNull AppCompatTextView connectionName, @NonNull AppCompatTextView connectionName1,
      @NonNull AppCompatTextView connectionName2, @NonNull AppCompatTextView connectionStatus,
      @NonNull AppCompatTextView connectionStatus1, @NonNull AppCompatTextView connectionStatus2,
      @NonNull AppCompatTextView fps, @NonNull AspectFrameLayout previewAfl,
      @NonNull LinearLayout recIndicator, @NonNull AppCompatTextView talkbackIndicator,
      @NonNull TextureView textureView, @NonNull AppCompatTextView zoomRatio) {
    this.rootView = rootView;
    this.broadcastTime = broadcastTime;
    this.btnCapture = btnCapture;
    this.btnFlash = btnFlash;
    this.btnFlip = btnFlip;
    this.btnMute = btnMute;
    this.btnSettings = btnSettings;
    this.btnShoot = btnShoot;
    this.cameraButton = cameraButton;
    this.connectionName = connectionName;
    this.connectionName1 = connectionName1;
    this.connectionName2 = connectionName2;
    this.connectionStatus = connectionStatus;
    this.connectionStatus1 = connectionStatus1;
    this.connectionStatus2 = connectionStatus2;
    this.fps = fps;
    this.previewAfl = previewAfl;
    this.recIndicator = recIndicator;
    this.talkbackIndicator = talkbackIndicator;
    this.textureView = textureView;
    this.zoomRatio = zoomRatio;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The root is what an activity would pass to setContentView; the child fields all live inside
    // this tree.
    return rootView;
  }

  @NonNull
  public static ActivityUsbBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching, so the root gets no layout params generated from a parent
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUsbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, even when attachToParent is true; attaching is done by hand on
    // the next lines. The parent, when given, still supplies layout params for the root.
    View root = inflater.inflate(R.layout.activity_usb, parent, false);
    // attachToParent true needs a non-null parent, since parent.addView is then called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout missing any required ID fails the same way whether
    // inflated or bound to an existing view.
    return bind(root);
  }

  @NonNull
  public static ActivityUsbBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its ID kept for the error message.
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the failed
    // view; reaching the return inside the block means all twenty were found.
    missingId: {
      id = R.id.broadcast_time;
      // findChildViewById searches below rootView for a view with this ID and yields null when
      // none exists; the target type comes from the variable's declared type.
      AppCompatTextView broadcastTime = ViewBindings.findChildViewById(rootView, id);
      if (broadcastTime == null) {
        break missingId;
      }

      id = R.id.btn_capture;
      AppCompatButton btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btn_flash;
      AppCompatImageButton btnFlash = ViewBindings.findChildViewById(rootView, id);
      if (btnFlash == null) {
        break missingId;
      }

      id = R.id.btn_flip;
      AppCompatImageButton btnFlip = ViewBindings.findChildViewById(rootView, id);
      if (btnFlip == null) {
        break missingId;
      }

      id = R.id.btn_mute;
      AppCompatImageButton btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      AppCompatImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_shoot;
      AppCompatImageButton btnShoot = ViewBindings.findChildViewById(rootView, id);
      if (btnShoot == null) {
        break missingId;
      }

      id = R.id.camera_button;
      AppCompatToggleButton cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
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

      id = R.id.connection_name2;
      AppCompatTextView connectionName2 = ViewBindings.findChildViewById(rootView, id);
      if (connectionName2 == null) {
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

      id = R.id.connection_status2;
      AppCompatTextView connectionStatus2 = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatus2 == null) {
        break missingId;
      }

      id = R.id.fps;
      AppCompatTextView fps = ViewBindings.findChildViewById(rootView, id);
      if (fps == null) {
        break missingId;
      }

      // AspectFrameLayout is looked up like the platform widgets; a view with this ID of another
      // type would fail at the assignment with ClassCastException, not with the missing-view
      // error.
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

      id = R.id.talkback_indicator;
      AppCompatTextView talkbackIndicator = ViewBindings.findChildViewById(rootView, id);
      if (talkbackIndicator == null) {
        break missingId;
      }

      id = R.id.texture_view;
      // Only presence is checked here; whether the TextureView's surface is ready is not part of
      // binding.
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.zoom_ratio;
      AppCompatTextView zoomRatio = ViewBindings.findChildViewById(rootView, id);
      if (zoomRatio == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order exactly, since many
      // neighbouring parameters share the type AppCompatTextView and a swap would still compile.
      return new ActivityUsbBinding((RelativeLayout) rootView, broadcastTime, btnCapture, btnFlash,
          btnFlip, btnMute, btnSettings, btnShoot, cameraButton, connectionName, connectionName1,
          connectionName2, connectionStatus, connectionStatus1, connectionStatus2, fps, previewAfl,
          recIndicator, talkbackIndicator, textureView, zoomRatio);
    }
    // Reached only after a break. For example, if broadcast_time and btn_capture are found but
    // btn_flash is not, id still holds R.id.btn_flash and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException rather than by returning null, so callers
    // of bind and inflate never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
