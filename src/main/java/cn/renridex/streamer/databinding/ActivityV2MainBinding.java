/*
 * Gives callers typed, final references to the views of the activity_v2_main layout, so they reach
 * them without id lookups or casts. Both inflate overloads inflate the layout and pass the root to
 * bind, which is the single path to a constructed instance. bind looks up each view by id in a
 * fixed order and throws at the first required view that is absent; otherwise it passes everything
 * to the private constructor. The root view serves as mainFrame and is also what getRoot returns.
 * Every field is fixed at construction, and only middleLine may be null.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.AspectFrameLayout;
import cn.renridex.streamer.R;
import cn.renridex.streamer.ui.AudioLevelMeter;
import cn.renridex.streamer.ui.Battery;

public final class ActivityV2MainBinding implements ViewBinding {
  /**
   * This is the same object as mainFrame: bind passes the root both as this value and as the
   * mainFrame argument, so the two always refer to one ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is assigned once, in the constructor, from the view bind found under the
   * R.id constant of the matching name. For example, batteryText comes from R.id.battery_text and
   * evSeekBar from R.id.evSeekBar.
   */
  @NonNull
  public final AudioLevelMeter audioLevelMeter;

  @NonNull
  public final LinearLayout battery;

  @NonNull
  public final Battery batteryProgressBar;

  @NonNull
  public final TextView batteryText;

  @NonNull
  public final AppCompatTextView broadcastTime;

  @NonNull
  public final AppCompatImageButton btnAntiShake;

  @NonNull
  public final AppCompatImageButton btnCapture;

  @NonNull
  public final AppCompatImageButton btnExposure;

  @NonNull
  public final AppCompatImageButton btnFlash;

  @NonNull
  public final AppCompatImageButton btnFlip;

  @NonNull
  public final AppCompatImageButton btnMute;

  @NonNull
  public final AppCompatImageView btnReset;

  @NonNull
  public final AppCompatTextView btnResolution;

  @NonNull
  public final AppCompatImageView btnSwitchAuthCode;

  @NonNull
  public final TextView cameraButton;

  @NonNull
  public final FragmentContainerView cameraNoFragment;

  @NonNull
  public final ConstraintLayout center;

  @NonNull
  public final ConstraintLayout centerTop;

  @NonNull
  public final ConstraintLayout connection;

  @NonNull
  public final ConstraintLayout connection1;

  @NonNull
  public final ConstraintLayout connection2;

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
  public final LinearLayout container;

  @NonNull
  public final AppCompatSeekBar evSeekBar;

  @NonNull
  public final AppCompatTextView fps;

  @NonNull
  public final FrameLayout indicator;

  @NonNull
  public final ConstraintLayout left;

  @NonNull
  public final TextView liveStatus;

  @NonNull
  public final AppCompatTextView lock;

  @NonNull
  public final ImageView lockButton;

  /**
   * This field is not looked up by id. bind uses the root view itself, cast to ConstraintLayout,
   * so mainFrame and getRoot() are always the same object.
   */
  @NonNull
  public final ConstraintLayout mainFrame;

  @NonNull
  public final LinearLayout middle;

  /**
   * This is the only field that may be null. bind looks up R.id.middleLine without failing when it
   * is absent, so code that reads middleLine has to check for null first.
   */
  @Nullable
  public final View middleLine;

  @NonNull
  public final FragmentContainerView orgCodeFragment;

  @NonNull
  public final TextView orgName;

  @NonNull
  public final AspectFrameLayout previewAfl;

  @NonNull
  public final ScrollView quickSettings;

  @NonNull
  public final LinearLayout recIndicator;

  @NonNull
  public final ConstraintLayout right;

  @NonNull
  public final FragmentContainerView settingFragment;

  @NonNull
  public final ConstraintLayout streamInfo;

  /**
   * surfaceView and textureView are separate required lookups, so bind fails unless the layout
   * contains both.
   */
  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final FragmentContainerView tallyFragment;

  @NonNull
  public final ConstraintLayout tallyLight;

  @NonNull
  public final TextureView textureView;

  @NonNull
  public final FragmentContainerView tvuFragment;

  @NonNull
  public final ConstraintLayout zoomRatio;

  @NonNull
  public final TextView zoomRatioX1;

  @NonNull
  public final TextView zoomRatioX2;

  @NonNull
  public final TextView zoomRatioX3;

  @NonNull
  public final TextView zoomRatioX4;

  /**
   * The constructor is private, so instances come only from bind, which has already confirmed that
   * every argument except middleLine is non-null. The parameters are positional and many share a
   * type. A new view must therefore take the same position here and in bind's call. Swapping two
   * ConstraintLayout or TextView arguments would still compile but would bind the wrong view.
   */
  private ActivityV2MainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AudioLevelMeter audioLevelMeter, @NonNull LinearLayout battery,
      @NonNull Battery batteryProgressBar, @NonNull TextView batteryText,
      @NonNull AppCompatTextView broadcastTime, @NonNull AppCompatImageButton btnAntiShake,
      @NonNull AppCompatImageButton btnCapture, @NonNull AppCompatImageButton btnExposure,
      @NonNull AppCompatImageButton btnFlash, @NonNull AppCompatImageButton btnFlip,
      @NonNull AppCompatImageButton btnMute, @NonNull AppCompatImageView btnReset,
      @NonNull AppCompatTextView btnResolution, @NonNull AppCompatImageView btnSwitchAuthCode,
      @NonNull TextView cameraButton, @NonNull FragmentContainerView cameraNoFragment,
      @NonNull ConstraintLayout center, @NonNull ConstraintLayout centerTop,
      @NonNull ConstraintLayout connection, @NonNull ConstraintLayout connection1,
      @NonNull ConstraintLayout connection2, @NonNull AppCompatTextView connectionName,
      @NonNull AppCompatTextView connectionName1, @NonNull AppCompatTextView connectionName2,
      @NonNull AppCompatTextView connectionStatus,
      @NonNull AppCompatTextView connectionStatus1,
      @NonNull AppCompatTextView connectionStatus2, @NonNull LinearLayout container,
      @NonNull AppCompatSeekBar evSeekBar, @NonNull AppCompatTextView fps,
      @NonNull FrameLayout indicator, @NonNull ConstraintLayout left, @NonNull TextView liveStatus,
      @NonNull AppCompatTextView lock, @NonNull ImageView lockButton,
      @NonNull ConstraintLayout mainFrame, @NonNull LinearLayout middle, @Nullable View middleLine,
      @NonNull FragmentContainerView orgCodeFragment, @NonNull TextView orgName,
      @NonNull AspectFrameLayout previewAfl, @NonNull ScrollView quickSettings,
      @NonNull LinearLayout recIndicator, @NonNull ConstraintLayout right,
      @NonNull FragmentContainerView settingFragment, @NonNull ConstraintLayout streamInfo,
      @NonNull SurfaceView surfaceView, @NonNull FragmentContainerView tallyFragment,
      @NonNull ConstraintLayout tallyLight, @NonNull TextureView textureView,
      @NonNull FragmentContainerView tvuFragment, @NonNull ConstraintLayout zoomRatio,
      @NonNull TextView zoomRatioX1, @NonNull TextView zoomRatioX2, @NonNull TextView zoomRatioX3,
      @NonNull TextView zoomRatioX4) {
    // These are plain assignments in parameter order, with no further lookup, so the fields hold
    // exactly the instances that bind found.
    this.rootView = rootView;
    this.audioLevelMeter = audioLevelMeter;
    this.battery = battery;
    this.batteryProgressBar = batteryProgressBar;
    this.batteryText = batteryText;
    this.broadcastTime = broadcastTime;
    this.btnAntiShake = btnAntiShake;
    this.btnCapture = btnCapture;
    this.btnExposure = btnExposure;
    this.btnFlash = btnFlash;
    this.btnFlip = btnFlip;
    this.btnMute = btnMute;
    this.btnReset = btnReset;
    this.btnResolution = btnResolution;
    this.btnSwitchAuthCode = btnSwitchAuthCode;
    this.cameraButton = cameraButton;
    this.cameraNoFragment = cameraNoFragment;
    this.center = center;
    this.centerTop = centerTop;
    this.connection = connection;
    this.connection1 = connection1;
    this.connection2 = connection2;
    this.connectionName = connectionName;
    this.connectionName1 = connectionName1;
    this.connectionName2 = connectionName2;
    this.connectionStatus = connectionStatus;
    this.connectionStatus1 = connectionStatus1;
    this.connectionStatus2 = connectionStatus2;
    this.container = container;
    this.evSeekBar = evSeekBar;
    this.fps = fps;
    this.indicator = indicator;
    this.left = left;
    this.liveStatus = liveStatus;
    this.lock = lock;
    this.lockButton = lockButton;
    this.mainFrame = mainFrame;
    this.middle = middle;
    this.middleLine = middleLine;
    this.orgCodeFragment = orgCodeFragment;
    this.orgName = orgName;
    this.previewAfl = previewAfl;
    this.quickSettings = quickSettings;
    this.recIndicator = recIndicator;
    this.right = right;
    this.settingFragment = settingFragment;
    this.streamInfo = streamInfo;
    this.surfaceView = surfaceView;
    this.tallyFragment = tallyFragment;
    this.tallyLight = tallyLight;
    this.textureView = textureView;
    this.tvuFragment = tvuFragment;
    this.zoomRatio = zoomRatio;
    this.zoomRatioX1 = zoomRatioX1;
    this.zoomRatioX2 = zoomRatioX2;
    this.zoomRatioX3 = zoomRatioX3;
    this.zoomRatioX4 = zoomRatioX4;
  }

  /**
   * Returns the top of the inflated hierarchy, which is also mainFrame. This is the view to add to
   * a parent when the binding was inflated without attaching.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. Without a parent ViewGroup, LayoutInflater cannot
   * build LayoutParams for the root, so the root's layout_ attributes from the XML are not applied
   * to it.
   */
  @NonNull
  public static ActivityV2MainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, the one combination in which the three-argument
    // overload never touches the parent.
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. With true and a null parent, the addView
   * call throws NullPointerException.
   */
  @NonNull
  public static ActivityV2MainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested, so parent only supplies
    // LayoutParams here. The call then returns the inflated view itself rather than parent, and
    // bind needs that view to cast to ConstraintLayout.
    View root = inflater.inflate(R.layout.activity_v2_main, parent, false);
    if (attachToParent) {
      // The root is added before bind runs, so if bind then throws for a missing view, the root is
      // already inside parent.
      parent.addView(root);
    }
    // bind receives the fresh root, so its lookups search only this newly inflated hierarchy.
    return bind(root);
  }

  /**
   * Accepts a view already inflated from activity_v2_main, or any hierarchy with the same ids and
   * view types, and checks its views in a fixed order. rootView must be a ConstraintLayout;
   * otherwise the cast for mainFrame throws ClassCastException, after the lookups before it have
   * already run.
   */
  @NonNull
  public static ActivityV2MainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Every step sets id before its lookup, so at a break id still names the view that failed.
      // For example, if btn_flash and fps were both absent, the break would come at btn_flash, and
      // the later lookup of fps would never run.
      id = R.id.audio_level_meter;
      // findChildViewById returns null when rootView holds no view with this id. The generic
      // result is cast to the declared type on assignment, so a view of another class under the
      // same id throws ClassCastException instead of taking the break.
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

      id = R.id.broadcast_time;
      AppCompatTextView broadcastTime = ViewBindings.findChildViewById(rootView, id);
      if (broadcastTime == null) {
        break missingId;
      }

      id = R.id.btn_anti_shake;
      AppCompatImageButton btnAntiShake = ViewBindings.findChildViewById(rootView, id);
      if (btnAntiShake == null) {
        break missingId;
      }

      id = R.id.btn_capture;
      AppCompatImageButton btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btn_exposure;
      AppCompatImageButton btnExposure = ViewBindings.findChildViewById(rootView, id);
      if (btnExposure == null) {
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

      // This lookup uses R.id.btnReset, in camel case, unlike most ids here. Renaming the view's
      // id in the layout means changing this constant with it.
      id = R.id.btnReset;
      AppCompatImageView btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.btn_resolution;
      AppCompatTextView btnResolution = ViewBindings.findChildViewById(rootView, id);
      if (btnResolution == null) {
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

      id = R.id.center_top;
      ConstraintLayout centerTop = ViewBindings.findChildViewById(rootView, id);
      if (centerTop == null) {
        break missingId;
      }

      id = R.id.connection;
      ConstraintLayout connection = ViewBindings.findChildViewById(rootView, id);
      if (connection == null) {
        break missingId;
      }

      id = R.id.connection1;
      ConstraintLayout connection1 = ViewBindings.findChildViewById(rootView, id);
      if (connection1 == null) {
        break missingId;
      }

      id = R.id.connection2;
      ConstraintLayout connection2 = ViewBindings.findChildViewById(rootView, id);
      if (connection2 == null) {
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

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.evSeekBar;
      AppCompatSeekBar evSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (evSeekBar == null) {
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

      id = R.id.lock;
      AppCompatTextView lock = ViewBindings.findChildViewById(rootView, id);
      if (lock == null) {
        break missingId;
      }

      id = R.id.lock_button;
      ImageView lockButton = ViewBindings.findChildViewById(rootView, id);
      if (lockButton == null) {
        break missingId;
      }

      // The root is taken as mainFrame directly, not searched for, and this is the first point
      // where its type is checked.
      ConstraintLayout mainFrame = (ConstraintLayout) rootView;

      id = R.id.middle;
      LinearLayout middle = ViewBindings.findChildViewById(rootView, id);
      if (middle == null) {
        break missingId;
      }

      // Looked up without setting id or breaking, so its absence neither throws nor changes which
      // view a later failure reports. It is then stored as null.
      View middleLine = ViewBindings.findChildViewById(rootView, R.id.middleLine);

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

      id = R.id.quick_settings;
      ScrollView quickSettings = ViewBindings.findChildViewById(rootView, id);
      if (quickSettings == null) {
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

      id = R.id.stream_info;
      ConstraintLayout streamInfo = ViewBindings.findChildViewById(rootView, id);
      if (streamInfo == null) {
        break missingId;
      }

      id = R.id.surface_view;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.tally_fragment;
      FragmentContainerView tallyFragment = ViewBindings.findChildViewById(rootView, id);
      if (tallyFragment == null) {
        break missingId;
      }

      id = R.id.tally_light;
      ConstraintLayout tallyLight = ViewBindings.findChildViewById(rootView, id);
      if (tallyLight == null) {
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

      id = R.id.zoom_ratio;
      ConstraintLayout zoomRatio = ViewBindings.findChildViewById(rootView, id);
      if (zoomRatio == null) {
        break missingId;
      }

      // The four zoomRatioX lookups come last in the order, so one of them is reported only when
      // every earlier required view was found.
      id = R.id.zoom_ratio_x1;
      TextView zoomRatioX1 = ViewBindings.findChildViewById(rootView, id);
      if (zoomRatioX1 == null) {
        break missingId;
      }

      id = R.id.zoom_ratio_x2;
      TextView zoomRatioX2 = ViewBindings.findChildViewById(rootView, id);
      if (zoomRatioX2 == null) {
        break missingId;
      }

      id = R.id.zoom_ratio_x3;
      TextView zoomRatioX3 = ViewBindings.findChildViewById(rootView, id);
      if (zoomRatioX3 == null) {
        break missingId;
      }

      id = R.id.zoom_ratio_x4;
      TextView zoomRatioX4 = ViewBindings.findChildViewById(rootView, id);
      if (zoomRatioX4 == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded. The first argument and mainFrame are
      // both rootView, cast to ConstraintLayout. The argument order must match the constructor's
      // parameter order exactly.
      return new ActivityV2MainBinding((ConstraintLayout) rootView, audioLevelMeter, battery,
          batteryProgressBar, batteryText, broadcastTime, btnAntiShake, btnCapture, btnExposure,
          btnFlash, btnFlip, btnMute, btnReset, btnResolution, btnSwitchAuthCode, cameraButton,
          cameraNoFragment, center, centerTop, connection, connection1, connection2,
          connectionName, connectionName1, connectionName2, connectionStatus, connectionStatus1,
          connectionStatus2, container, evSeekBar, fps, indicator, left, liveStatus, lock,
          lockButton, mainFrame, middle, middleLine, orgCodeFragment, orgName, previewAfl,
          quickSettings, recIndicator, right, settingFragment, streamInfo, surfaceView,
          tallyFragment, tallyLight, textureView, tvuFragment, zoomRatio, zoomRatioX1,
          zoomRatioX2, zoomRatioX3, zoomRatioX4);
    }
    // Turns the numeric id into its full resource name, in the form
    // "cn.renridex.streamer:id/battery", so the exception says which view is missing. Only the
    // first missing view is reported, even if several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only by a break, because the block's sole normal exit is the return above. The same
    // NullPointerException type is thrown whichever view is absent, and the resource name in its
    // message is the only way to tell failures apart.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
