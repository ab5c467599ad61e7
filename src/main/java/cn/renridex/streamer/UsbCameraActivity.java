/*
 * Previews a UVC camera attached over USB in a full-screen landscape screen, streams it with audio
 * to RTMP, RTSP or SRT targets, and records locally while live. Once the preview TextureView has a
 * surface, createStreamer builds the streamer and its encoder input surface, and
 * createIntermediateSurface sets up an EGL context around a camera SurfaceTexture. The camera,
 * opened through USBMonitor and UVCCameraHandler, renders into that texture, and drawFrame copies
 * each frame to the screen and to the encoder. The go-live button creates one connection per
 * configured target, Streamer.Listener callbacks drive per-connection state, statistics and
 * delayed retries, and releaseConnections puts everything back off-air. Timers started in onResume
 * refresh the statistics and battery views, onStart asks for USB access, and onStop tears down the
 * surfaces and the streamer, which ends any broadcast.
 */
package cn.renridex.streamer;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import cn.renridex.streamer.conditioner.StreamConditionerBase;
import cn.renridex.streamer.databinding.ActivityV2UsbBinding;
import cn.renridex.streamer.fragment.CameraNoSpinnerFragment;
import cn.renridex.streamer.fragment.OrgCodeFragment;
import cn.renridex.streamer.fragment.SettingFragment;
import cn.renridex.streamer.fragment.TalkbackFragment;
import cn.renridex.streamer.fragment.TvuFragment;
import cn.renridex.streamer.fragment.USBCameraTallyFragment;
import cn.renridex.streamer.ui.AudioLevelMeter;
import cn.renridex.streamer.ui.Battery;
import cn.renridex.streamer.utils.PermissionUtils;
import cn.renridex.streamer.viewmodels.CommonViewModel;
import cn.renridex.streamer.viewmodels.ConnectionViewModel;
import cn.renridex.streamer.viewmodels.ToastViewModel;
import cn.renridex.streamer.viewmodels.TvuViewModel;
import cn.renridex.tencent_vpn.OkHttpUtils;

