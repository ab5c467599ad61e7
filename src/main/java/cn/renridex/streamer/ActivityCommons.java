/*
 * The common base for the streaming screens. It puts the window into a full-screen, immersive,
 * keep-screen-on state and inflates the main layout. It also fetches the shared view models, adds
 * the overlay fragments and wires every button, zoom preset, key and gesture. Button presses pass
 * through private handlers to overridable actions (broadcastClick, muteClick, flipClick), which
 * subclasses must supply. Quick-settings changes are turned into camera settings on mFocusMode,
 * using the camera API that readPreferences chose. Toasts, the lock indicator and the button
 * states all draw on the one shared binding.
 */
package cn.renridex.streamer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraMetadata;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import cn.renridex.streamer.databinding.ActivityV2MainBinding;
import cn.renridex.streamer.fragment.CameraNoSpinnerFragment;
import cn.renridex.streamer.fragment.CameraTallyFragment;
import cn.renridex.streamer.fragment.OrgCodeFragment;
import cn.renridex.streamer.fragment.SettingFragment;
import cn.renridex.streamer.fragment.TalkbackFragment;
import cn.renridex.streamer.fragment.TvuFragment;
import cn.renridex.streamer.preference.SettingsActivity;
import cn.renridex.streamer.ui.Battery;
import cn.renridex.streamer.ui.GridOverlay;
import cn.renridex.streamer.ui.QuickSettingsPopup;
import cn.renridex.streamer.utils.PermissionUtils;
import app.compat.CallbackDispatcher;
import cn.renridex.streamer.viewmodels.CommonViewModel;
import cn.renridex.streamer.viewmodels.ConnectionViewModel;
import cn.renridex.streamer.viewmodels.ToastViewModel;
import cn.renridex.streamer.viewmodels.TvuViewModel;

import com.blankj.utilcode.util.SPStaticUtils;
import com.gardario.android.anywhere.routerlite.TVURouterManager;
import com.dorsara.libstream.FocusMode;
import com.dorsara.libstream.Streamer;
import com.dorsara.libstream.StreamerGL;
import com.dorsara.libstream.VideoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Subclasses supply the zoom, focus, lock and strip-settings behaviour and override the click
 * actions that they expose.
 */
public abstract class ActivityCommons extends AppCompatActivity implements QuickSettingsPopup.CameraOptionsListener {
    private static final String TAG = "ActivityCommons";
    
    protected ActivityV2MainBinding binding;

    protected FocusMode mFocusMode = new FocusMode();
    protected boolean mUseCamera2;
    protected ToastViewModel toastViewModel;
    protected Battery batteryBar;
    protected CommonViewModel commonViewModel;
    protected Formatter mFormatter;
    protected ConnectionViewModel connectionViewModel;
    protected TvuViewModel tvuViewModel;
    protected Intent batteryStatus;
    protected IntentFilter ifilter;
    protected QuickSettingsPopup mQuickSettings;
    private ActivityResultLauncher<Intent> mSettingsActivityResultLauncher;
    /**
     * Index 0 of each list holds the main layout's connection status and name views, inserted in
     * onCreate.
     */
    protected List<TextView> mConnectionStatus = new ArrayList<>();
    protected List<TextView> mConnectionName = new ArrayList<>();
    protected Timer mBatteryTimer = null;

    /**
     * clickCount and lastClickTime keep the hidden tap sequence in settingsClick.
     */
    private int clickCount = 0;
    private long lastClickTime = 0L;
    protected CommonActivity commonActivity;
    protected boolean mFullView;
    protected TextView batteryText;
    protected boolean mLockOrientation;
    protected String authCode;
    protected CameraTallyFragment tallyFragment;
    protected CameraNoSpinnerFragment cameraNoFragment;
    protected TvuFragment tvuFragment;
    protected TalkbackFragment talkbackFragment;
    protected OrgCodeFragment orgCodeFragment;
    protected SettingFragment settingFragment;
    protected int mVolumeKeysAction;