import com.blankj.utilcode.util.SPStaticUtils;
import com.serenegiant.common.BaseActivity;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.USBMonitor.UsbControlBlock;
import com.serenegiant.usbcameracommon.UVCCameraHandler;
import com.gardario.android.anywhere.routerlite.TVURouterManager;
import com.dorsara.libstream.AudioConfig;
import com.dorsara.libstream.Streamer;
import com.dorsara.libstream.StreamerSurface;
import com.dorsara.libstream.StreamerSurfaceBuilder;
import com.dorsara.libstream.VideoConfig;
import com.dorsara.libstream.gles.EglCore;
import com.dorsara.libstream.gles.FullFrameRect;
import com.dorsara.libstream.gles.Texture2dProgram;
import com.dorsara.libstream.gles.WindowSurface;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class UsbCameraActivity extends BaseActivity implements CameraDialog.CameraDialogParent {

    /**
     * Reached only through onRegisterResultListener.onFailed, which posts it to the UI thread; the
     * server's error text is appended to the fixed toast prefix.
     */
    void invokeOnFailed(String errorMsg) {
        Toast.makeText(this, "聚合网络初始化失败: " + errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reached through onRegisterResultListener.onSuccess on the UI thread; the JSON body returned
     * by the registration request is stored whole as device info in the shared view model.
     */
    void invokeOnSuccess(String deviceInfo) {
        this.commonViewModel.setDeviceInfo(deviceInfo);
    }

    /**
     * Posted to the UI thread every 5000 ms by the battery timer that onResume starts. Registering
     * a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast only returns the last
     * battery intent; nothing stays registered. An exception here ends only the current tick,
     * because the timer keeps posting.
     */
    void invokeBatteryTask() {
        try {
            ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryStatus = this.registerReceiver(null, ifilter);

            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // level is multiplied as an int before the float division, e.g. level 45 and scale
                // 50 give 4500 / 50.0 = 90.0, shown as "90%" after the int cast below.
                float batteryPct = level * 100 / (float) scale;

                batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
                boolean wirelessCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
                // Charging means plugged into USB, AC or wireless; a missing EXTRA_PLUGGED reads
                // as -1 and counts as not charging.
                boolean isCharging = usbCharge || acCharge || wirelessCharge;

                batteryBar.setProgress(level, isCharging);
                batteryText.setText((int) batteryPct + "%");

            }
            return;
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Posted through queueEvent by onDisconnect, which already checked mCameraHandler for null
     * before queuing.
     */
    @SuppressLint("NonConstantResourceId")
    void invokeOnDisconnectTask() {
        mCameraHandler.close();
    }

    /**
     * Runs 500 ms after each resume via invokeOnResumeTask. It picks the first device in
     * USBMonitor's list that passes isUsbCamera. With access already granted it goes through
     * connectToDevice and USBMonitor; without it, it asks UsbManager, and the answer comes back to
     * mUsbPermissionReceiver. A toast reports an empty list, no camera, or a thrown exception.
     */
    private void autoSelectAndConnectCamera() {
        if (mUSBMonitor == null) return;

        try {
            List<UsbDevice> deviceList = mUSBMonitor.getDeviceList();
            if (deviceList == null || deviceList.isEmpty()) {
                Toast.makeText(this, "没有摄像机接入", Toast.LENGTH_SHORT).show();
                return;
            }

            UsbDevice targetDevice = null;
            // Only the first matching camera is used; any later cameras in the list are ignored.
            for (UsbDevice device : deviceList) {
                if (isUsbCamera(device)) {
                    device.getDeviceName();
                    targetDevice = device;
                    break;
                }
            }

            if (targetDevice == null) {
                Toast.makeText(this, "没有找到摄像机", Toast.LENGTH_SHORT).show();
                return;
            }

            if (mUsbManager.hasPermission(targetDevice)) {
                targetDevice.getDeviceName();
                connectToDevice(targetDevice);
            } else {
                targetDevice.getDeviceName();
                requestDevicePermission(targetDevice);
            }

        } catch (Exception e) {
            e.getMessage();
            Toast.makeText(this, "摄像机接入失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Accepts a device when the video class appears at device level or on any of its interfaces.
     * Devices that declare their class per interface report something other than video at device
     * level, so the interface loop is what finds them. A null device is rejected.
     */
    private boolean isUsbCamera(UsbDevice device) {
        if (device == null) return false;

        // 检查设备类
        int deviceClass = device.getDeviceClass();
        if (deviceClass == UsbConstants.USB_CLASS_VIDEO) {
            return true;
        }

        // 检查接口
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }

        return false;
    }

    /**
     * The user's answer arrives as an ACTION_USB_PERMISSION broadcast handled by
     * mUsbPermissionReceiver, which registers the USB monitor when access is granted.
     */
    private void requestDevicePermission(UsbDevice device) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every permission request reuse one
        // PendingIntent. It is mutable, so that the system can add the device and the grant, and
        // explicit, as Android 14 requires of a mutable PendingIntent.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        mUsbManager.requestPermission(device, permissionIntent);
    }

    /**
     * 连接到设备
     */
    private void connectToDevice(UsbDevice device) {
        // Hands the device to the library's USBMonitor rather than to UsbManager; the monitor's
        // connect callback, mOnDeviceConnectListener.onConnect, is where the camera gets opened
        // and previewed.
        try {
            mUSBMonitor.requestPermission(device);
            device.getDeviceName();
        } catch (Exception e) {
            e.getMessage();
            Toast.makeText(this, "摄像机接入失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * View binding for the whole layout; inflated in onCreate before setContentView, and read by
     * most UI code below.
     */
    protected ActivityV2UsbBinding binding;
    private CommonViewModel commonViewModel;
    private ConnectionViewModel connectionViewModel;
    private ToastViewModel toastViewModel;
    private TvuViewModel tvuViewModel;
    private TvuFragment tvuFragment;
    private USBCameraTallyFragment tallyFragment;
    private OrgCodeFragment orgCodeFragment;
    private SettingFragment settingFragment;
    private CameraNoSpinnerFragment cameraNoFragment;
    private TalkbackFragment talkbackFragment;
    private CommonActivity commonActivity;
    private SocketUtils socketUtils;
    private VoiceControl voiceControl;
    private static final String TAG = "UsbCameraActivity";
    /**
     * Delay in ms before each reconnection attempt that RetryRunnable makes after a connection
     * drops.
     */
    protected static final int RETRY_TIMEOUT = 3 * 1000;
    protected String authCode;
    protected Formatter mFormatter;
    /**
     * Counts RetryRunnables posted to mHandler that have not yet run in the current generation.
     * onConnectionStateChanged moves off-air only when no connection is left and this counter is
     * zero, so a pending retry keeps the broadcast on.
     */
    protected AtomicInteger mRetryPending = new AtomicInteger();
    /**
     * Incremented by releaseConnections; each RetryRunnable records the value when it is created
     * and returns without effect once the two differ.
     */
    private int mRetryGeneration;
    /**
     * Maps a streamer connection id to the configured Connection it came from. An id is present
     * only between a successful createConnection and releaseConnection. The concurrent map lets
     * releaseConnections remove entries while it iterates over the keys.
     */
    private final Map<Integer, Connection> mConnectionId = new ConcurrentHashMap<>();
    /**
     * Last state reported by the listener for each live connection id; mUpdateStatistics reads it
     * to update only connections in RECORD.
     */
    private final Map<Integer, Streamer.CONNECTION_STATE> mConnectionState = new ConcurrentHashMap<>();
    /**
     * One statistics object per live connection id, created together with the connection and reset
     * when it reaches CONNECTED.
     */
    private final Map<Integer, ConnectionStatistics> mConnectionStatistics = new ConcurrentHashMap<>();
    /**
     * Both capture states start as FAILED, so canConnect stays false until the streamer reports
     * STARTED for video and for audio.
     */
    private Streamer.CAPTURE_STATE mVideoCaptureState = Streamer.CAPTURE_STATE.FAILED;
    private Streamer.CAPTURE_STATE mAudioCaptureState = Streamer.CAPTURE_STATE.FAILED;
    /**
     * The encoder input surface from the streamer; createIntermediateSurface wraps it in a
     * WindowSurface, which is drawFrame's second target.
     */
    private Surface mStreamerSurface;
    private AudioPlayer mAudioPlayer;
    /**
     * Parallel lists of row views for connection names and statuses; bindControls puts one view in
     * each, so one row of connection info is shown.
     */
    private final List<TextView> mConnectionStatus = new ArrayList<>();
    private final List<TextView> mConnectionName = new ArrayList<>();
    private boolean mVoiceOn;
    private USBMonitor mUSBMonitor;
    private UsbManager mUsbManager;
    /**
     * Used both for the PendingIntent in permission requests and for the receiver's filter, so the
     * two must stay equal for the answer to be delivered.
     */
    private static final String ACTION_USB_PERMISSION = "cn.renridex.broadcaster.USB_PERMISSION";
    /**
     * mCameraSurface is what the camera renders into; it wraps mCameraTexture, which feeds the
     * external texture mTexId.
     */
    private Surface mCameraSurface;
    private SurfaceTexture mCameraTexture;
    private UVCCameraHandler mCameraHandler;
    /**
     * One EGL context shared by the screen and encoder window surfaces, so the same texture can be
     * drawn into both.
     */
    private EglCore mEgl;
    /**
     * Wraps the TextureView's SurfaceTexture so EGL can render the on-screen preview into it.
     */
    private Surface mScreenSurface;
    private StreamerSurface mStreamer;
    private WindowSurface mScreenOutputSurface;
    private WindowSurface mStreamerOutputSurface;
    private FullFrameRect mFullFrameRect;
    private int mTexId;
    /**
     * 4x4 texture transform, refreshed from mCameraTexture on every frame before drawing.
     */
    private final float[] mTexMatrix = new float[16];
    /**
     * Every new frame the camera delivers into mCameraTexture triggers one drawFrame.
     */
    private final SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener = st -> drawFrame();
    /**
     * Registered in onCreate and unregistered in onDestroy. On a grant that names a device it
     * registers the USB monitor, which does nothing if already registered. On a denial it shows a
     * long toast saying USB access is needed to attach the camera.
     */
    private final BroadcastReceiver mUsbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Inside the anonymous receiver, this is the receiver object, not the activity.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            device.getDeviceName();
                            registerUSBMonitorSafely();
                        }
                    } else {
                        Objects.toString(device);
                        Toast.makeText(UsbCameraActivity.this, "需要USB权限才能接入摄像机", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };
    /**
     * Static defaults overwritten in onCreate from preferences; they set the texture buffer sizes,
     * the preview aspect ratio, the encoder viewport and the streamed video size.
     */
    private static int mPreviewWidth = 1920;
    private static int mPreviewHeight = 1080;
    private AudioStreamPlayer mTalkbackPlayer;
    private LocalAudioPlayer mLocalAudioPlayer;
    /**
     * Attach and detach toasts are shown only when more than TOAST_INTERVAL (2000 ms) has passed
     * since the last one of the same kind.
     */
    private long mLastAttachToastTime = 0;
    private long mLastDetachToastTime = 0;
    private static final long TOAST_INTERVAL = 2000;
    private Timer mBatteryTimer = null;

    /**
     * Runs on the worker thread started by connectUsbDevice. It opens the device through the
     * monitor off the UI thread, then hops to the UI thread to open the camera and start preview.
     * It returns silently if the handler or monitor has been released, and does nothing more if
     * openDevice returns null.
     */
    void invokeOpenUsbDevice(UsbDevice device) {
        try {
            device.getDeviceName();
            if (this.mCameraHandler == null || this.mUSBMonitor == null) return;

            UsbControlBlock ctrlBlock = this.mUSBMonitor.openDevice(device);
            if (ctrlBlock != null) {
                runOnUiThread(() -> invokeOpenCameraAndPreview(ctrlBlock));
            } else {
                device.getDeviceName();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Opens the camera, then tries to start preview; startPreview does nothing until both the
     * encoder surface and the screen texture exist.
     */
    void invokeOpenCameraAndPreview(UsbControlBlock ctrlBlock) {
        mCameraHandler.open(ctrlBlock);
        startPreview();
    }

    /**
     * Runs on a worker thread started from onStart. It walks every attached USB device, not only
     * cameras, and requests access for each device lacking it, all through one shared
     * PendingIntent. The monitor is registered right away when nothing is attached or at least one
     * device already has access; otherwise mUsbPermissionReceiver registers it on the first grant.
     * For example, with two devices of which one has access, one request goes out and registration
     * happens now.
     */
    void invokeRequestUsbPermissions() {
        HashMap deviceList = mUsbManager.getDeviceList();
        if (deviceList.isEmpty()) {
            runOnUiThread(this::registerUSBMonitorSafely);
            return;
        }

        Iterator deviceIterator = deviceList.values().iterator();
        boolean hasCameraPermission = false;
        while (deviceIterator.hasNext()) {
            UsbDevice device = (UsbDevice) deviceIterator.next();
            if (!mUsbManager.hasPermission(device)) {
                device.getDeviceName();
                PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0,
                        new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                mUsbManager.requestPermission(device, permissionIntent);
            } else {
                device.getDeviceName();
                hasCameraPermission = true;
            }
        }

        if (hasCameraPermission) {
            runOnUiThread(this::registerUSBMonitorSafely);
        }
    }

    /**
     * Fallback used when registering the monitor throws. It connects the first camera that already
     * has access and stops there; cameras without access are passed over and no request is made
     * for them.
     */
    private void connectExistingUsbCameras() {
        if (mUsbManager == null) return;

        // 枚举现有USB设备
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        deviceList.size();

        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();
            if (isUsbCamera(device)) {
                device.getDeviceName();
                if (mUsbManager.hasPermission(device)) {
                    device.getDeviceName();
                    connectUsbDevice(device);
                    break;
                } else {
                    device.getDeviceName();
                }
            }
        }
    }

    /**
     * Moves the device enumeration and permission requests off the UI thread.
     */
    private void requestUsbPermissions() {
        new Thread(this::invokeRequestUsbPermissions).start();
    }

    /**
     * openDevice runs on a new thread; invokeOpenUsbDevice then returns to the UI thread for the
     * camera calls.
     */
    private void connectUsbDevice(UsbDevice device) {
        new Thread(() -> invokeOpenUsbDevice(device)).start();
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get(key, default);
     * any failure, such as a missing class or method, returns the default.
     */
    private String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class, String.class)
                    .invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Decides whether the lock button actually pins the task. It returns false for debuggable
     * builds, for a null or empty installer or one equal to com.android.shell, when the MIUI
     * version property is set, and for builds whose fingerprint, model, manufacturer, brand and
     * device, or product match the listed emulator markers. The lock button flips its icon either
     * way.
     */
    private boolean shouldEnableTaskLocking() {
        try {
            ApplicationInfo appInfo = this.getApplicationInfo();
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return false;
            }
        } catch (Exception e) {

            e.getMessage();
        }

        try {
            String installer = this.getPackageManager().getInstallerPackageName(this.getPackageName());
            if (installer == null || installer.isEmpty()) {
                return false;
            }
            if ("com.android.shell".equals(installer)) {
                return false;
            }
        } catch (Exception e) {
            e.getMessage();
        }

        // getSystemProperty already turns reflection errors into the default, so this catch has
        // nothing left to handle.
        try {
            String property = getSystemProperty("ro.miui.ui.version.name", "");
            if (!property.isEmpty()) {
                return false;
            }
        } catch (Exception e) {
        }

        String fingerprint = Build.FINGERPRINT;
        if (fingerprint != null && (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown"))) {
            return false;
        }

        String model = Build.MODEL;
        if (model != null && (model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK"))) {
            return false;
        }

        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null && manufacturer.contains("Genymotion")) {
            return false;
        }

        String brand = Build.BRAND;
        String device = Build.DEVICE;
        if (brand != null && device != null && (brand.startsWith("generic") && device.startsWith("generic"))) {
            return false;
        }

        String product = Build.PRODUCT;
        if ("google_sdk".equals(product)) {
            return false;
        }

        return true;
    }

    /**
     * Unregisters only when registered; the flag is cleared only after unregister returns, so a
     * throwing unregister leaves it set.
     */
    private void unregisterUSBMonitorSafely() {
        if (mUSBMonitor != null && mUSBMonitorRegistered) {
            try {
                mUSBMonitor.unregister();
                mUSBMonitorRegistered = false;
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Posted by onRecordStateChanged when recording starts with a restart interval. It calls
     * mStreamer.stopRecord directly and leaves mRestartRecordInterval untouched, so the STOPPED
     * callback starts a new file, which yields segmented recording.
     */
    private final Runnable mStopRecord = new Runnable() {
        @Override
        public void run() {
            if (mStreamer == null) {
                return;
            }
            mStreamer.stopRecord();
        }
    };
    /**
     * All streamer callbacks below are tied to mHandler, the main-looper handler created in
     * onCreate.
     */
    private final Streamer.Listener mListener = new Streamer.Listener() {
        @Override
        public Handler getHandler() {
            return mHandler;
        }

        // Events for a released streamer or an untracked id are dropped. CONNECTED resets the
        // statistics. Every other state besides RECORD, SETUP and INITIALIZED releases the
        // connection and, unless the status is AUTH_FAIL, posts a RetryRunnable for the same
        // Connection after RETRY_TIMEOUT and counts it. For example, a single connection failing
        // authentication leaves an empty map and no pending retry, so releaseConnections takes the
        // screen off-air.
        @Override
        public void onConnectionStateChanged(int mId, Streamer.CONNECTION_STATE state, Streamer.STATUS status,
                                             JSONObject statusExtras) {
            Objects.toString(state);
            Objects.toString(status);
            final Streamer streamer = mStreamer;
            if (streamer == null) {
                return;
            }
            final Map<Integer, Connection> connections = mConnectionId;
            if (!connections.containsKey(mId)) {
                return;
            }
            mConnectionState.put(mId, state);
            switch (state) {
                case RECORD:
                case SETUP:
                case INITIALIZED:
                    break;
                case CONNECTED: {
                    final ConnectionStatistics statistics = mConnectionStatistics.get(mId);
                    if (statistics != null) {
                        statistics.init();
                    }
                    break;
                }
                default: {
                    // Read before releaseConnection removes the id, so the retry still knows which
                    // target to reconnect.
                    final Connection connection = mConnectionId.get(mId);
                    releaseConnection(mId);
                    if (status != Streamer.STATUS.AUTH_FAIL) {
                        mHandler.postDelayed(
                                new RetryRunnable(connection),
                                RETRY_TIMEOUT
                        );
                        mRetryPending.incrementAndGet();
                    }
                    if (mConnectionId.isEmpty() && mRetryPending.get() == 0) {
                        releaseConnections();
                    }
                    break;
                }
            }
        }

        // The state is stored first, so canConnect and isVideoCaptureStarted see it. Every state
        // other than STARTED and STOPPED stops recording and video capture and shows a toast, with
        // a separate message for ENCODER_FAIL.
        @Override
        public void onVideoCaptureStateChanged(Streamer.CAPTURE_STATE state) {
            Objects.toString(state);
            mVideoCaptureState = state;
            switch (state) {
                default: {
                    if (mStreamer != null) {
                        stopRecord();
                        mStreamer.stopVideoCapture();
                    }
                    showToast(
                            state == Streamer.CAPTURE_STATE.ENCODER_FAIL ?
                                    R.string.video_status_encoder_fail :
                                    R.string.video_status_fail
                    );
                    break;
                }
                case STARTED:
                case STOPPED:
                    break;
            }
        }

        // Mirrors the video handler: the state is stored first, and any state other than STARTED
        // or STOPPED stops recording and audio capture, then shows a toast with a separate message
        // for ENCODER_FAIL.
        @Override
        public void onAudioCaptureStateChanged(Streamer.CAPTURE_STATE state) {
            Objects.toString(state);
            mAudioCaptureState = state;
            switch (state) {
                default: {
                    if (mStreamer != null) {
                        stopRecord();
                        mStreamer.stopAudioCapture();
                    }
                    showToast(
                            state == Streamer.CAPTURE_STATE.ENCODER_FAIL ?
                                    R.string.audio_status_encoder_fail :
                                    R.string.audio_status_fail
                    );
                    break;
                }
                case STARTED:
                case STOPPED:
                    break;
            }
        }

        // The record indicator is visible only in STARTED. With a restart interval set, STARTED
        // schedules mStopRecord, e.g. 10 minutes gives 10 * 60 * 1000 = 600000 ms, and STOPPED
        // hands the finished file to StorageUtils and starts the next one. stopRecord zeroes the
        // interval before stopping, so a deliberate stop is not followed by a restart.
        @Override
        public void onRecordStateChanged(Streamer.RECORD_STATE state,
                                         Uri uri,
                                         Streamer.SAVE_METHOD saveMethod) {
            Objects.toString(state);
            binding.recIndicator.setVisibility(
                    state == Streamer.RECORD_STATE.STARTED ?
                            View.VISIBLE :
                            View.INVISIBLE
            );
            switch (state) {
                case STARTED:
                    if (mRestartRecordInterval > 0) {
                        mHandler.postDelayed(
                                mStopRecord,
                                mRestartRecordInterval * 60 * 1000
                        );
                    }
                    break;
                case STOPPED:
                    StorageUtils.onSaveFinished(UsbCameraActivity.this, uri, saveMethod, null);
                    if (mRestartRecordInterval > 0) {
                        StorageUtils.startRecord(UsbCameraActivity.this, mStreamer);
                    }
                    break;
            }
        }

        @Override
        public void onSnapshotStateChanged(Streamer.RECORD_STATE state,
                                           Uri uri,
                                           Streamer.SAVE_METHOD saveMethod) {
        }
    };
    private int voiceConnectionId = -1;
    private ImageButton mCaptureButton;
    private ImageButton mSettingsButton;
    private ToggleButton mCameraButton;
    protected StreamConditionerBase mConditioner;
    private LinearLayout mRecIndicator;
    private TextView mBroadcastTime;
    private TextView mFpsView;
    private AspectFrameLayout mPreviewFrame;
    private TextureView mTextureView;
    private long mBroadcastStartTime;
    /**
     * Minutes per recording segment; 0 turns off automatic restarts. Set by startRecord and
     * cleared by stopRecord.
     */
    private int mRestartRecordInterval;
    private BluetoothMic mBluetoothMic;
    private ImageButton mMuteButton;
    private boolean mIsMuted;
    /**
     * True from a successful go-live until releaseConnections; RetryRunnable and
     * applyStripSettings check it.
     */
    protected boolean mBroadcastOn;
    /**
     * Guards against registering the USB monitor twice; set only after register returns and
     * cleared on unregister.
     */
    private boolean mUSBMonitorRegistered = false;
    private int clickCount = 0;
    private long lastClickTime = 0;
    /**
     * Posted to the main thread once per second by the statistics timer. Off-air, with no
     * connections, it updates only the fps view and returns before the time and row updates.
     * Statistics are sampled only for connections in RECORD. Broadcast time is whole seconds since
     * mBroadcastStartTime, e.g. 3725 s after go-live.
     */
    protected Runnable mUpdateStatistics = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            if (mStreamer == null) {
                return;
            }
            binding.fps.setText(mFormatter.fpsToString(mStreamer.getFps()));
            if (mConnectionId.keySet().isEmpty()) {
                return;
            }
            for (int connectionId : mConnectionId.keySet()) {
                final Streamer.CONNECTION_STATE connectionState =
                        mConnectionState.get(connectionId);
                if (connectionState != Streamer.CONNECTION_STATE.RECORD) {
                    continue;
                }
                final ConnectionStatistics statistics = mConnectionStatistics.get(connectionId);
                if (statistics == null) {
                    continue;
                }
                statistics.update(mStreamer, connectionId);
            }

            long broadcastTime = (System.currentTimeMillis() - mBroadcastStartTime) / 1000L;
            binding.broadcastTime.setText(mFormatter.timeToString(broadcastTime));
            updateConnectionInfo();

            int infoIdx = 0;
            // Rows are filled in the map's iteration order. Connections whose name contains "对讲"
            // get no row, and once the bound rows run out the remaining connections are skipped.
            for (int connectionId : mConnectionId.keySet()) {
                Connection connection = mConnectionId.get(connectionId);
                if (connection.name.contains("对讲")) {
                    continue;
                }
                if (infoIdx < mConnectionName.size() && infoIdx < mConnectionStatus.size()) {
                    mConnectionName.get(infoIdx).setText(mConnectionId.get(connectionId).name);
                    final ConnectionStatistics statistics = mConnectionStatistics
                            .get(connectionId);
                    if (statistics != null) {
                        // The bandwidth text turns yellow while the statistics report growing data
                        // loss, and white otherwise.
                        int color = statistics.isDataLossIncreasing() ? Color.YELLOW : Color.WHITE;
                        mConnectionStatus.get(infoIdx).setTextColor(color);
                        mConnectionStatus.get(infoIdx).setText(
                                mFormatter.bandwidthToString(statistics.getBandwidth())
                        );
                    }
                    infoIdx++;
                }
            }
        }
    };
    /**
     * When the view's texture becomes available, a second callback is ignored while one is held.
     * The streamer must be built before the intermediate surfaces, because
     * createIntermediateSurface returns early without an encoder surface. On destruction the EGL
     * surfaces that wrap the encoder surface are released before the streamer. Returning true lets
     * the TextureView release the SurfaceTexture itself.
     */
    private final TextureView.SurfaceTextureListener mScreenTextureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                    Objects.toString(mScreenTexture);
                    if (mScreenTexture != null) {
                        return;
                    }
                    surface.setDefaultBufferSize(mPreviewWidth, mPreviewHeight);
                    mScreenTexture = surface;
                    createStreamer();
                    createIntermediateSurface();
                }

                @Override
                public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                    mScreenTexture = null;
                    releaseIntermediateSurface();
                    releaseStreamer();
                    setCameraButton(false);
                    return true;
                }

                @Override
                public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
                }

                @Override
                public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
                }
            };
    private SurfaceTexture mScreenTexture;
    private AudioLevelMeter mAudioLevelMeter;
    /**
     * For every audio buffer it feeds the level meter. While the camera is open and video capture
     * is STARTED, it creates a LocalAudioPlayer from the buffer's rate and channel count and
     * writes buffers to it while it plays. Otherwise it releases that player. The locks are on
     * this callback object, the same lock releaseStreamer takes before releasing the player.
     */
    protected Streamer.AudioCallback mAudioCallback = new Streamer.AudioCallback() {
        @Override
        public void onAudioDelivered(
                int id,
                byte[] buffer, int size,
                int channelCount, int sampleRate, int audioFormat
        ) {
            binding.audioLevelMeter.putBuffer(buffer, channelCount, sampleRate);

            if (isUsbCameraConnectedAndPreviewing()) {
                synchronized (this) {
                    if (mLocalAudioPlayer == null) {
                        mLocalAudioPlayer = new LocalAudioPlayer();
                        mLocalAudioPlayer.init(sampleRate, channelCount);
                    }
                }
                synchronized (this) {
                    if (mLocalAudioPlayer != null && mLocalAudioPlayer.isPlaying()) {
                        mLocalAudioPlayer.writeData(buffer, 0, size);
                    }
                }
            } else {
                synchronized (this) {
                    if (mLocalAudioPlayer != null) {
                        mLocalAudioPlayer.release();
                        mLocalAudioPlayer = null;
                    }
                }
            }
            if (System.currentTimeMillis() % 5000L < 100L) {
                System.currentTimeMillis();
            }
        }
    };
    private boolean isLocked = false;
    private IntentFilter ifilter;
    private Intent batteryStatus;
    private Battery batteryBar;
    private TextView batteryText;
    private ActivityResultLauncher<Intent> mSettingsActivityResultLauncher;
    /**
     * Both callbacks switch to the UI thread before touching the view model or showing a toast.
     */
    private final OkHttpUtils.OnRegisterResultListener onRegisterResultListener =
            new OkHttpUtils.OnRegisterResultListener() {
                @Override
                public void onSuccess(@NonNull String jsonContent) {
                    runOnUiThread(() -> invokeOnSuccess(jsonContent));
                }

                @Override
                public void onFailed(@NonNull String errorMsg) {
                    runOnUiThread(() -> invokeOnFailed(errorMsg));
                }
            };

    /**
     * Gates local audio monitoring; called for every audio buffer. True only when the monitor and
     * handler exist, the monitor lists at least one device, the handler reports the camera open,
     * and the streamer reports video capture STARTED.
     */
    private boolean isUsbCameraConnectedAndPreviewing() {
        // 检查USB设备是否存在
        if (mUSBMonitor == null || mCameraHandler == null) {
            return false;
        }

        // 检查是否有USB设备连接
        List<UsbDevice> devices = mUSBMonitor.getDeviceList();
        if (devices.isEmpty()) {
            return false;
        }

        // 检查相机是否已打开
        if (!mCameraHandler.isOpened()) {
            return false;
        }

        // 如果预览画面已打开，则认为相机已打开且正在预览
        if (mVideoCaptureState == Streamer.CAPTURE_STATE.STARTED
        ) {
            return true;
        }

        return false;
    }

    /**
     * Observer of toastViewModel.message; shows each posted message as a long toast.
     */
    void invokeShowToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks the permissions under the auth request code. On grant it opens AuthActivity; on
     * denial PermissionUtils shows its explanation dialog.
     */
    void invokeOnAuthCodeClick(View view) {
        PermissionUtils.checkAndRequestPermissions(this, PermissionUtils.PERMISSION_REQUEST_CODE_AUTH, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // 权限已授予，跳转到AuthActivity
                Intent intent = new Intent(UsbCameraActivity.this, AuthActivity.class);
                UsbCameraActivity.this.startActivity(intent);
            }

            @Override
            public void onPermissionDenied() {
                // 权限被拒绝，显示提示对话框
                PermissionUtils.showPermissionDeniedDialog(UsbCameraActivity.this, "授权码");
            }
        });
    }

    /**
     * Observer of the organisation name: it updates the label and, for a non-empty name, starts
     * the registration request whose result returns through onRegisterResultListener.
     */
    void invokeOnOrgNameChanged(String orgName) {
        System.out.println("org_name:::" + orgName);
        binding.orgName.setText(orgName);
        if (!TextUtils.isEmpty(orgName)) {
            OkHttpUtils.Companion.request(UsbCameraActivity.this, orgName, onRegisterResultListener);
        }
    }

    /**
     * The auth code button is disabled while the TVU flag is on and enabled while it is off.
     */
    void invokeOnSwitchAuthCodeEnabled(Boolean enable) {
        binding.btnSwitchAuthCode.setEnabled(!enable);
    }

    static void invokeOnCameraNoChanged(Integer cameraNo) {
    }

    /**
     * Called once in onCreate, after the view models exist. Besides observing, it fires the
     * registration request immediately when an organisation name is already stored.
     */
    private void subscribe() {
        this.commonViewModel.getCameraNo().observe(this, UsbCameraActivity::invokeOnCameraNoChanged);
        this.commonViewModel.getOrgName().observe(this, this::invokeOnOrgNameChanged);
        this.toastViewModel.message.observe(this, this::invokeShowToast);
        this.tvuViewModel.isTvuOn.observe(this, this::invokeOnSwitchAuthCodeEnabled);
        // The settings strip's resolution, bit rate, bit-rate mode and Bluetooth mic.
        this.commonViewModel.videoSizeList.observe(this, value -> applyStripSettings());
        this.commonViewModel.videoBitrateMode.observe(this, value -> applyStripSettings());
        this.commonViewModel.isUsingBle.observe(this, value -> applyStripSettings());

        if (!TextUtils.isEmpty(this.commonViewModel.getOrgName().getValue())) {
            OkHttpUtils.Companion.request(UsbCameraActivity.this, this.commonViewModel.getOrgName().getValue(), onRegisterResultListener);
        }
    }

    /**
     * Registers the monitor at most once until it is unregistered. The flag is set only after
     * register returns. If registration throws, connectExistingUsbCameras opens an already
     * permitted camera directly. Called from the permission receiver and, on the UI thread, from
     * invokeRequestUsbPermissions.
     */
    void registerUSBMonitorSafely() {
        if (mUSBMonitor == null || mUSBMonitorRegistered) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    mUSBMonitor.register();
                    mUSBMonitorRegistered = true;
                } catch (Exception e) {
                    e.getMessage();
                    connectExistingUsbCameras();
                }
            } else {
                mUSBMonitor.register();
                mUSBMonitorRegistered = true;
            }
        } catch (Exception e) {
            e.getMessage();
            connectExistingUsbCameras();
        }
    }

    private void setCameraButton(final boolean isOn) {
    }

    /**
     * Carries the configured Connection of a dropped stream, so the same target is recreated under
     * whatever new id createConnection returns.
     */
    public class RetryRunnable implements Runnable {
        private final Connection connection;
        /**
         * Read as the runnable is constructed, which is when the retry is posted.
         */
        private final int generation = mRetryGeneration;

        public RetryRunnable(Connection connection) {
            this.connection = connection;
        }

        @Override
        public void run() {
            // Decrement first so the counter matches the runnables still waiting in the handler.
            // A retry queued before releaseConnections ran just returns without touching the
            // counter. Otherwise it reschedules itself every 3000 ms until capture and network are
            // up and the connection is created.
            if (generation != mRetryGeneration) {
                return;
            }
            mRetryPending.decrementAndGet();
            if (!mBroadcastOn) {
                return;
            }
            if ((canConnect() ? createConnection(connection) : -1) == -1) {
                mHandler.postDelayed(new RetryRunnable(connection), RETRY_TIMEOUT);
                mRetryPending.incrementAndGet();
            }
        }
    }

    /**
     * Main-looper handler created in onCreate; it carries retries, the segment stop, statistics
     * refreshes and the delayed resume task.
     */
    private Handler mHandler;

    /**
     * Sets up the window, binding, view models and fragments, reads the preview size and format,
     * registers the USB permission receiver, and creates the USB monitor and camera handler. The
     * streamer itself waits for the preview texture.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the no-title feature are applied before setContentView, which window
        // features require.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        binding = ActivityV2UsbBinding.inflate(getLayoutInflater());

        // force landscape mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(binding.getRoot());

        // Auth code read from the app's static preferences.
        this.authCode = SPStaticUtils.getString("auth_code");

        commonViewModel = new ViewModelProvider(this).get(CommonViewModel.class);
        connectionViewModel = new ViewModelProvider(this).get(ConnectionViewModel.class);
        connectionViewModel.observe(this, commonViewModel);

        toastViewModel = new ViewModelProvider(this).get(ToastViewModel.class);
        tvuViewModel = new ViewModelProvider(this).get(TvuViewModel.class);

        subscribe();

        binding.lockButton.setOnClickListener(this::invokeOnLockClick);

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and these fields stay null.
        if (savedInstanceState == null) {
            System.out.println("savedInstanceState 1");
            // on first start creates new fragment
            tallyFragment = new USBCameraTallyFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.tally_fragment, tallyFragment, "usb_camera_tally_fragment").commit();

            cameraNoFragment = new CameraNoSpinnerFragment("usbCamera");
            getSupportFragmentManager().beginTransaction().add(R.id.camera_no_fragment, cameraNoFragment, "camera_no_fragment").commit();

            tvuFragment = new TvuFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.tvu_fragment, tvuFragment, "tvu_fragment").commit();
            orgCodeFragment = new OrgCodeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.org_code_fragment, orgCodeFragment, "org_code_fragment").commit();
            settingFragment = new SettingFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.setting_fragment, settingFragment, "setting_fragment").commit();
        }

        this.bindControls();

        // hide action bar
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mHandler = new Handler(Looper.getMainLooper());
        mFormatter = new Formatter(this);
        int format = -1;

        final SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(this);
        // If any of the three stored values fails to parse, all three fall back to their resource
        // defaults, even if only one was bad. The three keys are removed so the next start reads
        // the defaults.
        try {
            format = Integer.parseInt(pref.getString(
                    getString(R.string.usb_camera_format_key),
                    getString(R.string.usb_camera_format_default)
            ));
            mPreviewWidth = Integer.parseInt(pref.getString(
                    getString(R.string.usb_camera_frame_width_key),
                    getString(R.string.usb_camera_frame_width_default)
            ));
            mPreviewHeight = Integer.parseInt(pref.getString(
                    getString(R.string.usb_camera_frame_height_key),
                    getString(R.string.usb_camera_frame_height_default)
            ));
        } catch (NumberFormatException e) {
            format = Integer.parseInt(getString(R.string.usb_camera_format_default));
            mPreviewWidth = Integer.parseInt(getString(R.string.usb_camera_frame_width_default));
            mPreviewHeight = Integer.parseInt(getString(R.string.usb_camera_frame_height_default));
            pref.edit().remove(getString(R.string.usb_camera_format_key))
                    .remove(getString(R.string.usb_camera_frame_width_key))
                    .remove(getString(R.string.usb_camera_frame_height_key))
                    .apply();
        }

        // Frame aspect from the preview size, e.g. 1920 / 1080 ≈ 1.78.
        binding.previewAfl.setAspectRatio((float) mPreviewWidth / (float) mPreviewHeight);
        // The listener is attached only after the preview size is known, because it sizes the
        // texture buffer with these fields.
        binding.textureView.setSurfaceTextureListener(mScreenTextureListener);

        mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
        // The receiver is registered here, before onStart sends any permission request whose
        // answer it must catch; on API 33 and above registration goes through ApiCompat.
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ApiCompat.registerReceiverExported(this, mUsbPermissionReceiver, filter);
        } else {
            registerReceiver(mUsbPermissionReceiver, filter);
        }
        // The monitor is only created here; registerUSBMonitorSafely registers it later, once USB
        // access is known.
        mUSBMonitor = new USBMonitor(this, mOnDeviceConnectListener);
        mCameraHandler = UVCCameraHandler.createHandler(this, null,
                0, mPreviewWidth, mPreviewHeight, format);

        // This button leaves for MainActivity, via invokeOnBackClick.
        binding.cameraButton.setOnClickListener(this::invokeOnBackClick);

        // First battery read at creation; the battery timer repeats it every 5000 ms while
        // resumed.
        ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryStatus = this.registerReceiver(null, ifilter);

        batteryBar = (Battery) findViewById(R.id.battery_progress_bar);

        batteryText = (TextView) findViewById(R.id.battery_text);


    }

    /**
     * Positive button of the stop-broadcast dialog: ends every connection.
     */
    void invokeReleaseConnectionsOnDialog(DialogInterface dialog, int which) {
        releaseConnections();
    }

    static void invokeNoopDialogClick(DialogInterface dialog, int which) {
    }

    /**
     * Finishes this activity when the result code equals 202; any other result is ignored.
     */
    private void onSettingsActivityResult(ActivityResult result) {
        if (result.getResultCode() == 202) {
            this.finish();
        }
    }

    /**
     * Opens this app's system details page so the user can grant the permissions that were denied.
     */
    private void invokeOnSettingsClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Toggles the lock state. Task pinning is started or stopped only when shouldEnableTaskLocking
     * allows it, and a SecurityException from it is ignored. Icon, background and the battery view
     * flip regardless; the battery view is shown only while locked.
     */
    void invokeOnLockClick(View view) {
        if (isLocked) {
            if (shouldEnableTaskLocking()) {
                try {
                    stopLockTask();
                } catch (SecurityException e) {
                    e.getMessage();
                }
            }
            isLocked = false;
            binding.lockButton.setImageResource(R.drawable.ic_unlock);
            binding.lockButton.setBackgroundResource(R.drawable.button);
            binding.battery.setVisibility(View.INVISIBLE);
        } else {
            if (shouldEnableTaskLocking()) {
                try {
                    startLockTask();
                } catch (SecurityException e) {
                    e.getMessage();
                }
            }
            isLocked = true;
            binding.lockButton.setImageResource(R.drawable.ic_lock);
            binding.lockButton.setBackgroundResource(R.drawable.button_blue);
            binding.battery.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refused with a tip while the TVU router runs. Otherwise it ends the broadcast, closes the
     * camera, stores usb_camera as false, starts MainActivity and finishes this one.
     */
    void invokeOnBackClick(View view) {
        if (TVURouterManager.isRunning) {
            showToast(R.string.close_router_tip);
            return;
        }
        releaseConnections();

        mCameraHandler.close();
        setCameraButton(false);

        binding.cameraButton.setBackgroundResource(R.drawable.button);

        SPStaticUtils.put("usb_camera", false);
        Intent mainActivity = new Intent(UsbCameraActivity.this, MainActivity.class);
        this.startActivity(mainActivity);
        this.finish();

    }

    /**
     * Runs 500 ms after onResume and is skipped when the activity is finishing. It attaches a
     * camera, then has the connection view model set up its connections from the common one.
     */
    void invokeOnResumeTask() {
        try {
            if (!this.isFinishing()) {
                this.autoSelectAndConnectCamera();
                this.connectionViewModel.initConnectionsV2(this.commonViewModel);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Registers one name and status row, wires the go-live and auth-code buttons, and shows the
     * stored organisation name.
     */
    private void bindControls() {
        mConnectionStatus.add(0, (TextView) findViewById(R.id.connection_status));
        mConnectionName.add(0, (TextView) findViewById(R.id.connection_name));

        binding.btnCapture.setOnClickListener(view -> onBroadcastClick());

        binding.btnSwitchAuthCode.setOnClickListener(this::invokeOnAuthCodeClick);

        binding.orgName.setText(SPStaticUtils.getString("org_name"));
    }


    /**
     * Returns the new streamer connection id, or -1 when the URL has no scheme, the config cannot
     * be parsed, the scheme is unsupported, or the streamer refuses. Any scheme starting with rtmp
     * or rtsp, e.g. "RTMPS" lowered to "rtmps", uses the plain config; only exactly "srt" uses the
     * SRT config. Needs a non-null mStreamer, which callers check through canConnect.
     */
    public int createConnection(Connection connection) {
        final String scheme = Uri.parse(connection.url).getScheme();
        if (scheme == null) {
            return -1;
        }
        // Locale.US keeps the lowercasing independent of the device locale.
        String schemeLowCase = scheme.toLowerCase(Locale.US);
        int id = -1;
        try {
            if (schemeLowCase.startsWith("rtmp")
                    || schemeLowCase.startsWith("rtsp")) {
                id = mStreamer.createConnection(SettingsUtils.toConnectionConfig(connection));
            } else if (schemeLowCase.equals("srt")) {
                id = mStreamer.createConnection(SettingsUtils.toSrtConfig(connection));
            }
        } catch (URISyntaxException e) {
            return -1;
        }
        // Only a successful id is tracked in the maps and handed to the conditioner, so failures
        // leave no trace.
        if (id != -1) {
            mConnectionId.put(id, connection);
            mConnectionStatistics.put(id, new ConnectionStatistics());
            if (mConditioner != null) {
                mConditioner.addConnection(id);
            }
        }
        return id;
    }

    /**
     * stopRecord runs first because it cancels any scheduled segment stop and zeroes the interval;
     * the interval is read after it, fresh from settings.
     */
    private void startRecord() {
        if (mStreamer == null) {
            return;
        }
        stopRecord();
        mRestartRecordInterval = SettingsUtils.recordIntervalMin(this);
        StorageUtils.startRecord(this, mStreamer);
    }

    /**
     * Zeroing the interval before stopping keeps the STOPPED callback from starting a new file,
     * and removing mStopRecord cancels a pending segment stop.
     */
    private void stopRecord() {
        if (mStreamer == null) {
            return;
        }
        mHandler.removeCallbacks(mStopRecord);
        mRestartRecordInterval = 0;
        binding.recIndicator.setVisibility(View.INVISIBLE);
        mStreamer.stopRecord();
    }

    /**
     * The broadcast timer shows "00:00:00" when switching on and is blanked when switching off.
     */
    public void setConnectionInfo(boolean isConnect) {
        int visibility = isConnect ? View.VISIBLE : View.INVISIBLE;

        binding.broadcastTime.setText(isConnect ? "00:00:00" : "");
        binding.broadcastTime.setVisibility(visibility);

        // Switching on resets one row per connection, switching off resets two rows. Only rows
        // that are bound are reset.
        int numViews = Math.min(isConnect ? mConnectionId.size() : 2,
                Math.min(mConnectionName.size(), mConnectionStatus.size()));
        if (numViews > mConnectionName.size() || numViews > mConnectionStatus.size()) {
            return;
        }
        for (int i = 0; i < numViews; ++i) {
            final TextView name = mConnectionName.get(i);
            name.setTextColor(Color.WHITE);
            name.setText("");
        }
        for (int i = 0; i < numViews; ++i) {
            final TextView status = mConnectionStatus.get(i);
            status.setTextColor(Color.WHITE);
            status.setText(isConnect ? getString(R.string.connecting) : "");
            status.setVisibility(visibility);
        }
    }

    /**
     * Rows past the number of live connections are hidden and reset to the connecting text. When
     * at least one connection exists, row 0 is made visible. For example, with no connections and
     * one row, that row is hidden.
     */
    public void updateConnectionInfo() {
        int currentSize = mConnectionId.size();
        for (int i = 0; i < mConnectionName.size() && i < mConnectionStatus.size(); i++) {
            if (i < currentSize) {
                // 确保第一个连接的状态显示始终可见
                if (i == 0) {
                    mConnectionStatus.get(i).setVisibility(View.VISIBLE);
                }
            } else {
                mConnectionStatus.get(i).setVisibility(View.INVISIBLE);
                mConnectionStatus.get(i).setText(getString(R.string.connecting));
            }
        }
    }

    /**
     * The id leaves all three maps before the streamer releases it, so late callbacks for it are
     * dropped by onConnectionStateChanged. A -1 id or a missing streamer skips the release, but
     * the rows are refreshed either way.
     */
    public void releaseConnection(int id) {
        if (mStreamer != null && id != -1) {
            mConnectionId.remove(id);
            mConnectionState.remove(id);
            mConnectionStatistics.remove(id);
            mStreamer.releaseConnection(id);
            if (mConditioner != null) {
                mConditioner.removeConnection(id);
            }
        }
        updateConnectionInfo();
    }

    private Timer mUpdateStatisticsTimer;

    /**
     * Puts the screen off-air: clears mBroadcastOn, releases every tracked connection, resets the
     * go-live button and live LiveData, re-enables the camera button, and stops recording and the
     * conditioner. Reached from the stop dialog, from the listener when nothing is left, from the
     * back button and from releaseStreamer.
     */
    public void releaseConnections() {
        mBroadcastOn = false;
        for (int connectionId : mConnectionId.keySet()) {
            releaseConnection(connectionId);
        }
        // Retries already posted still run, but they return at once because their generation no
        // longer matches, and they leave the counter alone.
        mRetryGeneration++;
        mRetryPending.set(0);
        binding.btnCapture.setBackgroundResource(R.drawable.button_white);
        binding.btnCapture.setImageResource(R.drawable.btn_capture_active);
        binding.liveStatus.setText(R.string.start_live);
        commonViewModel.isLiveOn.setValue(false);
        enableCameraButton(binding.cameraButton, true);
        stopRecord();
        if (mConditioner != null) {
            mConditioner.stop();
        }
        setConnectionInfo(false);
    }

    /**
     * Does nothing without a streamer. Off-air, it checks permissions and turns the UI live only
     * if createConnections made at least one connection. On-air, it asks for confirmation, and the
     * confirm button releases every connection.
     */
    public void broadcastClick() {
        if (mStreamer == null) {
            return;
        }
        if (!mBroadcastOn) {
            // 权限申请
            PermissionUtils.checkAndRequestBroadcastPermissions(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    if (createConnections()) {
                        mBroadcastOn = true;
                        binding.btnCapture.setBackgroundResource(R.drawable.button_red); // 设置为"直播中"状态的背景
                        binding.btnCapture.setImageResource(R.drawable.btn_capture);
                        binding.liveStatus.setText(R.string.stop_live);
                        commonViewModel.isLiveOn.setValue(true);
                        enableCameraButton(binding.cameraButton, false);
                    }
                }

                @Override
                public void onPermissionDenied() {
                    // 权限被拒绝，显示提示对话框
                    new AlertDialog.Builder(UsbCameraActivity.this)
                            .setTitle("权限申请")
                            .setMessage("开始直播需要摄像头、麦克风和存储权限，请在设置中授予相关权限")
                            .setPositiveButton("去设置", (dialog, which) -> invokeOnSettingsClick(dialog, which))
                            .setNegativeButton("取消", null)
                            .show();
                }
            });
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title)
                    .setMessage(R.string.stop_connecting)
                    .setNegativeButton(R.string.dialog_cancel_button, UsbCameraActivity::invokeNoopDialogClick)
                    .setPositiveButton(R.string.dialog_confirm_button, this::invokeReleaseConnectionsOnDialog)
                    .show();
        }
    }


    /**
     * Capture state as last reported by the streamer listener; both checks feed canConnect.
     */
    public boolean isVideoCaptureStarted() {
        return mVideoCaptureState == Streamer.CAPTURE_STATE.STARTED;
    }

    public boolean isAudioCaptureStarted() {
        return mAudioCaptureState == Streamer.CAPTURE_STATE.STARTED;
    }

    /**
     * Ignored without a streamer or while audio capture is not STARTED; mIsMuted then keeps its
     * old value, so onMuteClick toggles from the last applied state.
     */
    public void mute(boolean isMute) {
        if (mStreamer == null || !isAudioCaptureStarted()) {
            return;
        }
        mIsMuted = isMute;
        mStreamer.setSilence(isMute);
    }

    /**
     * True only while the system reports an active network that is connected.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Gate for both go-live and every retry: a streamer, audio and video capture STARTED, and a
     * connected network.
     */
    public boolean canConnect() {
        if (mStreamer == null) {
            return false;
        }
        return isAudioCaptureStarted()
                && isVideoCaptureStarted()
                && isConnected();
    }

    // Handle broadcastClick action click
    public void onBroadcastClick() {
        broadcastClick();
    }

    /**
     * Needs both the encoder surface and the screen texture. It builds the intermediate surfaces
     * when the camera surface is missing, and only starts the camera preview once that surface
     * exists.
     */
    private void startPreview() {
        if (mStreamerSurface == null || mScreenTexture == null) {
            return;
        }
        if (mCameraSurface == null) {
            createIntermediateSurface();
        }
        if (mCameraSurface != null) {
            mCameraHandler.startPreview(mCameraSurface);
        }
    }

    /**
     * The Bluetooth mic and the audio players are released first; the local player under the same
     * lock as the audio callback. Only when a streamer exists does it end the broadcast, stop
     * recording and capture, and release the streamer.
     */
    public void releaseStreamer() {
        if (mBluetoothMic != null) {
            mBluetoothMic.stop();
            mBluetoothMic = null;
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        synchronized (mAudioCallback) {
            if (mLocalAudioPlayer != null) {
                mLocalAudioPlayer.release();
                mLocalAudioPlayer = null;
            }
        }
        if (mStreamer == null) {
            return;
        }
        releaseConnections();
        mStreamer.stopRecord();
        mStreamer.stopAudioCapture();
        mStreamer.stopVideoCapture();
        mStreamer.release();
        mStreamer = null;
    }

    /** Gives the streamer the settings changed on the strip while not live, for the next go-live. */
    private void applyStripSettings() {
        // Rebuilds only while off-air and with a screen texture; otherwise the changed settings
        // are picked up by the next createStreamer. The surfaces that wrap the encoder surface are
        // released before the streamer.
        if (mStreamer != null && !mBroadcastOn && mScreenTexture != null) {
            releaseIntermediateSurface();
            releaseStreamer();
            createStreamer();
            createIntermediateSurface();
        }
    }

    /**
     * GL objects are released while the EGL context still exists, and mEgl goes last. Every field
     * is nulled, so a second call finds nothing to release.
     */
    public void releaseIntermediateSurface() {
        if (mFullFrameRect != null) {
            mFullFrameRect.release(true);
            mFullFrameRect = null;
        }
        if (mStreamerOutputSurface != null) {
            mStreamerOutputSurface.release();
            mStreamerOutputSurface = null;
        }
        if (mCameraSurface != null) {
            mCameraSurface.release();
            mCameraSurface = null;
        }
        if (mCameraTexture != null) {
            mCameraTexture.release();
            mCameraTexture = null;
        }
        if (mScreenOutputSurface != null) {
            mScreenOutputSurface.release();
            mScreenOutputSurface = null;
        }
        if (mScreenSurface != null) {
            mScreenSurface.release();
            mScreenSurface = null;
        }
        if (mEgl != null) {
            mEgl.release();
            mEgl = null;
        }
    }

    /**
     * USB audio path: sample rate and channel count come from preferences with defaults 48000 and
     * 2, the source is UNPROCESSED, and the bit rate comes from getOptimizedAudioBitRate. A
     * non-numeric stored value makes parseInt throw, and nothing here catches it.
     */
    private AudioConfig optimizeUsbAudioConfig() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AudioConfig config = new AudioConfig();
        config.sampleRate = Integer.parseInt(prefs
                .getString(getString(R.string.sample_rate_key), "48000"));
        final int channelCount = Integer.parseInt(prefs
                .getString(getString(R.string.channel_count_key), "2"));
        config.channelCount = channelCount;
        config.audioSource = MediaRecorder.AudioSource.UNPROCESSED;
        config.bitRate = getOptimizedAudioBitRate(config.sampleRate, channelCount);
        return config;
    }

    /**
     * Picks a bit rate from the sample rate and channel count, e.g. 48000 stereo gives 256000,
     * 44100 mono 128000, and 32000 stereo 128000. Any channel count other than 2 uses the mono
     * column. A user setting of at least 64000 replaces the table value; anything lower, or the
     * default 0, is ignored.
     */
    private int getOptimizedAudioBitRate(int sampleRate, int channelCount) {
        // 根据采样率和声道数优化比特率
        int optimizedBitRate;
        if (sampleRate >= 48000) {
            optimizedBitRate = channelCount == 2 ? 256000 : 160000;
        } else if (sampleRate >= 44100) {
            optimizedBitRate = channelCount == 2 ? 192000 : 128000;
        } else {
            optimizedBitRate = channelCount == 2 ? 128000 : 96000;
        }

        // 检查用户设置
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int userBitRate = Integer.parseInt(prefs.getString(getString(R.string.audio_bitrate_key), "0"));

        return (userBitRate > 0 && userBitRate >= 64000) ? userBitRate : optimizedBitRate;
    }

    /**
     * Builds the streamer from the settings at the preview size. On success it creates the audio
     * player, starts audio capture (for Bluetooth only once the mic's callback runs), starts video
     * capture, and keeps the encoder surface that createIntermediateSurface needs. The conditioner
     * is created with the configured video bit rate in either case.
     */
    private void createStreamer() {
        StreamerSurfaceBuilder builder = new StreamerSurfaceBuilder();
        builder.setContext(this);
        builder.setListener(mListener);

        VideoConfig videoConfig = new VideoConfig();
        videoConfig.type = SettingsUtils.videoType(this);
        videoConfig.profileLevel = SettingsUtils.profileLevel(this, videoConfig.type);
        System.out.println("mPreviewWidth:" + mPreviewWidth + ",mPreviewHeight:" + mPreviewHeight);
        videoConfig.videoSize = new Streamer.Size(mPreviewWidth, mPreviewHeight);

        // The bit rate is computed after the type, profile and size are set, because it is derived
        // from this config.
        videoConfig.bitRate = SettingsUtils.videoBitRate(this, videoConfig);
        videoConfig.bitRateMode = SettingsUtils.videoBitRateMode(this, videoConfig.type);

        // The Bluetooth mic captures as the phone camera's screens do; else the USB audio settings.
        final boolean bluetooth = SettingsUtils.useBluetooth(this);
        final AudioConfig audioConfig = bluetooth ? SettingsUtils.audioConfig(this) : optimizeUsbAudioConfig();

        builder.setAudioConfig(audioConfig);
        builder.setVideoConfig(videoConfig);

        mStreamer = builder.build();

        if (mStreamer != null) {
            mAudioPlayer = new AudioPlayer();
            mAudioPlayer.init(audioConfig.sampleRate, audioConfig.channelCount);

            if (bluetooth) {
                mBluetoothMic = new BluetoothMic(this, () -> {
                    if (mStreamer != null) {
                        mStreamer.startAudioCapture(mAudioCallback);
                    }
                });
                mBluetoothMic.start();
            } else {
                mStreamer.startAudioCapture(mAudioCallback);
            }
            mStreamer.startVideoCapture();
            mStreamerSurface = mStreamer.getEncoderSurface();
        }

        mConditioner = StreamConditionerBase.newInstance(
                this, videoConfig.bitRate, null);
    }

    // SurfaceTexture.OnFrameAvailableListener
    private void drawFrame() {
        // One camera frame is drawn twice. The screen surface is made current so updateTexImage
        // can latch the newest image into the shared texture, which is then drawn and swapped. The
        // same texture and matrix are then drawn into the encoder surface, stamped and swapped to
        // submit the frame. If surfaces were released between frames, the null fields throw and
        // the frame is dropped silently.
        try {
            mScreenOutputSurface.makeCurrent();
            mCameraTexture.updateTexImage();
            mCameraTexture.getTransformMatrix(mTexMatrix);
            mFullFrameRect.drawFrame(mTexId, mTexMatrix);
            mScreenOutputSurface.setPresentationTime(System.nanoTime());
            mScreenOutputSurface.swapBuffers();

            mStreamerOutputSurface.makeCurrent();
            mFullFrameRect.drawFrame(mTexId, mTexMatrix);
            GLES20.glViewport(0, 0, mPreviewWidth, mPreviewHeight);
            mStreamerOutputSurface.setPresentationTime(System.nanoTime());
            mStreamerOutputSurface.swapBuffers();
        } catch (Exception e) {
        }
    }

    /**
     * Needs canConnect (otherwise it shows the no-preview toast) and at least one configured
     * connection. Each connection is tried and a failing one is skipped; false comes back only
     * when none succeeded. For example, three targets with one unsupported scheme give two live
     * ids, then recording starts, the broadcast clock starts, the conditioner starts and the rows
     * are reset.
     */
    public boolean createConnections() {
        System.out.println("createConnections");
        if (!canConnect()) {
            showToast(R.string.no_usb_preview);
            return false;
        }

        final List<Connection> connections = SettingsUtils.connections();
        if (connections.isEmpty()) {
            showToast(R.string.no_uri);
            return false;
        }

        for (Connection connection : connections) {
            createConnection(connection);
        }

        if (mConnectionId.isEmpty()) {
            return false;
        }

        startRecord();
        mBroadcastStartTime = System.currentTimeMillis();

        if (!mConnectionId.isEmpty()) {
            if (mConditioner != null) {
                mConditioner.start(mStreamer);
            }
        }
        setConnectionInfo(true);
        return true;
    }

    @Override
    public void onDialogResult(boolean canceled) {
        if (canceled) {
            setCameraButton(false);
        }
    }

    /**
     * The camera dialog gets the monitor through this.
     */
    @Override
    public USBMonitor getUSBMonitor() {
        return mUSBMonitor;
    }

    /**
     * Attach and detach only show debounced toasts. On connect the camera is opened and preview
     * starts once the surfaces exist. On disconnect the close is queued through queueEvent with no
     * delay.
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastAttachToastTime > TOAST_INTERVAL) {
                Toast.makeText(UsbCameraActivity.this, "摄像机已接入", Toast.LENGTH_SHORT).show();
                mLastAttachToastTime = currentTime;
            }
        }

        @Override
        public void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew) {
            mCameraHandler.open(ctrlBlock);
            startPreview();
        }

        @Override
        public void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock) {
            if (mCameraHandler != null) {
                queueEvent(UsbCameraActivity.this::invokeOnDisconnectTask, 0L);
            }
            setCameraButton(false);

        }

        @Override
        public void onDettach(UsbDevice device) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastDetachToastTime > TOAST_INTERVAL) {
                Toast.makeText(UsbCameraActivity.this, "摄像机已拔出", Toast.LENGTH_SHORT).show();
                mLastDetachToastTime = currentTime;
            }
        }

        @Override
        public void onCancel(UsbDevice device) {
            setCameraButton(false);
        }
    };

    /**
     * Disabled buttons are dimmed to 30% opacity; enableView uses 60%.
     */
    public void enableCameraButton(TextView view, boolean is_enable) {
        view.setEnabled(is_enable);
        view.setAlpha(is_enable ? 1.0f : 0.3f);
    }

    public void enableSettingsButton(ImageButton view, boolean is_enable) {
        System.out.println("enableSettingsButton " + is_enable);
        view.setEnabled(is_enable);
    }

    public void enableView(View view, boolean is_enable) {
        view.setEnabled(is_enable);
        view.setAlpha(is_enable ? 1.0f : 0.6f);
    }

    /**
     * Needs the screen texture and the encoder surface, and clears any previous set first. The EGL
     * context is created recordable so it can render into the encoder's input surface. The screen
     * surface is made current before the texture is created, so the texture belongs to this
     * context. A zero texture id, an invalid surface or any exception releases whatever was built
     * so far. On success it ends by starting the camera preview.
     */
    public void createIntermediateSurface() {
        if (mScreenTexture == null || mStreamerSurface == null) return;

        // 先释放之前的资源，防止重复创建
        releaseIntermediateSurface();

        try {
            mEgl = new EglCore(null, EglCore.FLAG_RECORDABLE);
            mScreenSurface = new Surface(mScreenTexture);

            if (!mScreenSurface.isValid()) {
                releaseIntermediateSurface();
                return;
            }

            mScreenOutputSurface = new WindowSurface(mEgl, mScreenSurface, false);
            mScreenOutputSurface.makeCurrent();

            Texture2dProgram program = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT);
            mFullFrameRect = new FullFrameRect(program);
            mTexId = mFullFrameRect.createTextureObject();

            if (mTexId == 0) {
                releaseIntermediateSurface();
                return;
            }

            // The camera texture is sized to the preview size, so camera frames match the
            // encoder's video size.
            mCameraTexture = new SurfaceTexture(mTexId);
            mCameraTexture.setDefaultBufferSize(mPreviewWidth, mPreviewHeight);
            mCameraTexture.setOnFrameAvailableListener(mFrameAvailableListener);
            mCameraSurface = new Surface(mCameraTexture);

            if (!mCameraSurface.isValid()) {
                releaseIntermediateSurface();
                return;
            }

            if (!mStreamerSurface.isValid()) {
                releaseIntermediateSurface();
                return;
            }

            mStreamerOutputSurface = new WindowSurface(mEgl, mStreamerSurface, false);

            // 启动预览
            startPreview();

        } catch (Exception e) {
            e.getMessage();
            releaseIntermediateSurface();
        }
    }

    /**
     * Results are passed to the TVU router manager as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TVURouterManager.getTVURouterManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Flips the mute state; ignored until audio capture has started.
     */
    public void onMuteClick() {
        mute(!mIsMuted);
    }

    /**
     * Old timers are cancelled before new ones are made, so a repeat resume does not leave two
     * running. Statistics are posted to the main thread every 1000 ms after a 1000 ms delay, and
     * the battery view is refreshed every 5000 ms starting at once. The camera attach runs 500 ms
     * later.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mUpdateStatisticsTimer != null) {
                mUpdateStatisticsTimer.cancel();
                mUpdateStatisticsTimer = null;
            }
            if (mBatteryTimer != null) {
                mBatteryTimer.cancel();
                mBatteryTimer = null;
            }
            mUpdateStatisticsTimer = new Timer();
            mUpdateStatisticsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(mUpdateStatistics);
                }
            }, 1000L, 1000L);
            binding.audioLevelMeter.startAnimating();
            mBatteryTimer = new Timer("battery-timer");
            mBatteryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(UsbCameraActivity.this::invokeBatteryTask);
                }
            }, 0, 5000);
            // When the activity resumes with a TextureView whose texture already exists,
            // onSurfaceTextureAvailable does not fire again. If onStop has released the streamer
            // and surfaces, they are rebuilt here.
            if (binding.textureView != null) {
                SurfaceTexture texture = binding.textureView.getSurfaceTexture();
                if (texture != null && mStreamer == null) {
                    texture.setDefaultBufferSize(mPreviewWidth, mPreviewHeight);
                    mScreenTexture = texture;
                    createStreamer();
                    createIntermediateSurface();
                }
            }
            mHandler.postDelayed(this::invokeOnResumeTask, 500);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Stops both timers and the meter animation; the streamer and camera keep running until
     * onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        int ori = getResources().getConfiguration().orientation;    //获取屏幕方向
        if (mUpdateStatisticsTimer != null) {
            mUpdateStatisticsTimer.cancel();
            mUpdateStatisticsTimer = null;
        }
        binding.audioLevelMeter.pauseAnimating();
        if (mBatteryTimer != null) {
            mBatteryTimer.cancel();
            mBatteryTimer = null;
        }
    }

    /**
     * The USB permission requests run on a worker thread; the meter's channel count and visibility
     * are reread from settings on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        requestUsbPermissions();

        binding.audioLevelMeter.setChannels(SettingsUtils.channelCount(this));
        binding.audioLevelMeter.setVisibility(SettingsUtils.showAudioMeter(this) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Closes the camera and stops the tally fragment, dropping its reference so later stops skip
     * it. It then releases the surfaces before the streamer. releaseStreamer also ends any
     * broadcast, so leaving the screen takes it off-air.
     */
    @Override
    public void onStop() {
        if (mCameraHandler != null) {
            mCameraHandler.close();
        }
        if (tallyFragment != null) {
            tallyFragment.onStop();
            tallyFragment = null;
        }
        releaseIntermediateSurface();
        releaseStreamer();
        setCameraButton(false);
        super.onStop();
    }

    /**
     * The monitor is unregistered before it is destroyed; an IllegalArgumentException from
     * unregistering a receiver that is not registered is ignored.
     */
    @Override
    public void onDestroy() {
        unregisterUSBMonitorSafely();
        try {
            unregisterReceiver(mUsbPermissionReceiver);
        } catch (IllegalArgumentException e) {
        }
        if (mCameraHandler != null) {
            mCameraHandler.release();
            mCameraHandler = null;
        }
        if (mUSBMonitor != null) {
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }
        super.onDestroy();
    }

    /**
     * Permission results are handed to PermissionUtils; this screen does nothing further on grant
     * or denial here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.handlePermissionResult(requestCode, permissions, grantResults, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {
            }
        });
    }

}