    /**
     * Stays OFF until readPreferences loads the concurrent-camera setting.
     */
    protected Streamer.CONCURRENT_CAMERA_MODE mConcurrentCameraMode = Streamer.CONCURRENT_CAMERA_MODE.OFF;
    protected Streamer.Size mGridSize;
    protected GestureDetectorCompat mDetector;
    protected Toast mToast;
    protected SocketUtils socketUtils;
    protected boolean mLiveRotation;
    protected boolean mVerticalVideo;

    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            System.out.println("isChecked:" + isChecked);
            // The new UsbCameraActivity opens whatever isChecked holds.
            startActivity(new Intent(ActivityCommons.this, UsbCameraActivity.class));
        }
    };

    /**
     * Returning false leaves the long press unconsumed, so on release the capture button's
     * ordinary click handler still runs.
     */
    public boolean pauseBroadcastClick() {
        return false;
    }

    /**
     * Reached from the capture button once permissions are granted, from the camera key and from
     * wired-headset media keys. This base throws UnsupportedOperationException, so a subclass has
     * to override it before those inputs work.
     */
    public void broadcastClick() {
        throw new UnsupportedOperationException();
    }

    public void muteClick() {
        throw new UnsupportedOperationException();
    }

    public void flipClick() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void flashClick() {
        throw new UnsupportedOperationException();
    }

    public void shootClick() {
        throw new UnsupportedOperationException();
    }

    /**
     * Takes the key code of the pressed key; the subclass decides the zoom step.
     */
    public abstract boolean zoomClick(int keyCode);

    /**
     * Context.getDisplay exists only from API 30, so older devices use the window manager's
     * default display. Without a display it returns Surface.ROTATION_90.
     */
    public int displayRotation() {
        Display display;
        // Below API 30 the window manager's default display is used, because Context.getDisplay
        // does not exist there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            display = getWindowManager().getDefaultDisplay();
        } else {
            display = getDisplay();
        }
        if (display != null) {
            return display.getRotation();
        }
        return Surface.ROTATION_90;
    }

    public void dismissToast() {
        Toast toast = mToast;
        if (toast != null) {
            toast.cancel();
            mToast = null;
        }
    }

    public void enableButton(ImageButton imageButton, boolean enabled) {
        imageButton.setEnabled(enabled);
        // An enabled button stays translucent at 0.3 alpha and a disabled one drops to 0.1, so
        // both states stay dim.
        imageButton.setAlpha(enabled ? 0.3f : 0.1f);
    }

    public void enableCameraButton(TextView imageButton, boolean enabled) {
        System.out.println("enableCameraButton -");
        imageButton.setEnabled(enabled);
        // Camera button: fully opaque when enabled and 0.3 when disabled.
        imageButton.setAlpha(enabled ? 1.0f : 0.3f);
    }

    public void enableSpinner(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    public void enableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        // A disabled view only fades slightly, to 0.8.
        view.setAlpha(enabled ? 1.0f : 0.8f);
    }

    public abstract void focus(int focusMode, float focusDistance);

    public int initialOrientation() {
        // Live rotation takes precedence and gives 4. Otherwise vertical video gives 1, and
        // anything else gives 0.
        return mLiveRotation ? 4 : mVerticalVideo ? 1 : 0;
    }

    public boolean isPortrait() {
        if (!isInMultiWindowMode()) {
            // Outside multi-window mode the configuration's orientation decides; 1 is
            // Configuration.ORIENTATION_PORTRAIT.
            return getResources().getConfiguration().orientation == 1;
        }
        // In multi-window mode the default display's pixel size decides. Height equal to width
        // counts as portrait, so a square display reports portrait.
        Display defaultDisplay = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return displayMetrics.heightPixels >= displayMetrics.widthPixels;
    }

    /**
     * These static bridges let a caller holding an instance reach the private click handlers and
     * the auth-code updater.
     */
    public static void invokeOnCreate5(ActivityCommons instance, View view) {
        instance.handleUsbCameraSwitch(view);
    }

    public static void invokeSubscribe6(ActivityCommons instance, Boolean show) {
        instance.updateAuthCodeEnabled(show);
    }

    public static void invokeOnCreate4(ActivityCommons instance, View view) {
        instance.handleAuthCodeClick(view);
    }

    public static void invokeMuteClick(ActivityCommons instance, View view) {
        instance.handleMuteClick(view);
    }

    public static void invokeFlipClick(ActivityCommons instance, View view) {
        instance.handleFlipClick(view);
    }

    public static void invokeBroadcastClick(ActivityCommons instance, View view) {
        instance.handleBroadcastClick(view);
    }

    private void handleFlipClick(View view) {
        flipClick();
    }

    private void handleMuteClick(View view) {
        muteClick();
    }

    /** The go-live page's permission check: once the camera, microphone and storage are granted, the broadcast button acts. */
    private final PermissionUtils.PermissionCallback mBroadcastPermissionCallback = new PermissionUtils.PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            onBroadcastPermissionsGranted();
        }

        @Override
        public void onPermissionDenied() {
            PermissionUtils.showPermissionDeniedDialog(ActivityCommons.this, "直播");
        }
    };

    private void handleBroadcastClick(View view) {
        // The press is posted to the UI thread through a CallbackDispatcher that carries the
        // broadcast permission callback. If permissions have to be requested, the answer comes
        // back through onRequestPermissionsResult.
        runOnUiThread(new CallbackDispatcher(this, mBroadcastPermissionCallback, 8));
    }

    /** The permissions are in place: the broadcast starts or stops. */
    protected void onBroadcastPermissionsGranted() {
        broadcastClick();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the broadcast request code is routed to the shared callback. The auth-code check
        // supplies its own callback when it makes the request.
        if (requestCode == PermissionUtils.PERMISSION_REQUEST_CODE_BROADCAST) {
            PermissionUtils.handlePermissionResult(requestCode, permissions, grantResults, mBroadcastPermissionCallback);
        }
    }

    private void handleAuthCodeClick(View view) {
        // AuthActivity opens only after the auth permissions are granted; otherwise a denial
        // dialog is shown.
        PermissionUtils.checkAndRequestPermissions(this, PermissionUtils.PERMISSION_REQUEST_CODE_AUTH, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                startActivity(new Intent(ActivityCommons.this, AuthActivity.class));
            }

            @Override
            public void onPermissionDenied() {
                PermissionUtils.showPermissionDeniedDialog(ActivityCommons.this, "授权码");
            }
        });
    }

    private void handleUsbCameraSwitch(View view) {
        // While the router is running the switch is refused with a toast and this screen stays
        // open.
        if (TVURouterManager.isRunning) {
            showToast(R.string.close_router_tip);
        } else {
            // The flag is persisted before this activity finishes, so the USB camera mode is
            // recorded when UsbCameraActivity takes over.
            SPStaticUtils.put("usb_camera", true);
            startActivity(new Intent(this, UsbCameraActivity.class));
            finish();
        }
    }

    private void updateAuthCodeEnabled(Boolean show) {
        // The auth-code button is disabled while live is on. A null value would fail when it is
        // unboxed.
        binding.btnSwitchAuthCode.setEnabled(!show);
    }

    public abstract String lock(boolean focusLocked, boolean exposureLocked, boolean whiteBalanceLocked);

    public abstract boolean zoom(float factor);

    /** Gives the streamer the settings changed on the strip while not live, for the next go-live. */
    public abstract void applyStripSettings();

    /**
     * Ignored until quick settings exist. value must be a decimal integer, or parseInt throws.
     * Exposure and colour temperature are recorded on mFocusMode for both camera APIs after the
     * API-specific mapping runs.
     */
    @Override
    public void onCameraOptionChange(@NonNull String key, @NonNull String value) {
        if (mQuickSettings == null || mFocusMode == null) {
            return;
        }
        // Both camera paths receive the same parsed integer. A value like "5" becomes 5, while
        // "5.0" or an empty string throws NumberFormatException.
        int intValue = Integer.parseInt(value);
        if (mUseCamera2) {
            onCamera2OptionChange(key, intValue);
        } else {
            onCameraOptionChange(key, intValue);
        }
        // These two keys are also mirrored onto mFocusMode's API-independent fields once the
        // API-specific branch has run. For example, a colour-temperature change sets both the
        // white-balance mode and the gains derived from the kelvin value.
        if (key.equals(mQuickSettings.exposureKey)) {
            mFocusMode.exposureCompensation = intValue;
        } else if (key.equals(mQuickSettings.colorTemperatureKey)) {
            mFocusMode.colorCorrectionGains = SettingsUtils.computeTemperature(intValue);
        }
    }

    /**
     * Camera1 mapping. Like the camera2 overload, it reads mQuickSettings keys and fails when
     * called directly while mQuickSettings is null.
     */
    public void onCameraOptionChange(@NonNull String key, int value) {
        if (key.equals(mQuickSettings.focusKey)) {
            if (value == 1) {
                mFocusMode.focusMode16 = Camera.Parameters.FOCUS_MODE_INFINITY;
            } else {
                mFocusMode.focusMode16 = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            }
        } else if (key.equals(mQuickSettings.awbKey)) {
            // A value missing from AWB_MAP_16 gives null from Map.get, and that null is stored.
            mFocusMode.awbMode16 = SettingsUtils.AWB_MAP_16.get(value);
        } else if (key.equals(mQuickSettings.colorTemperatureKey)) {
            // For a colour-temperature change the Camera1 path sets white balance back to auto,
            // whereas the camera2 path turns AWB off.
            mFocusMode.awbMode16 = Camera.Parameters.WHITE_BALANCE_AUTO;
        } else if (key.equals(mQuickSettings.antiFlickerKey)) {
            mFocusMode.antibandingMode16 = SettingsUtils.ANTIBANDING_MAP_16.get(value);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The screen stays on while this activity is visible, so it does not sleep during a
        // stream.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to come before setContentView on the next lines, or Android
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        // The binding must exist before subscribe and the listener wiring, since both touch its
        // views.
        binding = ActivityV2MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mVolumeKeysAction = SettingsUtils.volumeKeysAction(this);
        authCode = SPStaticUtils.getString("auth_code");
        // All view models are scoped to this activity, so fragments asking for the same classes
        // with the activity as owner get these instances.
        commonViewModel = new ViewModelProvider(this).get(CommonViewModel.class);
        connectionViewModel = new ViewModelProvider(this).get(ConnectionViewModel.class);
        // The connection model watches the common model; this has to follow the creation of
        // commonViewModel above.
        connectionViewModel.observe(this, commonViewModel);
        toastViewModel = new ViewModelProvider(this).get(ToastViewModel.class);
        tvuViewModel = new ViewModelProvider(this).get(TvuViewModel.class);
        // subscribe reads commonViewModel, so it runs only after the view models are created.
        subscribe();
        // Fragments are added only on a first creation, because the FragmentManager restores them
        // after recreation. In that case the fragment fields of this class stay null.
        if (bundle == null) {
            System.out.println("savedInstanceState 2");
            tallyFragment = new CameraTallyFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.tally_fragment, tallyFragment, "camera_tally_fragment")
                    .commit();
            cameraNoFragment = new CameraNoSpinnerFragment("camera");
            getSupportFragmentManager().beginTransaction().add(R.id.camera_no_fragment, cameraNoFragment, "camera_no_fragment")
                    .commit();
            tvuFragment = new TvuFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.tvu_fragment, tvuFragment, "tvu_fragment").commit();
            orgCodeFragment = new OrgCodeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.org_code_fragment, orgCodeFragment, "org_code_fragment").commit();

            settingFragment = new SettingFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.setting_fragment, settingFragment, "setting_fragment").commit();
        }
        // Lambdas call the private handlers directly, the same path the static bridges use.
        binding.btnFlip.setOnClickListener(view -> handleFlipClick(view));
        binding.btnMute.setOnClickListener(view -> handleMuteClick(view));
        binding.btnAntiShake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("btnAntiShake click");
                quickSettingsClick();
            }
        });
        binding.btnCapture.setOnClickListener(view -> handleBroadcastClick(view));
        // See pauseBroadcastClick: the base returns false, so a long press also ends as a normal
        // capture click.
        binding.btnCapture.setOnLongClickListener(view -> pauseBroadcastClick());

        binding.btnSwitchAuthCode.setOnClickListener(view -> handleAuthCodeClick(view));
        // Inserted at index 0 so the main layout's views always come first in the lists.
        mConnectionStatus.add(0, binding.connectionStatus);
        mConnectionName.add(0, binding.connectionName);
        binding.cameraButton.setOnClickListener(view -> handleUsbCameraSwitch(view));
        TextView[] zoomButtons = {binding.zoomRatioX1, binding.zoomRatioX2, binding.zoomRatioX3, binding.zoomRatioX4};
        for (int i = 0; i < zoomButtons.length; i++) {
            // Button i zooms by i + 1, so the X1 to X4 buttons request factors 1 to 4. A fresh
            // final copy per iteration gives each lambda its own value.
            final float factor = i + 1;
            zoomButtons[i].setOnClickListener(view -> zoom(factor));
        }
        mFormatter = new Formatter(this);
        // Activity result launchers must be registered before the activity is started, which is
        // why this happens in onCreate and not in settingsClick.
        mSettingsActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsActivityResult);
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // current battery intent without keeping a registration. The filter is kept in ifilter for
        // later reads.
        batteryStatus = registerReceiver(null, ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        batteryBar = findViewById(R.id.battery_progress_bar);
        batteryText = findViewById(R.id.battery_text);
    }

    // Touch focus
    @Override
    public void onFocus(int x, float y) {
        focus(x, y);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys skip all of this and go straight to the superclass at the end.
        // mVolumeKeysAction is not consulted here.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (keyCode != KeyEvent.KEYCODE_CAMERA) {
                // Media buttons of a wired headset toggle the broadcast
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                        || keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // Media keys act only with a wired headset plugged in. Without one they fall
                    // through to the superclass.
                    if (audioManager != null && audioManager.isWiredHeadsetOn()) {
                        // Only the first press toggles the broadcast. Auto-repeat events are still
                        // consumed so they do nothing.
                        if (event.getRepeatCount() == 0) {
                            broadcastClick();
                        }
                        return true;
                    }
                }
                // Other keys return the superclass result: false when it declines, true when it
                // handles the key.
                if (!super.onKeyDown(keyCode, event)) {
                    return false;
                }
            } else if (event.getRepeatCount() == 0) {
                broadcastClick();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onOptionChange(@NonNull String key, boolean isOn) {
        // The option is persisted under its own key first, then applied to the overlay. This needs
        // mQuickSettings to be set, since its keys are compared.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(key, isOn).apply();
        GridOverlay grid = findViewById(R.id.grid_overlay);
        if (key.equals(mQuickSettings.gridKey)) {
            grid.showGrid(isOn);
        } else if (key.equals(mQuickSettings.safeMarginsKey)) {
            grid.showSafeMargins(isOn);
        }
    }

    // Pinch zoom in/out
    @Override
    public void onZoom(float scaleFactor) {
        zoom(scaleFactor);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("auth_type:" + SPStaticUtils.getInt("auth_type"));
        // Connections are rebuilt on each resume, after view models were bound in onCreate.
        connectionViewModel.initConnectionsV2(commonViewModel);
        // The grid and safe margins over the preview, as the display settings have them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ((GridOverlay) findViewById(R.id.grid_overlay)).refresh(
                prefs.getBoolean(getString(R.string.show_grid_key), Boolean.parseBoolean(getString(R.string.show_grid_default))),
                prefs.getBoolean(getString(R.string.show_safe_margins_key), Boolean.parseBoolean(getString(R.string.show_safe_margins_default))),
                SettingsUtils.safeMarginsRatios(this), prefs.getInt(getString(R.string.safe_margin_indent_key), 5));
    }

    public void onSettingsActivityResult(ActivityResult o) {
        // Result code 202 from the settings screen finishes this activity; every other code leaves
        // it open.
        if (o.getResultCode() == 202) {
            finish();
        }
    }

    public void quickSettingsClick() {
        System.out.println("quickSettingsClick 1");

        if (null != binding.quickSettings) {
            // The panel toggles between VISIBLE and INVISIBLE, never GONE, so its layout space is
            // kept.
            boolean b = binding.quickSettings.getVisibility() != View.VISIBLE;
            binding.quickSettings.setVisibility(b?View.VISIBLE:View.INVISIBLE);
        }
    }

    public void readPreferences() {
        // The concurrent mode is read first because it decides whether the other preferences are
        // read at all.
        mConcurrentCameraMode = SettingsUtils.concurrentCameraMode(this);
        if (mConcurrentCameraMode == Streamer.CONCURRENT_CAMERA_MODE.OFF) {
            mUseCamera2 = SettingsUtils.isUsingCamera2(this);
            mLiveRotation = SettingsUtils.liveRotation(this);
            mLockOrientation = SettingsUtils.lockOrientationOnStreamStart(this);
            mVerticalVideo = SettingsUtils.verticalVideo(this, false);
            mFullView = SettingsUtils.fullScreenPreview(this);
        } else {
            // Concurrent Camera mode
            mUseCamera2 = true;
            // With concurrent cameras, rotation, orientation lock and full view are forced off,
            // and camera2 is forced on, whatever the stored settings are.
            mLiveRotation = false;
            mLockOrientation = false;
            mVerticalVideo = SettingsUtils.verticalVideo(this, true);
            mFullView = false;
        }
    }

    public void releaseQuickSettings() {
        if (null != binding.quickSettings) {
            binding.quickSettings.setVisibility(View.INVISIBLE);
        }
        if (null != binding.container) {
            // Emptying the container and nulling mQuickSettings makes onCameraOptionChange ignore
            // later option events.
            binding.container.removeAllViews();
        }
        mQuickSettings = null;
    }

    public void settingsClick() {
        if (mSettingsActivityResultLauncher != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // A tap within 1000 ms of the previous one extends the run; a slower tap resets the
            // count to 0. The first tap starts at 0, and taps 2 through 11 raise it to 10. So the
            // 11th rapid tap launches settings, and each later rapid tap launches it again.
            if (currentTimeMillis - lastClickTime < 1000) {
                clickCount++;
            } else {
                clickCount = 0;
            }
            if (clickCount >= 10) {
                mSettingsActivityResultLauncher.launch(new Intent(this, SettingsActivity.class));
            }
            // The time is stamped after the check, so the gap is always measured from the previous
            // tap.
            lastClickTime = System.currentTimeMillis();
        }
    }

    public void showLockIndicator(String text) {
        // An empty or null lock text from lock() hides the indicator.
        if (TextUtils.isEmpty(text)) {
            binding.lock.setVisibility(View.INVISIBLE);
        } else {
            binding.lock.setText(text);
            binding.lock.setVisibility(View.VISIBLE);
        }
    }

    public void showToast(String str) {
        if (!isFinishing()) {
            // The previous toast is cancelled first, so only one long toast shows at a time.
            // Nothing is shown once the activity is finishing.
            dismissToast();
            Toast makeText = Toast.makeText(this, str, Toast.LENGTH_LONG);
            mToast = makeText;
            makeText.show();
        }
    }

    /**
     * Only "video/hevc" uses the HEVC profile table; every other type uses the AVC table. A
     * missing profileLevel, a profile of 0 or below, or an unknown id falls back to the text
     * without a profile. camera2 selects the Camera2 strings.
     */
    public void showVideoInfo(VideoConfig videoConfig, boolean camera2) {
        Map<Integer, String> map;
        String str;
        String codecDisplayName = SettingsUtils.codecDisplayName(videoConfig.type);
        if ("video/hevc".equals(videoConfig.type)) {
            map = SettingsUtils.HEVC_PROFILES;
        } else {
            map = SettingsUtils.AVC_PROFILES;
        }
        String profileName = null;
        MediaCodecInfo.CodecProfileLevel codecProfileLevel = videoConfig.profileLevel;
        if (codecProfileLevel != null) {
            int profile = codecProfileLevel.profile;
            // A profile of 0 or below skips the lookup, and an id missing from the map leaves
            // profileName null. Either way the shorter format without a profile is used.
            if (profile > 0) {
                profileName = map.get(profile);
            }
        }
        if (profileName == null) {
            str = getString(camera2 ? R.string.video_info_camera2 : R.string.video_info, codecDisplayName, videoConfig.videoSize);
        } else {
            str = getString(camera2 ? R.string.video_info_codec_profile_camera2 : R.string.video_info_codec_profile, codecDisplayName, profileName, videoConfig.videoSize);
        }
        // A pending deep-link import summary is placed in front of the video info. Resetting the
        // deep link afterwards means the summary appears in only one toast.
        if (DeepLink.getInstance().hasImportedSettings()) {
            String importResultBody = DeepLink.getInstance().getImportResultBody(this, false);
            if (importResultBody != null) {
                str = importResultBody + "\n\n" + str;
            }
            DeepLink.getInstance().reset();
        }
        showToast(str);
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void subscribe(){
        System.out.println("subscribe.1");
        // While live, the auth-code button stays disabled. Any change to resolution, bit-rate mode
        // or Bluetooth mic re-applies the strip settings.
        commonViewModel.isLiveOn.observe(this, show -> updateAuthCodeEnabled(show));
        // The settings strip's resolution, bit rate, bit-rate mode and Bluetooth mic.
        commonViewModel.videoSizeList.observe(this, value -> applyStripSettings());
        commonViewModel.videoBitrateMode.observe(this, value -> applyStripSettings());
        commonViewModel.isUsingBle.observe(this, value -> applyStripSettings());
    }

    public void updateMuteButton(boolean muted) {
        if (muted) {
            binding.btnMute.setAlpha(1.0f);
            binding.btnMute.setBackgroundResource(R.drawable.button_inverse);
            binding.btnMute.setImageResource(R.drawable.button_mute_on);
        } else {
            binding.btnMute.setAlpha(0.3f);
            binding.btnMute.setBackgroundResource(R.drawable.button);
            binding.btnMute.setImageResource(R.drawable.button_mute_off);
        }
    }

    /**
     * paused disables flip and mute, and broadcastOn disables the camera button and turns capture
     * red. `true ^ x` equals `!x`.
     */
    public void updatePaused(boolean paused, boolean broadcastOn) {
        // The same state sets flip and mute; `true ^ paused` is just `!paused`.
        enableButton(binding.btnFlip, !paused);
        enableButton(binding.btnMute, true ^ paused);
        enableCameraButton(binding.cameraButton, true ^ broadcastOn);
        if (!broadcastOn){
            binding.btnCapture.setBackgroundResource(R.drawable.button_white);
            binding.btnCapture.setImageResource(R.drawable.btn_capture_active);
        }else{
            binding.btnCapture.setBackgroundResource(R.drawable.button_red);
            binding.btnCapture.setImageResource(R.drawable.btn_capture);
        }
        // Any pause or broadcast change also hides the quick-settings panel.
        if (null != binding.quickSettings) {
            binding.quickSettings.setVisibility(View.INVISIBLE);
        }
    }

    public void updatePreviewRatio(AspectFrameLayout aspectFrameLayout, Streamer.Size size) {
        if (aspectFrameLayout == null || size == null) {
            return;
        } 
        // Landscape uses the size's own ratio, and portrait uses its vertical ratio. A null frame
        // or size leaves the preview unchanged.
        if (!isPortrait()) {
            aspectFrameLayout.setAspectRatio(size.getRatio());
        } else {
            aspectFrameLayout.setAspectRatio(size.getVerticalRatio());
        }
    }

    public int videoOrientation() {
        if (isPortrait()) {
            return StreamerGL.ORIENTATIONS.PORTRAIT;
        }
        return StreamerGL.ORIENTATIONS.LANDSCAPE;
    }

    public void onCamera2OptionChange(@NonNull String key, int value) {
        if (key.equals(mQuickSettings.focusKey)) {
            if (value == 1) {
                // Value 1 turns autofocus off with focus distance 0.0f, which camera2 treats as
                // infinity. The early return skips the other keys.
                mFocusMode.focusMode = CameraMetadata.CONTROL_AF_MODE_OFF;
                mFocusMode.focusDistance = 0.0f;
                return;
            }
            mFocusMode.focusMode = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
        } else if (key.equals(mQuickSettings.awbKey)) {
            mFocusMode.awbMode = SettingsUtils.AWB_MAP_21.get(value);
        } else if (key.equals(mQuickSettings.colorTemperatureKey)) {
            // AWB is turned off so that the colour-correction gains set by the caller take effect.
            mFocusMode.awbMode = CameraMetadata.CONTROL_AWB_MODE_OFF;
        } else if (key.equals(mQuickSettings.antiFlickerKey)) {
            mFocusMode.antibandingMode = SettingsUtils.ANTIBANDING_MAP_21.get(value);
        }
    }

    /**
     * Touch gestures on the preview: a long press locks the camera, and a single tap hides the
     * floating controls.
     */
    public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public void onLongPress(MotionEvent event) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ActivityCommons.this);
            String focusKey = getString(R.string.tap_locks_focus_key);
            String exposureKey = getString(R.string.tap_locks_exposure_key);
            String wbKey = getString(R.string.tap_locks_wb_key);
            // Each lock preference defaults to true, so a long press locks focus, exposure and
            // white balance unless the user turned them off. The text returned by lock() drives
            // the indicator.
            boolean focusLocked = defaultSharedPreferences.getBoolean(focusKey, true);
            boolean exposureLocked = defaultSharedPreferences.getBoolean(exposureKey, true);
            boolean whiteBalanceLocked = defaultSharedPreferences.getBoolean(wbKey, true);
            String lockText= lock(focusLocked, exposureLocked, whiteBalanceLocked);
            showLockIndicator(lockText);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (null != binding.quickSettings) {
                binding.quickSettings.setVisibility(View.INVISIBLE);
            }
            if (null != binding.btnReset) {
                binding.btnReset.setVisibility(View.INVISIBLE);
            }
            if (null != binding.evSeekBar) {
                binding.evSeekBar.setVisibility(View.INVISIBLE);
            }
            // Returning false leaves the tap unconsumed, so other touch handling still sees it.
            return false;
        }
    }

}
