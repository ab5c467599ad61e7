package cn.renridex.streamer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.TotalCaptureResult;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.view.Surface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.renridex.streamer.cameramanager.CameraInfo;
import cn.renridex.streamer.cameramanager.CameraListUtils;
import cn.renridex.streamer.cameramanager.CameraManager;
import cn.renridex.streamer.conditioner.StreamConditionerBase;
import cn.renridex.streamer.overlay.OverlayManager;
import cn.renridex.streamer.preference.SettingsActivity;
import cn.renridex.streamer.ui.LensSettings;
import cn.renridex.streamer.ui.LensSettingsHolder;

import com.dorsara.libstream.AudioConfig;
import com.dorsara.libstream.ConnectionConfig;
import com.dorsara.libstream.FocusMode;
import com.dorsara.libstream.RistConfig;
import com.dorsara.libstream.SrtConfig;
import com.dorsara.libstream.Streamer;
import com.dorsara.libstream.StreamerGL;
import com.dorsara.libstream.StreamerGLBuilder;
import com.dorsara.libstream.VideoConfig;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class StreamerService extends Service implements Streamer.Listener, SensorEventListener {
    private static final String TAG = "StreamerService";
    /**
     * Period in ms between statistics ticks; the timer in createStreamer also uses a separate
     * fixed 1000 ms delay before its first tick.
     */
    private static final int STATISTICS_TIMEOUT = 1000;  // in ms
    /**
     * Channel id passed to the builder and to createNotificationChannel; it is only used on
     * Android O and later.
     */
    private static final String CHANNEL_ID = "cn.renridex.streamer.channel.foreground_service";
    /**
     * Every startForeground and notify call uses this id, so each update replaces the one ongoing
     * notification instead of adding a new one.
     */
    private static final int NOTIFY_ID = 101;
    /**
     * Each action string is set on an explicit intent aimed at this service, so a tapped
     * notification button arrives in onStartCommand; this one toggles, starting the broadcast when
     * idle and stopping it when on.
     */
    private static final String STOP_BROADCAST_ACTION_ID = "cn.renridex.streamer.action.stop_broadcast";
    private static final String MUTE_ACTION_ID = "cn.renridex.streamer.action.mute";
    private static final String PAUSE_ACTION_ID = "cn.renridex.streamer.action.pause";
    private static final String EXIT_ACTION_ID = "cn.renridex.streamer.action.exit";
    /**
     * Main-looper handler returned to the library through getHandler and the capture callback;
     * timer threads post onto it so statistics, retries, focus and record runnables run on the
     * main thread. releaseStreamer removes everything still queued on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    /**
     * Both capture states start as FAILED and are reset to FAILED on release, so isStreamerReady
     * stays false until the library reports STARTED for the new streamer.
     */
    private Streamer.CAPTURE_STATE mVideoCaptureState = Streamer.CAPTURE_STATE.FAILED;
    private Streamer.CAPTURE_STATE mAudioCaptureState = Streamer.CAPTURE_STATE.FAILED;
    private final IBinder mBinder = new LocalBinder();
    private StreamerGL mStreamer;
    private NotificationCompat.Builder mBuilder;
    /**
     * Live connections keyed by the id the library returned; mConnectionState and
     * mConnectionStatistics share these keys and are cleared alongside it in releaseConnections.
     */
    private final Map<Integer, Connection> mConnectionId = new HashMap<>();  // connection id to connection
    /**
     * Keyed by connection name, not id, because a failed connection is removed by id and a retry
     * gets a new id; the error text survives until traffic flows again or all connections are
     * released.
     */
    private final Map<String, String> mConnectionErrors = new HashMap<>();  // connection name to error message
    private final Map<Integer, Streamer.CONNECTION_STATE> mConnectionState = new HashMap<>();  // connection id to state
    private final Map<Integer, ConnectionStatistics> mConnectionStatistics = new HashMap<>();  // connection id to statistics
    /**
     * Number of RetryRunnable instances posted but not yet run. haveConnectionsOrRetry counts it
     * as activity so the broadcast stays on during the reconnect delay; releaseConnections resets
     * it to zero, which makes any outstanding retry return without reconnecting.
     */
    private int mRetryPending;
    private NotificationManagerCompat mNotificationManager;
    private long mBroadcastStartTime;
    /**
     * Start of the current idle spell in ms; zero means the service is not idle, and
     * mUpdateStatistics resets it to zero whenever a client is attached or something is
     * broadcasting.
     */
    private long mIdleStartTime;
    /**
     * Default idle timeout of 60000 ms, replaced by the settings value each time createStreamer
     * runs.
     */
    private long mIdleTimeout = 60 * 1000;
    private Bitmap mErrorIcon;
    private Formatter mFormatter;
    /**
     * The user's request to broadcast, set by startBroadcast and cleared by stopBroadcast;
     * isBroadcastOn is derived from live connections, retries and recording, so the two can
     * differ, for example while the streamer is not ready yet.
     */
    protected boolean mBroadcastOn;
    private Timer mUpdateStatisticsTimer;
    private Timer mCheckBatteryLevelTimer;
    /**
     * Set before a deliberate teardown so that detach, which a closing client may call, does not
     * register the rotation sensor; cleared again when startForeground runs.
     */
    private boolean mExiting;
    /**
     * String id shown when only recording remains: it starts as the initial warning,
     * maybeStopBroadcast switches it once connections are lost while recording continues, and
     * stopRecord resets it.
     */
    private int mRecOnlyWarning = R.string.recording_to_file_initial;
    private OverlayManager mOverlayManager;
    /**
     * While set, startBroadcast refuses to start and reports notification_setup_cant_start
     * instead.
     */
    private boolean mSetupMode;

    /**
     * Notification actions built once in onCreate; their titles are changed in place as state
     * changes, and setNotificationText re-adds the relevant subset on each update.
     */
    NotificationCompat.Action mStopAction;
    NotificationCompat.Action mMuteAction;
    NotificationCompat.Action mPauseAction;
    NotificationCompat.Action mExitAction;
    /**
     * The last attached listener, kept after detach so that onDestroy can still call serviceDied
     * when no client is attached any more.
     */
    private Listener mPostmortalListener;
    private boolean mIsMuted;
    /**
     * Camera that was active when pause switched the camera off (standby disabled); cancelPause
     * flips back to it, and null means no such pause is in effect.
     */
    private String mPausedCameraId;
    private AudioStreamPlayer mTalkbackPlayer;

    // orientation & rotation
    protected float mScaleFactor;
    /**
     * When true and the client is detached, the game rotation vector sensor drives setRotation;
     * forced off in concurrent camera mode.
     */
    protected boolean mLiveRotation;
    private boolean mLockOrientation;
    /**
     * Last video orientation actually sent to the streamer; setRotation(int, int) leaves it
     * unchanged while the orientation is locked for an ongoing broadcast.
     */
    private int mLockedOrientation = 1;
    private int mRotation = 0;
    private int mOrientation = 0;
    /**
     * Video orientation that corresponds to the device's ROTATION_0 pose, derived in
     * createStreamer and used by setRotation(int) to turn a display rotation into a video
     * orientation.
     */
    private int mNormalOrientation = StreamerGL.ORIENTATIONS.PORTRAIT;
    private long mLastOrientationReportTime = 0;
    private long mLastOrientationChangeTime = 0;
    /**
     * Sensor readings closer together than 100 ms are ignored, and an orientation change is
     * applied at most once per 500 ms.
     */
    private final long ORIENTATION_CHECK_PERIOD_NS = 100000000L;
    private final long ORIENTATION_CHANGE_PERIOD_NS = 500000000L;

    private SensorManager mSensorManager;
    /**
     * Minutes after which a recording is split (or, in radio mode, stopped and restarted); zero
     * disables it, and stopRecord sets it to zero.
     */
    private int mRestartRecordInterval;
    private boolean mIsRecordOn;
    private boolean mCanFlip;
    private Streamer.Size mGridSize;
    private List<CameraInfo> mCameraList;
    private String mActiveCameraId, mActivePhysicalCameraId;
    private List<Float> mZoomSteps;
    private boolean mUseBluetooth;
    private boolean mUseCamera2;
    private boolean mRadioMode;
    private final FocusMode mFocusMode = new FocusMode();
    private StreamConditionerBase mConditioner;
    /**
     * These runnables are built with StreamerServiceRunnable and an integer selector and are
     * posted to mHandler; stopRecord removes the three record-related ones, flip and focus remove
     * mFocusRunnable, and releaseStreamer removes all of them.
     */
    private final Runnable mStopRecord = new StreamerServiceRunnable(this, 2);
    private final Runnable mCheckBatteryLevel = new StreamerServiceRunnable(this, 3);
    private final Runnable mSplitRecord = new StreamerServiceRunnable(this, 4);
    private final Runnable mFocusRunnable = new StreamerServiceRunnable(this, 0);

    /**
     * Runs on the main thread once per timer tick and does three things in order: idle timeout
     * handling, client statistics, and the broadcasting notification text.
     */
    private final Runnable mUpdateStatistics = new Runnable() {
        @Override
        public void run() {
            // True only when no client is attached; buildStreamerStats already refreshes each
            // connection's statistics when a client exists, so passing false keeps
            // buildNotificationContent from updating them a second time in the same tick.
            boolean sendStats = true;
            int connectionCount = mConnectionId.size();
            if (mStreamer != null) {
                long now = System.currentTimeMillis();
                // Idle means no client and nothing broadcasting. With a 60000 ms timeout and
                // idling starting at time T, a tick at T + 45000 shows a 15000 ms countdown, and
                // the first tick after T + 60000 releases the streamer.
                if (mListener == null && !isBroadcastOn()) {
                    if (mIdleStartTime == 0) {
                        mIdleStartTime = now;
                    }
                    long idleTime = now - mIdleStartTime;
                    String text;
                    if (idleTime > mIdleTimeout) {
                        // releaseStreamer cancels the statistics timer and nulls mStreamer, so
                        // this tick posts the timeout text and no further ticks follow until a new
                        // streamer is created.
                        releaseStreamer(false);
                        text = getString(R.string.idle_timeout_notification);
                    } else {
                        text = getString(R.string.idle_countdown_notification, mFormatter.countdownToString(mIdleTimeout - idleTime));
                    }
                    SpannableString body = formattedBody(text);
                    mBuilder.setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.drawable.ic_stat_qwe)
                            .setLargeIcon((Bitmap) null)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                            .setContentText(body);
                    // The idle branch also builds with setLargeIcon(null), dropping any error icon
                    // left from an earlier broadcast.
                    mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
                } else {
                    mIdleStartTime = 0;
                }

                if (mListener != null) {
                    sendStats = false;
                    StreamerStats stats = new StreamerStats();
                    stats.fps = mStreamer.getFps();
                    // Elapsed broadcast time in whole seconds, computed from mBroadcastStartTime
                    // set in startBroadcast.
                    stats.duration = (now - mBroadcastStartTime) / 1000;
                    // Arrays are sized by the connection count read at the start of the tick;
                    // buildStreamerStats fills only entries whose state is known, so trailing
                    // entries can stay null.
                    stats.connName = new String[connectionCount];
                    stats.connStatus = new String[connectionCount];
                    stats.isPacketLossIncreasing = new boolean[connectionCount];
                    buildStreamerStats(stats);
                    mListener.updateStatistics(stats);
                }
                if (mBroadcastOn) {
                    // While capture has not started, the notification shows the wait reason and
                    // the rest of the tick is skipped.
                    if (!isStreamerReady()) {
                        setNotificationText(waitCause());
                        return;
                    }

                    if (isBroadcastOn()) {
                        StringBuilder builder = new StringBuilder();
                        buildNotificationContent(builder, sendStats);
                        String text;
                        // An empty builder means no connection has state or statistics yet, so the
                        // generic connecting text is shown instead.
                        if (builder.length() > 0) {
                            text = builder.toString();
                        } else {
                            text = getString(R.string.connecting);
                        }
                        SpannableString body = formattedBody(text);
                        mBuilder.setWhen(System.currentTimeMillis())
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                                .setContentText(body);
                        // Any recorded connection error switches the large icon to the alert
                        // bitmap decoded in onCreate.
                        if (!mConnectionErrors.isEmpty()) {
                            mBuilder.setLargeIcon(mErrorIcon);
                        } else {
                            mBuilder.setLargeIcon((Bitmap) null);
                        }
                        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
                    }
                }
            }
        }
    };

    /**
     * Forwards captured audio buffers to the attached client; installed only when the audio meter
     * setting is on or when SCO audio connects. The listener receives the arguments as buffer,
     * offset, size.
     */
    protected Streamer.AudioCallback mAudioCallback = new Streamer.AudioCallback() {
        @Override
        public void onAudioDelivered(int id, byte[] buffer, int size, int offset, int inputIndex, int pts) {
            if (mListener != null) {
                mListener.onAudioDelivered(buffer, offset, size);
            }
        }
    };

    /**
     * Registered in createStreamer only when Bluetooth audio is enabled, and unregistered in
     * releaseStreamer.
     */
    protected BroadcastReceiver mBluetoothScoStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
                final int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

                // A state of 1 is AudioManager's SCO connected value; capture starts with the
                // audio callback only once the SCO link is up, since startAudioCapture only
                // requested the link.
                if (state == 1) {
                    if (mStreamer != null) {
                        mStreamer.startAudioCapture(mAudioCallback);
                    }
                }

                if (mListener != null) {
                    // The client is notified through the main-looper handler, whatever thread
                    // delivered the broadcast.
                    mHandler.post(() -> {
                        mListener.onScoStatusChanged(state);
                    });
                }
            } else {
                // The other registered action is a headset connection change; on connect,
                // startAudioCapture requests SCO again, and the resulting SCO update brings
                // control back to the branch above.
                final int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                if (state == BluetoothHeadset.STATE_CONNECTED) {
                    startAudioCapture();
                }
            }
        }
    };

    /**
     * Receives the capture result requested by lock(); if the active lens has a lock armed, the
     * lock reads its values from the result into mFocusMode and focus() reapplies the focus mode
     * to the streamer.
     */
    private final Streamer.CaptureCallback mCaptureCallback = new Streamer.CaptureCallback() {

        @Override
        public Handler getHandler() {
            return mHandler;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onCaptureCompleted(@NonNull TotalCaptureResult result) {
            final LensSettings lensSettings = LensSettingsHolder.getInstance().get(mStreamer.getActiveCameraId(), mStreamer.getActivePhysicalCameraId());
            if (!lensSettings.hasActiveLock()) {
                return;
            }
            lensSettings.lock(mFocusMode, result);
            focus();
        }
    };

    /**
     * Package-visible hook that lets other code in the package ask the attached client to refresh
     * its view of the streamer state.
     */
    void notifyStateChanged() {
        if (mListener != null) {
            mListener.updateStreamerState();
        }
    }

    /**
     * In-process binding only: a client in the same process casts the IBinder from onBind to this
     * class and calls getService.
     */
    public class LocalBinder extends Binder {
        public StreamerService getService() {
            return StreamerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Implements Streamer.Listener, giving the library the main-looper handler.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Builds the four notification actions and the idle notification, then enters the foreground
     * at once; the streamer itself is not created until a client calls attach.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mErrorIcon = BitmapFactory.decodeResource(this.getResources(), android.R.drawable.ic_dialog_alert);
        mFormatter = new Formatter(this);
        mNotificationManager = NotificationManagerCompat.from(this);

        PendingIntent pendingIntent;
        // Notification channels are required from Android O on, and the channel must exist before
        // a builder can reference its id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel();
            mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }
        mBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);

        // All four PendingIntents use request code 0 but carry different actions, so Android keeps
        // them as distinct PendingIntents rather than reusing one.
        Intent intentStopBroadcast = new Intent(getApplicationContext(), StreamerService.class);
        intentStopBroadcast.setAction(STOP_BROADCAST_ACTION_ID);
        pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intentStopBroadcast, PendingIntent.FLAG_IMMUTABLE);
        {
            // The stop action starts with the play icon and start title; startBroadcast and
            // stopBroadcast swap the title, while the icon stays the same.
            mStopAction = new NotificationCompat.Action(
                    android.R.drawable.ic_media_play,
                    getString(R.string.action_title_start),
                    pendingIntent);
        }

        // mute action
        Intent intentMute = new Intent(getApplicationContext(), StreamerService.class);
        intentMute.setAction(MUTE_ACTION_ID);
        pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intentMute, PendingIntent.FLAG_IMMUTABLE);
        {
            final int resId = R.drawable.button_mute_on;
            mMuteAction = new NotificationCompat.Action(resId,
                    getString(R.string.action_title_mute),
                    pendingIntent);
        }

        // pause action
        Intent intentPause = new Intent(getApplicationContext(), StreamerService.class);
        intentPause.setAction(PAUSE_ACTION_ID);
        pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intentPause, PendingIntent.FLAG_IMMUTABLE);
        {
            mPauseAction = new NotificationCompat.Action(
                    android.R.drawable.ic_media_pause,
                    getString(R.string.action_title_pause),
                    pendingIntent);
        }

        // exit action
        Intent intentExit = new Intent(getApplicationContext(), StreamerService.class);
        intentExit.setAction(EXIT_ACTION_ID);
        pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intentExit, PendingIntent.FLAG_IMMUTABLE);
        {
            mExitAction = new NotificationCompat.Action(
                    android.R.drawable.ic_delete,
                    getString(R.string.action_title_exit),
                    pendingIntent);
        }

        // Initial idle notification; setOngoing(true) and setAutoCancel(false) keep it from being
        // swiped away or dismissed by a tap.
        SpannableString body = formattedBody(getString(R.string.notification_idle));
        mBuilder.setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_stat_qwe)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentText(body);

        // Calls the private overload, which also attaches the content intent that reopens the app
        // screen.
        startForeground();
    }

    @Override
    public void onDestroy() {
        // Releases everything and requests stopSelf, then tells the last known client that the
        // service is gone.
        releaseStreamer(true);
        if (mPostmortalListener != null) {
            mPostmortalListener.serviceDied();
            mPostmortalListener = null;
        }
        mListener = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as can arrive when the system restarts the service, carries no action and
        // is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (STOP_BROADCAST_ACTION_ID.equals(action)) {
                if (mBroadcastOn) {
                    stopBroadcast();
                    // After stopping, cancelPause switches back to a camera that pause had turned
                    // off and restores the mute state.
                    cancelPause();
                } else {
                    startBroadcast();
                }
            } else if (MUTE_ACTION_ID.equals(action)) {
                toggleMute();
                // The client is told after the toggle so its buttons match the new mute state.
                if (mListener != null) {
                    mListener.updateStreamerState();
                }
            } else if (PAUSE_ACTION_ID.equals(action)) {
                togglePause();
                if (mListener != null) {
                    mListener.updateStreamerState();
                }
            } else if (EXIT_ACTION_ID.equals(action)) {
                // Flag first, so a detach caused by the client closing does not register the
                // rotation sensor on the way out.
                mExiting = true;
                if (mListener != null) {
                    mListener.stopForeground();
                } else {
                    // With no client attached, a settings screen that is on top is closed instead.
                    LarixApplication app = (LarixApplication) getApplication();
                    if (app.getCurrentActivity() instanceof SettingsActivity) {
                        app.exitSettings();
                    }
                }
                // Removes the foreground notification before releaseStreamer(true) stops the
                // service.
                stopForeground(true);
                releaseStreamer(true);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Swiping the app out of recents ends streaming and stops the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stop();
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_COMPLETE tears everything down and stops the service; TRIM_MEMORY_MODERATE
        // only stops recording; other levels are ignored.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                releaseStreamer(true);
                break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                stopRecord();
                break;
        }
    }

    /**
     * Returns 0 when a broadcast may start, otherwise a string resource id explaining why not.
     * Readiness is checked first; when recording to file is enabled, an empty connection list or
     * missing network does not block a start.
     */
    public int canStart() {
        if (!isStreamerReady()) {
            return waitCause();
        }

        final List<Connection> connections = SettingsUtils.connections();
        if (SettingsUtils.record(this)) {
            return 0;
        } else {
            if (connections.isEmpty()) {
                return R.string.no_uri;
            }
            if (!SettingsUtils.isConnected(this)) {
                return R.string.not_connected;
            }
        }
        return 0;
    }

    /**
     * First attach creates the streamer; a later attach moves the running preview onto the new
     * surface and reapplies orientation and rotation.
     */
    public void attach(Listener listener, final Surface surface, Streamer.Size surfaceSize, int videoOrientation, int displayRotation, View indicator) {
        mListener = listener;
        if (mStreamer == null) {
            createStreamer(surface, surfaceSize, videoOrientation, displayRotation);
        } else {
            mStreamer.resumePreview(surface, surfaceSize);
            mStreamer.setVideoOrientation(videoOrientation);
            mStreamer.setDisplayRotation(displayRotation);
        }

        // The attached client now supplies rotation, so the sensor registered during detach is
        // dropped.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        // The talkback player is created once and only has its indicator view swapped on later
        // attaches; releaseStreamer releases it.
        if (mTalkbackPlayer == null) {
            mTalkbackPlayer = AudioStreamPlayer.newInstance(indicator, null);
        } else {
            mTalkbackPlayer.setIndicator(indicator, null);
        }
    }

    public void setupMode(boolean setupMode) {
        mSetupMode = setupMode;
    }

    /**
     * Stops drawing the preview while capture, encoding, connections and recording keep running;
     * the listener moves to mPostmortalListener so only serviceDied can still reach it.
     */
    public void detach() {
        if (mStreamer != null) {
            mStreamer.shutdownPreview();
        }
        mPostmortalListener = mListener;
        mListener = null;

        // while detached, follow device rotation with the sensor
        if (mLiveRotation && (mStreamer != null)) {
            // The sensor is skipped while exiting or when the device has no game rotation vector
            // sensor.
            if ((mSensorManager != null) && !mExiting) {
                Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
                if (sensor != null) {
                    mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }
        if (mTalkbackPlayer != null) {
            mTalkbackPlayer.setIndicator(null, null);
        }
    }

    /**
     * Turns game rotation vector readings into display rotations while detached: readings are
     * throttled to one per 100 ms, the axes are remapped for an upright device, and changes are
     * applied at most once per 500 ms.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.nanoTime();
        long delta = now - mLastOrientationReportTime;
        if (delta < ORIENTATION_CHECK_PERIOD_NS) {
            return;
        }
        mLastOrientationReportTime = now;

        if (event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
            // The rotation vector needs at least four values here; shorter readings are ignored.
            if (event.values.length >= 4) {
                float[] rotationMatrix = new float[16];
                float[] angles = new float[3];
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z,
                        rotationMatrix);
                SensorManager.getOrientation(rotationMatrix, angles);

                // Roll in degrees is shifted into 0 to 360. For example an angles[2] of minus pi/2
                // gives 180 + 90 = 270, which getRotation maps to ROTATION_90.
                double roll = 180 - angles[2] / Math.PI * 180;
                double pitch = angles[1] / Math.PI * 180;  // [-90, 90]

                // Only pitches between -30 and 60 degrees are used, so lying nearly flat or tilted
                // far back does not change the rotation.
                if ((pitch > -30) && (pitch < 60)) {
                    int orientation = getRotation(roll);
                    // getRotation returns -1 inside the dead bands between sectors; that, or an
                    // unchanged rotation, leaves everything as it is.
                    if ((orientation >= 0) && (orientation != mRotation)) {
                        delta = now - mLastOrientationChangeTime;
                        if (delta > ORIENTATION_CHANGE_PERIOD_NS) {
                            setRotation(orientation);
                            mLastOrientationChangeTime = now;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Maps a display rotation to a video orientation relative to mNormalOrientation. For example
     * when mNormalOrientation is PORTRAIT, ROTATION_90 makes landscape false, which the second
     * check turns into LANDSCAPE; ROTATION_0 gives PORTRAIT.
     */
    public void setRotation(int rotation) {
        final boolean landscape = ((rotation == android.view.Surface.ROTATION_0) ||
                (rotation == android.view.Surface.ROTATION_180));
        int videoOrientation = (landscape
                ? StreamerGL.ORIENTATIONS.LANDSCAPE
                : StreamerGL.ORIENTATIONS.PORTRAIT);
        if (mNormalOrientation == StreamerGL.ORIENTATIONS.PORTRAIT) {
            videoOrientation = (landscape
                    ? StreamerGL.ORIENTATIONS.PORTRAIT
                    : StreamerGL.ORIENTATIONS.LANDSCAPE);
        }
        setRotation(videoOrientation, rotation);
    }

    /**
     * The display rotation is always applied; the video orientation is applied only when
     * orientation is not locked, that is unless live rotation, lock-on-start and an active
     * broadcast all hold. mOrientation is stored anyway, so startBroadcast can apply it later.
     */
    public void setRotation(int videoOrientation, int rotation) {
        mRotation = rotation;
        mOrientation = videoOrientation;
        if (mStreamer != null) {
            mStreamer.setDisplayRotation(rotation);
            if (!mLiveRotation || !mLockOrientation || !isBroadcastOn()) {
                mStreamer.setVideoOrientation(videoOrientation);
                mLockedOrientation = videoOrientation;
            }
        }
    }

    public int getLockedOrientation() {
        return mLockedOrientation;
    }

    /**
     * Splits roll into four 60-degree sectors separated by 30-degree dead bands, which act as
     * hysteresis. For example 100 gives ROTATION_270, 345 gives ROTATION_180, and 45 gives -1.
     */
    public int getRotation(double rawValue) {
        if ((rawValue > 330) || (rawValue < 30)) {
            return android.view.Surface.ROTATION_180;
        }
        if ((rawValue > 60) && (rawValue < 120)) {
            return android.view.Surface.ROTATION_270;
        }
        if ((rawValue > 150) && (rawValue < 210)) {
            return android.view.Surface.ROTATION_0;
        }
        if ((rawValue > 240) && (rawValue < 300)) {
            return android.view.Surface.ROTATION_90;
        }
        return -1;  // unknown
    }

    /**
     * Returns null on success, or the translated error text. One library connection is created per
     * configured connection, and ones that fail to create are skipped; if none was created and
     * recording did not start either, the start fails with unknown_fail.
     */
    public String startBroadcast() {
        int errorCode = mSetupMode ? R.string.notification_setup_cant_start : canStart();
        if (errorCode == 0) {
            // The connection list is read again here after canStart already read it once.
            final List<Connection> connections = SettingsUtils.connections();
            for (Connection connection : connections) {
                createConnection(connection);
            }
            mIsRecordOn = startRecord();
            if (mConnectionId.isEmpty() && !mIsRecordOn) {
                errorCode = R.string.unknown_fail;
            } else {
                mBroadcastOn = true;
                mBroadcastStartTime = System.currentTimeMillis();
                if (mOverlayManager != null) {
                    mOverlayManager.setPauseMode(this, OverlayManager.PauseMode.Off);
                }
                // Applies the latest orientation tracked while idle, since the stream's
                // orientation may be locked from here on.
                mStreamer.setVideoOrientation(mOrientation);
                mStopAction.title = getString(R.string.action_title_stop);
                // The conditioner is started only when there is at least one network connection,
                // not for recording alone.
                if ((mConditioner != null) && !mConnectionId.isEmpty()) {
                    mConditioner.start(mStreamer);
                }
            }
            notifyClient();
        }

        String errorMessage = null;
        // The notification shows either the error or connecting; the status id is only translated
        // into the returned message when there is an error.
        final int statusId = (errorCode != 0) ? errorCode : R.string.notification_connecting;
        if (errorCode != 0) {
            errorMessage = getString(errorCode);  // caller needs translated message for error code
        }
        setNotificationText(statusId);
        return errorMessage;
    }

    /**
     * Clearing mBroadcastOn first makes any pending RetryRunnable return without reconnecting, and
     * releaseConnections also resets the retry count; with standby enabled the overlay switches to
     * PreStandby.
     */
    public void stopBroadcast() {
        mBroadcastOn = false;
        if (SettingsUtils.standbyEnabled(this) && mOverlayManager != null) {
            mOverlayManager.setPauseMode(this, OverlayManager.PauseMode.PreStandby);
        }
        stopRecord();
        releaseConnections();
        notifyClient();
        mStopAction.title = getString(R.string.action_title_start);
        setNotificationText(R.string.notification_idle);
    }

    /**
     * Snapshots are not taken in radio mode, or while video capture is not running.
     */
    public void snapshot() {
        if (mRadioMode) {
            return;
        }
        if ((mStreamer != null) && (mVideoCaptureState == Streamer.CAPTURE_STATE.STARTED)) {
            StorageUtils.takeSnapshot(this, mStreamer);
        }
    }

    public void toggleFlash() {
        if ((mStreamer != null) && (mVideoCaptureState == Streamer.CAPTURE_STATE.STARTED)) {
            mStreamer.toggleTorch();
        }
    }

    /**
     * Switches to the next camera. Pending focus is dropped because it targets the old camera,
     * zoom steps are rebuilt lazily since the maximum zoom differs per camera, and the scale
     * factor is read back from the new camera.
     */
    public void flip() {
        if (mStreamer == null) {
            return;
        }
        if (mConditioner != null) {
            mConditioner.pause();
        }
        mHandler.removeCallbacks(mFocusRunnable);
        mStreamer.flip();
        mZoomSteps = null;
        mScaleFactor = mStreamer.getZoom(mStreamer.getActiveCameraId(), mStreamer.getActivePhysicalCameraId());

        // updateFpsRanges resumes the conditioner paused above, but only while broadcasting.
        updateFpsRanges();
        mActiveCameraId = mStreamer.getActiveCameraId();
        mActivePhysicalCameraId = mStreamer.getActivePhysicalCameraId();
        if (mListener != null) {
            mListener.changeCamera(mActiveCameraId, mActivePhysicalCameraId, mStreamer.getFocusMode());
        }
    }

    /**
     * Looks up the active camera by id in a freshly read camera list and passes its fps ranges to
     * the conditioner; if no entry matches, the previous ranges stay in place.
     */
    private void updateFpsRanges() {
        if (mConditioner == null) {
            return;
        }
        final List<CameraInfo> cameraList = CameraManager.getCameraList(this, mUseCamera2);
        final String cameraId = mStreamer.getActiveCameraId();
        for (CameraInfo cameraInfo : cameraList) {
            if (cameraInfo.cameraId.equals(cameraId)) {
                final Streamer.FpsRange[] fpsRanges = cameraInfo.fpsRanges;
                mConditioner.setFpsRanges(fpsRanges);
                break;
            }
        }
        if (mBroadcastOn) {
            mConditioner.resume();
        }
    }

    public StreamerGL getStreamer() {
        return mStreamer;
    }

    /**
     * Reports 1 when there is no video, so callers always get a usable scale.
     */
    public float getZoom() {
        if (mRadioMode || mStreamer == null) {
            return 1;
        }
        if (mVideoCaptureState != Streamer.CAPTURE_STATE.STARTED) {
            return 1;
        }
        return mScaleFactor;
    }

    public boolean isZoomSupported() {
        return !mRadioMode && mStreamer != null && isStreamerReady() && mStreamer.isZoomSupported();
    }

    /**
     * Clamps the scale to 1 through the maximum zoom, skips changes below 0.01 unless zooming
     * fully out, and rounds to two decimals. For example a request of 3.456 with maximum 8 and
     * current zoom 2 gives 3.46 and returns true; a request of 0.5 becomes 1 and is always
     * applied.
     */
    public boolean zoom(float scale) {
        if (mRadioMode || mStreamer == null) {
            return false;
        }
        if (mVideoCaptureState != Streamer.CAPTURE_STATE.STARTED) {
            return false;
        }
        float maxScale = mStreamer.getMaxZoom();
        mScaleFactor = Math.max(1, Math.min(scale, maxScale));
        float delta = Math.abs(mScaleFactor - mStreamer.getZoom());
        if ((mScaleFactor > 1) && (delta < 0.01f)) {
            return false;
        }
        mScaleFactor = (float)Math.round(mScaleFactor * 100) / 100;
        mStreamer.zoomTo(mScaleFactor);
        return true;
    }

    /**
     * Steps are built from the maximum zoom on first use and cleared by flip; findNextZoom picks
     * the step after or before the current scale factor.
     */
    public void zoom(boolean zoomIn) {
        if (mRadioMode || mStreamer == null) {
            return;
        }
        if (mVideoCaptureState != Streamer.CAPTURE_STATE.STARTED) {
            return;
        }
        if (mZoomSteps == null) {
            mZoomSteps = new ArrayList<>();
            SettingsUtils.fillZoomSteps(mZoomSteps,  mStreamer.getMaxZoom());
        }
        float zoom = SettingsUtils.findNextZoom(zoomIn, mZoomSteps, mStreamer.getMaxZoom(), mScaleFactor);
        zoom(zoom);
    }

    /**
     * Asks the library for the current lens state; the result arrives in mCaptureCallback on
     * mHandler, which applies the lock.
     */
    public void lock() {
        if (mStreamer != null) {
            mStreamer.getLensState(mCaptureCallback);
        }
    }

    /**
     * Resuming without standby means flipping back to the camera that pause switched off; with no
     * saved camera nothing was paused that way, so the method returns early and leaves silence
     * unchanged. With standby the camera stayed on, so only the silence is restored to the user's
     * mute state.
     */
    public void cancelPause() {
        if (isStreamerReady()) {
            if (!SettingsUtils.standbyEnabled(this)) {
                if (mPausedCameraId != null) {
                    mStreamer.flip(mPausedCameraId, null);
                    mPausedCameraId = null;
                } else {
                    return;
                }
            }
            mStreamer.setSilence(mIsMuted);

            mPauseAction.title = getString(R.string.action_title_pause);
            if (mListener != null) {
                // The restored camera may deliver a different frame size, so the client is told to
                // adjust the preview aspect ratio.
                final Streamer.Size incomingVideoSize = mStreamer.getActiveCameraVideoSize();
                mListener.updatePreviewRatio(incomingVideoSize);
            }
        }
    }

    /**
     * Returns true when the pause state changed. With standby enabled, pressing pause while idle
     * first starts the broadcast and then pauses it, which shows the Standby overlay since nothing
     * was broadcasting before; without standby, pausing is only possible during a broadcast.
     */
    public boolean togglePause() {
        if (!isStreamerReady()) {
            return false;
        }

        boolean standby = SettingsUtils.standbyEnabled(this);
        boolean broadcasting = isBroadcastOn();
        if (!broadcasting) {
            if (standby) {
                startBroadcast();
            } else {
                return false;
            }
        }

        if (isPaused()) {
            cancelPause();
            if (mOverlayManager != null) {
                mOverlayManager.setPauseMode(this, OverlayManager.PauseMode.Off);
            }
        } else {
            // Without standby, pausing switches the camera off by flipping to no camera, after
            // saving the active camera so cancelPause can return to it.
            if (!standby) {
                mPausedCameraId = mStreamer.getActiveCameraId();
                if (mPausedCameraId == null) {
                    return false;
                }
                mStreamer.flip(null, null);
            }
            // Pausing always silences audio; cancelPause restores mIsMuted afterwards instead of
            // simply unsilencing.
            mStreamer.setSilence(true);

            mPauseAction.title = getString(R.string.action_title_resume);
            if (mOverlayManager != null) {
                mOverlayManager.setPauseMode(this, broadcasting
                        ? OverlayManager.PauseMode.Pause
                        : OverlayManager.PauseMode.Standby);
            }
        }
        return true;
    }

    /**
     * The mute flag is kept even without a streamer; the notification action title changes to
     * offer the opposite action.
     */
    public boolean toggleMute() {
        mIsMuted = !mIsMuted;

        if (mStreamer != null) {
            mStreamer.setSilence(mIsMuted);
        }
        mMuteAction.title = mIsMuted
                ? getString(R.string.action_title_unmute)
                : getString(R.string.action_title_mute);
        return mIsMuted;
    }

    public boolean isMuted() {
        return mIsMuted;
    }

    /**
     * Pause is read from the overlay's pause mode, and only while broadcasting; without an overlay
     * manager the service is never seen as paused.
     */
    public boolean isPaused() {
        if (isBroadcastOn() && (mOverlayManager != null)) {
            OverlayManager.PauseMode pauseMode = mOverlayManager.getPauseMode();
            return OverlayManager.PauseMode.Pause == pauseMode || OverlayManager.PauseMode.Standby == pauseMode;
        }
        return false;
    }

    /**
     * STARTED optionally turns off mirroring for the front camera; STOPPED needs nothing; any
     * other state is a failure that releases the streamer, keeps the service running and shows the
     * failure text.
     */
    @Override
    public void onVideoCaptureStateChanged(Streamer.CAPTURE_STATE state) {
        mVideoCaptureState = state;
        switch (state) {
            case STARTED:
                if (SettingsUtils.picturesAsPreviewed(this)) {
                    if (mStreamer != null) {
                        mStreamer.setFrontMirror(false, false);
                    }
                }
                break;
            case STOPPED:
                break;
            default:
                releaseStreamer(false);
                SpannableString body = formattedBody(
                        getString(
                                (state == Streamer.CAPTURE_STATE.ENCODER_FAIL) ? R.string.video_status_encoder_fail :
                                        R.string.video_status_fail
                        )
                );
                mBuilder.setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_stat_qwe)
                        .setLargeIcon((Bitmap) null)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setContentText(body);
                mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
                break;
        }
    }

    /**
     * Same handling as video: only STARTED and STOPPED are normal, any other state releases the
     * streamer and shows an audio failure text.
     */
    @Override
    public void onAudioCaptureStateChanged(Streamer.CAPTURE_STATE state) {
        mAudioCaptureState = state;
        switch (state) {
            case STARTED:
            case STOPPED:
                break;
            default:
                releaseStreamer(false);
                SpannableString body = formattedBody(getString(
                        (state == Streamer.CAPTURE_STATE.ENCODER_FAIL) ? R.string.audio_status_encoder_fail :
                                R.string.audio_status_fail
                ));
                mBuilder.setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_stat_qwe)
                        .setLargeIcon((Bitmap) null)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setContentText(body);
                mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
                break;
        }
    }

    /**
     * Events for ids not in mConnectionId, such as connections already released, are ignored.
     * INITIALIZED and CONNECTED reset statistics; any state other than those, SETUP and RECORD
     * tears the connection down, records the error and schedules a retry.
     */
    @Override
    public void onConnectionStateChanged(int id, Streamer.CONNECTION_STATE state, Streamer.STATUS status, JSONObject stats) {
        if (mConnectionId.containsKey(id)) {
            String errorMessage;
            int retryDelay;
            mConnectionState.put(id, state);
            switch (state) {
                case INITIALIZED:
                case CONNECTED:
                    ConnectionStatistics connS = mConnectionStatistics.get(id);
                    if (connS != null) {
                        connS.init();
                    }
                    break;
                case SETUP:
                    break;
                case RECORD:
                    break;
                default:
                    // The connection is read before releaseConnection removes it from the map,
                    // since its name and url are needed for the error and the retry.
                    final Connection connection = mConnectionId.get(id);

                    releaseConnection(id);

                    errorMessage = ErrorMessage.connectionErrorMsg(this, connection, status, stats);
                    if (!errorMessage.isEmpty()) {
                        if (mListener != null) {
                            mListener.onConnectionError(errorMessage);
                        }
                        // A message with exactly one colon, such as Server: refused, is split into
                        // two parts for the notification_error template; any other message is used
                        // as it is.
                        final String[] parts = errorMessage.split(":");
                        final String shortMsg;
                        if (parts.length == 2) {
                            shortMsg = getString(R.string.notification_error, parts[0], parts[1]);
                        } else {
                            shortMsg = errorMessage;
                        }
                        mConnectionErrors.put(connection.name, shortMsg);
                    }

                    // An authentication failure is never retried. Otherwise the retry waits 3000
                    // ms when the network is connected and 10000 ms when it is not.
                    if (status != Streamer.STATUS.AUTH_FAIL) {
                        retryDelay = SettingsUtils.isConnected(this) ? 3000 : 10000;
                        mHandler.postDelayed(new RetryRunnable(connection), retryDelay);
                        mRetryPending++;
                    }
                    // If nothing is left (no connection, no retry, no recording), the broadcast
                    // ends here.
                    maybeStopBroadcast();
                    break;
            }
        }
    }

    /**
     * Reconnects one connection after a delay. It returns at once if the broadcast was stopped or
     * the retry count was reset, and it decrements the count before reconnecting so
     * maybeStopBroadcast sees the right total if the reconnect fails.
     */
    public class RetryRunnable implements Runnable {
        private final Connection connection;

        public RetryRunnable(Connection connection) {
            this.connection = connection;
        }

        @Override
        public void run() {
            if (!mBroadcastOn || (mRetryPending <= 0)) {
                return;
            }
            --mRetryPending;
            if (isStreamerReady()) {
                createConnection(connection);
            }
            maybeStopBroadcast();
        }
    }

    /**
     * Uses IMPORTANCE_MIN and no badge, so the ongoing notification stays as unobtrusive as the
     * system allows.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        CharSequence name = getString(R.string.channel_name);
        String description = getString(R.string.channel_description);
        int importance = NotificationManager.IMPORTANCE_MIN;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        channel.setShowBadge(false);

        mNotificationManager.createNotificationChannel(channel);
    }

    /**
     * Notification texts can contain HTML, such as the <br> separators added in
     * buildNotificationContent, so they are parsed before display.
     */
    private SpannableString formattedBody(String body) {
        return new SpannableString(Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Posts to the client's own handler rather than calling it directly; nothing is posted when
     * there is no client or the client has no handler.
     */
    private void notifyClient() {
        if ((mListener != null) && (mListener.getHandler() != null)) {
            mListener.getHandler().post(new StreamerServiceRunnable(this, 1));
        }
    }

    /**
     * With no connection and no retry left, recording alone keeps the broadcast on and switches
     * the warning text; otherwise the broadcast stops.
     */
    private void maybeStopBroadcast() {
        if (!haveConnectionsOrRetry()) {
            if (isRecordOn()) {
                mRecOnlyWarning = R.string.recording_to_file;
            } else {
                stopBroadcast();
            }
        }
    }

    /**
     * Always false without a streamer, which also makes isBroadcastOn false after release.
     */
    private boolean haveConnectionsOrRetry() {
        return (mStreamer != null) && ((mConnectionId.size() > 0) || (mRetryPending > 0));
    }

    /**
     * The content intent reopens the streaming screen; SINGLE_TOP with CLEAR_TOP brings an
     * existing instance forward instead of stacking a new one.
     */
    private void startForeground() {
        final Intent managerIntent = new Intent(this, StreamerServiceActivity.class);
        managerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent intent = PendingIntent.getActivity(this, 0, managerIntent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(intent);
        startForeground(NOTIFY_ID, mBuilder.build());
        mExiting = false;
    }

    /**
     * Replaces the notification text and rebuilds the action list: while broadcasting it shows
     * stop, pause (not in radio mode) and mute; while idle it shows the start/stop button and
     * exit.
     */
    @SuppressLint("RestrictedApi")
    private void setNotificationText(int resId) {
        SpannableString body = formattedBody(getString(resId));
        mBuilder.setWhen(System.currentTimeMillis())
                .setSmallIcon(mBroadcastOn ? android.R.drawable.stat_sys_upload : R.drawable.ic_stat_qwe)
                .setLargeIcon(mErrorIcon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentText(body);
        // mActions is a restricted field of the builder, so it is cleared directly before the
        // actions are added again.
        mBuilder.mActions.clear();
        mBuilder.addAction(mStopAction);
        if (mBroadcastOn) {
            if (!mRadioMode) {
                mBuilder.addAction(mPauseAction);
            }
            mBuilder.addAction(mMuteAction);
        } else {
            mBuilder.addAction(mExitAction);
        }
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
    }

    /**
     * Does nothing if a streamer exists. It reads settings, configures the builder and cameras,
     * builds the streamer, registers the Bluetooth receiver, starts capture and then the
     * statistics timer. Returning early for a missing camera leaves mStreamer null and starts no
     * timer, so the next attach tries again.
     */
    @SuppressLint("RestrictedApi")
    private void createStreamer(Surface surface, Streamer.Size surfaceSize, int videoOrientation, int displayRotation) {
        if (mStreamer != null) {
            return;
        }

        mRotation = displayRotation;
        mOrientation = videoOrientation;
        mLockedOrientation = videoOrientation;

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mRadioMode = SettingsUtils.radioMode(this);
        final Streamer.CONCURRENT_CAMERA_MODE cameraMode = SettingsUtils.concurrentCameraMode(this);
        final boolean swapSizes;
        // Concurrent camera mode turns off live rotation and orientation lock and forces Camera2;
        // otherwise each comes from settings, with Camera2 read only outside radio mode.
        if (cameraMode == Streamer.CONCURRENT_CAMERA_MODE.OFF) {
            mLiveRotation = SettingsUtils.liveRotation(this);
            mLockOrientation = SettingsUtils.lockOrientationOnStreamStart(this);
            swapSizes = SettingsUtils.verticalVideo(this, false);
            if (!mRadioMode) {
                mUseCamera2 = SettingsUtils.isUsingCamera2(this);
            }
        } else {
            mLiveRotation = false;
            mLockOrientation = false;
            swapSizes = SettingsUtils.verticalVideo(this, true);
            mUseCamera2 = true;
        }

        StreamerGLBuilder builder = new StreamerGLBuilder();
        builder.setContext(this);
        builder.setListener(this);
        builder.setUserAgent("Larix/null");

        // AudioConfig
        final AudioConfig audioConfig = SettingsUtils.audioConfig(this);
        builder.setAudioConfig(audioConfig);

        // VideoConfig
        VideoConfig videoConfig = mRadioMode ? null : SettingsUtils.newVideoConfig(this);

        // camera
        if (!mRadioMode) {
            builder.setCamera2(mUseCamera2);
            SettingsUtils.readDefaultLensSetup(this, mFocusMode, mUseCamera2);
            builder.setFocusMode(mFocusMode);
            mCameraList = CameraManager.getCameraList(this, mUseCamera2);
            // With no cameras, or no active camera found, the method returns before build, leaving
            // mStreamer null.
            if (mCameraList == null || mCameraList.size() == 0) {
                return;
            }

            final CameraInfo cameraInfo = SettingsUtils.getActiveCameraInfo(this, mCameraList);
            if (cameraInfo == null) {
                return;
            }

            final Streamer.Size captureSize;
            Streamer.FpsRange[] fpsRanges = null;
            if (cameraMode == Streamer.CONCURRENT_CAMERA_MODE.OFF) {
                captureSize = SettingsUtils.findVideoSize(this, cameraInfo);
            } else {
                captureSize = SettingsUtils.concurrentCameraVideoSize(this);
            }
            // For vertical video the capture width and height are swapped before verification, so
            // 1920x1080 becomes 1080x1920.
            videoConfig.videoSize = SettingsUtils.verifyResolution(videoConfig.type,
                    swapSizes ? new Streamer.Size(captureSize.height, captureSize.width) : captureSize);
            if (cameraMode == Streamer.CONCURRENT_CAMERA_MODE.OFF) {
                videoConfig.fps = SettingsUtils.findFps(this, cameraInfo.fpsRanges);
            } else {
                videoConfig.fps = SettingsUtils.concurrentCameraFps(this);
            }

            videoConfig.type = SettingsUtils.videoType(this);
            videoConfig.profileLevel = SettingsUtils.profileLevel(this, videoConfig.type);
            videoConfig.keyFrameInterval = SettingsUtils.keyFrameInterval(this);
            videoConfig.bitRate = SettingsUtils.videoBitRate(this, videoConfig);
            videoConfig.bitRateMode = SettingsUtils.videoBitRateMode(this, videoConfig.type);

            builder.setVideoConfig(videoConfig);

            builder.setSurface(surface);
            builder.setSurfaceSize(surfaceSize);
            builder.setFullView(SettingsUtils.fullScreenPreview(this));
            builder.setVideoOrientation(videoOrientation);
            builder.setDisplayRotation(displayRotation);
            // ROTATION_0 and ROTATION_180 count as the device's landscape rotations here, matching
            // setRotation(int).
            final boolean landscapeDevice = (displayRotation == Surface.ROTATION_0) ||
                    (displayRotation == Surface.ROTATION_180);
            // The natural orientation is LANDSCAPE exactly when a landscape rotation pairs with
            // portrait video or the reverse. For example ROTATION_0 with PORTRAIT video gives
            // PORTRAIT, while ROTATION_90 with PORTRAIT video gives LANDSCAPE.
            mNormalOrientation = (landscapeDevice != (videoOrientation == StreamerGL.ORIENTATIONS.PORTRAIT))
                    ? StreamerGL.ORIENTATIONS.LANDSCAPE
                    : StreamerGL.ORIENTATIONS.PORTRAIT;

            if (cameraMode == Streamer.CONCURRENT_CAMERA_MODE.OFF) {
                // addCameras reports whether flipping is possible; the builder then holds the
                // chosen camera and physical camera ids.
                mCanFlip = CameraListUtils.addCameras(this, builder, mCameraList, cameraInfo, captureSize, mUseCamera2);
                mActiveCameraId = builder.getCameraId();
                mActivePhysicalCameraId = builder.getPhysicalCameraId();
                fpsRanges = cameraInfo.fpsRanges;
            } else {
                // In concurrent mode a null camera id means no usable camera set, and the method
                // returns without building.
                mActiveCameraId = CameraListUtils.addConcurrentCameras(this, builder, mCameraList, captureSize, videoConfig.fps);
                if (mActiveCameraId == null) {
                    return;
                }
                mCanFlip = true;
                mActivePhysicalCameraId = null;
            }
            builder.setConcurrentCameraMode(cameraMode);
            // The capture size doubles as the grid size sent to the client with the camera info.
            mGridSize = captureSize;

            // LensSettingsHolder
            LensSettingsHolder.getInstance().init(mCameraList, mFocusMode);

            // The client gets camera and video info at creation time with the torch reported off;
            // requestCameraInfo resends it later with the real torch state.
            if (mListener != null) {
                mListener.updateCameraInfo(mFocusMode, mCameraList, mUseCamera2, mActiveCameraId, mActivePhysicalCameraId, mGridSize, false);
                mListener.updateVideoInfo(videoConfig, mUseCamera2);
            }

            // In concurrent mode fpsRanges stays null when the conditioner is created.
            mConditioner = StreamConditionerBase.newInstance(this, videoConfig.bitRate, fpsRanges);
        }

        // queue size configuration
        builder.setMaxBufferItems(SettingsUtils.maxBufferItems(this, audioConfig, videoConfig));

        // Radio mode builds an audio-only streamer; in that case there is no video capture and no
        // overlay manager.
        if (mRadioMode) {
            mStreamer = builder.build(Streamer.MODE.AUDIO_ONLY);
        } else {
            mStreamer = builder.build();
        }

        mUseBluetooth = SettingsUtils.useBluetooth(this);
        if (mUseBluetooth) {
            IntentFilter actionsFilter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            actionsFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            // From Android 13 the register call takes an export flag, and RECEIVER_NOT_EXPORTED
            // keeps other apps from sending to this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {  // android 13
                registerReceiver(mBluetoothScoStateReceiver, actionsFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mBluetoothScoStateReceiver, actionsFilter);
            }
        }

        // If build returned null, the notification and capture steps are skipped, while the
        // statistics timer below still starts.
        if (mStreamer != null) {
            mBuilder.mActions.clear();
            mBuilder.setWhen(System.currentTimeMillis())
                    .addAction(mStopAction)
                    .addAction(mExitAction);
            mNotificationManager.notify(NOTIFY_ID, mBuilder.build());

            // With Bluetooth audio this only requests the SCO link; actual capture starts from the
            // SCO receiver.
            startAudioCapture();

            if (!mRadioMode) {
                mStreamer.startVideoCapture();
                mOverlayManager = new OverlayManager(mStreamer, this, videoConfig.videoSize);
            }
        }

        mIdleTimeout = SettingsUtils.idleTimeoutMillis(this);
        // The timer thread only posts mUpdateStatistics to the main handler, so the update itself
        // runs on the main thread; releaseStreamer cancels it.
        mUpdateStatisticsTimer = new Timer();
        mUpdateStatisticsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(mUpdateStatistics);
            }
        }, 1000, STATISTICS_TIMEOUT);
    }

    public void stopStreamer() {
        releaseStreamer(false);
    }

    /**
     * Tears everything down in dependency order: sensor and timer first, then recording and
     * connections while mStreamer is still set (releaseConnection needs it), then the streamer
     * itself, queued callbacks, overlay, Bluetooth and talkback player. Capture states reset to
     * FAILED at the end.
     */
    @SuppressLint("RestrictedApi")
    private void releaseStreamer(boolean stopSelfNow) {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }

        if (mUpdateStatisticsTimer != null) {
            mUpdateStatisticsTimer.cancel();
            mUpdateStatisticsTimer = null;
        }

        stopRecord();
        releaseConnections();

        if (mStreamer != null) {
            mStreamer.release();
            mStreamer = null;
        }
        mConditioner = null;

        // Drops pending retries, focus and record runnables together, so none of them can run
        // against the released streamer.
        mHandler.removeCallbacksAndMessages(null);

        if (mOverlayManager != null) {
            mOverlayManager.cancel();
            mOverlayManager = null;
        }

        // Stopping SCO and unregistering the receiver can throw, for example if the receiver was
        // never registered; such exceptions are ignored so the rest of the teardown still runs.
        if (mUseBluetooth) {
            try {
                AudioManager am = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
                if (am != null) {
                    am.stopBluetoothSco();
                }
                unregisterReceiver(mBluetoothScoStateReceiver);
            } catch (Exception ignored) {}
            mUseBluetooth = false;
        }

        if (mTalkbackPlayer != null) {
            mTalkbackPlayer.release();
            mTalkbackPlayer = null;
        }

        mVideoCaptureState = mAudioCaptureState = Streamer.CAPTURE_STATE.FAILED;
        // With stopSelfNow the service stops; otherwise it stays in the foreground with a
        // notification left without action buttons until a client attaches again.
        if (stopSelfNow) {
            stopSelf();
        } else {
            mBuilder.mActions.clear();
            mBuilder.setWhen(System.currentTimeMillis());
            mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
        }
    }

    /**
     * Full shutdown used for task removal: marks exiting, removes the foreground notification and
     * stops the service.
     */
    public void stop() {
        mExiting = true;
        stopForeground(true);
        releaseStreamer(true);
    }

    /**
     * Any earlier recording is stopped first, which also clears its timers. The battery check runs
     * every 60 s after a first delay of 60 s, and only when recording actually started.
     */
    private boolean startRecord() {
        stopRecord();
        mRestartRecordInterval = SettingsUtils.recordIntervalMin(this);
        Streamer.MODE mode = mRadioMode ? Streamer.MODE.AUDIO_ONLY : Streamer.MODE.AUDIO_VIDEO;
        boolean recording = StorageUtils.startRecord(this, mStreamer, mode);
        if (recording) {
            mCheckBatteryLevelTimer = new Timer();
            mCheckBatteryLevelTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(mCheckBatteryLevel);
                }
            }, 1000 * 60, 1000 * 60);
        }
        return recording;
    }

    /**
     * Setting the interval to zero stops a radio recording's STOPPED callback from starting a new
     * file, and removing the record runnables cancels any split or stop still queued.
     */
    private void stopRecord() {
        mIsRecordOn = false;
        mRecOnlyWarning = R.string.recording_to_file_initial;
        if (mCheckBatteryLevelTimer != null) {
            mCheckBatteryLevelTimer.cancel();
            mCheckBatteryLevelTimer = null;
        }
        mHandler.removeCallbacks(mCheckBatteryLevel);
        mHandler.removeCallbacks(mStopRecord);
        mHandler.removeCallbacks(mSplitRecord);
        mRestartRecordInterval = 0;
        if (mStreamer != null) {
            mStreamer.stopRecord();
        }
    }

    /**
     * Ids are copied into an array first because releaseConnection removes entries from
     * mConnectionId, which would break iteration over its live key set.
     */
    private void releaseConnections() {
        mRetryPending = 0;
        int size = mConnectionId.size();
        Integer[] idList = new Integer[size];
        mConnectionId.keySet().toArray(idList);
        for (int i = 0; i < size; i++) {
            releaseConnection(idList[i]);
        }
        if (mConditioner != null) {
            mConditioner.stop();
        }

        // The maps are cleared again after the loop, which also removes entries releaseConnection
        // left behind when no streamer existed.
        mConnectionId.clear();
        mConnectionState.clear();
        mConnectionStatistics.clear();
        mConnectionErrors.clear();
        notifyClient();
    }

    /**
     * Creates one library connection from a saved connection, using SRT, RIST or the generic
     * config by url scheme. Unsupported schemes, a URISyntaxException and an id of -1 all leave
     * the connection unregistered without an error.
     */
    private void createConnection(Connection connection) {
        boolean supported = true;
        final String scheme = Uri.parse(connection.url).getScheme();
        if (!SettingsUtils.UriResult.isSupported(scheme)) {
            supported = false;
        }
        if (supported) {
            int id;
            try {
                if (SettingsUtils.UriResult.isSrt(scheme)) {
                    SrtConfig srtConfig = SettingsUtils.toSrtConfig(connection);
                    // An SRT maxbw between 1 and 10499 is replaced by 0 and the client is warned;
                    // for example 5000 becomes 0, while 0 and 20000 stay as they are.
                    if ((srtConfig.maxbw > 0) && (srtConfig.maxbw < 10500)) {
                        srtConfig.maxbw = 0;
                        if (mListener != null) {
                            mListener.onConnectionError(getString(R.string.low_maxbw_warning));
                        }
                    }
                    if (mRadioMode) {
                        srtConfig.mode = Streamer.MODE.AUDIO_ONLY;
                    }
                    id = mStreamer.createConnection(srtConfig);
                } else if (SettingsUtils.UriResult.isRist(scheme)) {
                    RistConfig ristConfig = SettingsUtils.toRistConfig(connection);
                    if (mRadioMode) {
                        ristConfig.mode = Streamer.MODE.AUDIO_ONLY;
                    }
                    id = mStreamer.createConnection(ristConfig);
                } else {
                    ConnectionConfig connectionConfig = SettingsUtils.toConnectionConfig(connection);
                    if (mRadioMode) {
                        connectionConfig.mode = Streamer.MODE.AUDIO_ONLY;
                    } else if (SettingsUtils.UriResult.isRtmp(scheme)) {
                        // HEVC over RTMP only triggers a warning to the client; the connection is
                        // still created.
                        if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mStreamer.getVideoCodecType())) {
                            if (mListener != null) {
                                mListener.onConnectionError(getString(R.string.hevc_over_rtmp_warning, connection.name));
                            }
                        }
                    }
                    id = mStreamer.createConnection(connectionConfig);
                }
                if (id == -1) {
                    return;
                }
            } catch (URISyntaxException ex) {
                return;
            }

            // All three per-id maps are filled only after the library returned a valid id, so they
            // stay keyed alike.
            mConnectionId.put(id, connection);
            mConnectionStatistics.put(id, new ConnectionStatistics());
            if (mConditioner != null) {
                mConditioner.addConnection(id);
            }
        }
    }

    /**
     * Without a streamer nothing is removed from the maps; releaseConnections clears them itself
     * afterwards.
     */
    private void releaseConnection(int id) {
        if (mStreamer != null) {
            if (id != -1) {
                mConnectionId.remove(id);
                mConnectionState.remove(id);
                mConnectionStatistics.remove(id);
                mStreamer.releaseConnection(id);
                if (mConditioner != null) {
                    mConditioner.removeConnection(id);
                }
            }
        }
    }

    /**
     * Returns the string id to show while not ready: missing Bluetooth audio when SCO is in use
     * and audio capture has not started, otherwise a plain wait message.
     */
    public int waitCause() {
        if (mUseBluetooth && (mAudioCaptureState != Streamer.CAPTURE_STATE.STARTED)) {
            return R.string.no_bluetooth;
        } else {
            return R.string.please_wait;
        }
    }

    public boolean isRecordOn() {
        return (mStreamer != null) && mIsRecordOn;
    }

    /**
     * Radio mode needs only audio capture to have started; otherwise both video and audio must
     * have started.
     */
    public boolean isStreamerReady() {
        if (mStreamer == null) {
            return false;
        }
        if (mRadioMode) {
            return mAudioCaptureState == Streamer.CAPTURE_STATE.STARTED;
        }
        return (mVideoCaptureState == Streamer.CAPTURE_STATE.STARTED) && (mAudioCaptureState == Streamer.CAPTURE_STATE.STARTED);
    }

    public boolean isBroadcastOn() {
        return haveConnectionsOrRetry() || isRecordOn();
    }

    /**
     * Builds HTML lines for the notification. With only recording left it shows the recording
     * warning alone. Otherwise each live connection shows its error if one is recorded or else its
     * bandwidth and traffic, and errors for names without a live connection, such as ones awaiting
     * retry, are appended last.
     */
    public void buildNotificationContent(StringBuilder builder, boolean updateStats) {
        if (isRecordOn() && !haveConnectionsOrRetry()) {
            builder.append(getString(mRecOnlyWarning));
            return;
        }
        List<String> names = new ArrayList<>(mConnectionErrors.keySet());
        for (int id : mConnectionId.keySet()) {
            String name = mConnectionId.get(id).name;
            Streamer.CONNECTION_STATE state = mConnectionState.get(id);
            ConnectionStatistics connS = mConnectionStatistics.get(id);
            // Connections with no state reported yet are skipped entirely.
            if (state == null) {
                continue;
            }
            if (updateStats && (connS != null)) {
                if (state == Streamer.CONNECTION_STATE.RECORD) {
                    connS.update(mStreamer, id);
                }
            }
            // Once a connection is in RECORD and has sent data, its earlier error is cleared, so
            // the line switches back to statistics.
            if ((connS != null) && (state == Streamer.CONNECTION_STATE.RECORD) && (connS.getTraffic() > 0)) {
                mConnectionErrors.remove(name);
            }

            // Removing the name leaves in names only errors that belong to no live connection,
            // which the loop below prints.
            names.remove(name);
            if (mConnectionErrors.containsKey(name)) {
                String errorMessage = mConnectionErrors.get(name);
                if ((errorMessage != null) && !errorMessage.isEmpty()) {
                    if (builder.length() > 0) {
                        builder.append("<br>");
                    }
                    builder.append(errorMessage);
                }
            } else if (connS != null) {
                if (builder.length() > 0) {
                    builder.append("<br>");
                }
                builder.append(getString(R.string.notification_statistics,
                        name,
                        mFormatter.bandwidthToString(connS.getBandwidth()),
                        mFormatter.trafficToString(connS.getTraffic())
                ));
            }
        }

        for (String name : names) {
            String errorMessage = mConnectionErrors.get(name);
            if ((errorMessage != null) && !errorMessage.isEmpty()) {
                if (builder.length() > 0) {
                    builder.append("<br>");
                }
                builder.append(errorMessage);
            }
        }
    }

    /**
     * Fills the arrays allocated by mUpdateStatistics. The index advances only for connections
     * with a known state, and a connection without statistics leaves its status entry null.
     */
    public void buildStreamerStats(StreamerStats stats) {
        int index = 0;
        for (int id : mConnectionId.keySet()) {
            String name = mConnectionId.get(id).name;
            Streamer.CONNECTION_STATE state = mConnectionState.get(id);
            ConnectionStatistics connS = mConnectionStatistics.get(id);
            if (state == null) {
                continue;
            }
            if ((connS != null) && (state == Streamer.CONNECTION_STATE.RECORD)) {
                connS.update(mStreamer, id);
            }
            stats.connName[index] = name;
            if (connS != null) {
                stats.connStatus[index] = getString(R.string.connection_stats,
                        mFormatter.bandwidthToString(connS.getBandwidth()),
                        mFormatter.trafficToString(connS.getTraffic())
                );
            }
            ++index;
        }
        stats.isRecording = isRecordOn();
        stats.recOnlyWarning = mRecOnlyWarning;
        stats.retryPending = mRetryPending;
    }

    /**
     * Resends camera info with the current torch state; it does nothing in radio mode, without a
     * client, or before the camera setup in createStreamer finished.
     */
    public void requestCameraInfo() {
        if (mRadioMode) {
            return;
        }
        if (mListener == null) {
            return;
        }
        if (mStreamer == null || mCameraList == null) {
            return;
        }
        if (mActiveCameraId == null || mGridSize == null) {
            return;
        }
        mListener.updateCameraInfo(mFocusMode, mCameraList, mUseCamera2, mActiveCameraId, mActivePhysicalCameraId, mGridSize, mStreamer.isTorchOn());
    }

    /**
     * With Bluetooth only the SCO link is requested, and capture begins when the receiver sees SCO
     * connected; otherwise capture starts directly, with the audio callback only when the audio
     * meter is shown.
     */
    public void startAudioCapture() {
        AudioManager am = (AudioManager)getSystemService(Service.AUDIO_SERVICE);
        if ((mStreamer != null) && (am != null)) {
            if (mUseBluetooth) {
                try {
                    am.startBluetoothSco();
                } catch (Exception ignored) {}
            } else if (SettingsUtils.showAudioMeter(this)) {
                mStreamer.startAudioCapture(mAudioCallback);
            } else {
                mStreamer.startAudioCapture();
            }
        }
    }

    /**
     * Replaces any queued focus request with a new one so rapid calls collapse into one; returns
     * false while capture is not ready.
     */
    public boolean focus() {
        if (isStreamerReady()) {
            mHandler.removeCallbacks(mFocusRunnable);
            mHandler.post(mFocusRunnable);
            return true;
        }
        return false;
    }

    public void setSurfaceSize(Streamer.Size size) {
        if (mStreamer != null) {
            mStreamer.setSurfaceSize(size);
        }
    }

    public void setOverlays(HashSet<Long> overlays) {
        if (mOverlayManager != null) {
            mOverlayManager.updateOverlayList(overlays);
        }
    }

    /**
     * Returns null until createStreamer has set the active camera id; the ids used here are
     * refreshed by createStreamer and flip.
     */
    @Nullable
    public LensSettings getActiveQuickSettings() {
        if (mStreamer == null || mActiveCameraId == null) {
            return null;
        }
        return LensSettingsHolder.getInstance().get(mActiveCameraId, mActivePhysicalCameraId);
    }

    /**
     * When the battery level is critical, recording stops, and the broadcast also ends unless
     * connections or retries remain.
     */
    void handleCriticalBattery() {
        if (SettingsUtils.isBatteryLevelCritical(this)) {
            stopRecord();
            maybeStopBroadcast();
        }
    }

    /**
     * Splits the current recording into a new file; if that fails, recording stops and the
     * broadcast may end.
     */
    void handleSplitRecord() {
        if (mStreamer == null) {
            return;
        }
        if (!StorageUtils.splitRecord(this, mStreamer)) {
            stopRecord();
            maybeStopBroadcast();
        }
    }

    /**
     * Stops only the library recording, leaving the service's flags and timers as they are.
     */
    void stopRecordNow() {
        if (mStreamer != null) {
            mStreamer.stopRecord();
        }
    }

    void focusStreamerNow() {
        if (isStreamerReady()) {
            mStreamer.focus(mFocusMode);
        }
    }

    /**
     * Posts onto a new main-looper Handler, so it can be called from any thread.
     */
    static void postSaveFinished(Uri scannedUri, StreamerService service, String scannedPath) {
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(service, scannedUri, 1, scannedPath));
    }

    /**
     * Reports the saved path only when the scan produced a URI and a client is attached.
     */
    static void notifyListenerSaved(Uri scannedUri, StreamerService service, String scannedPath) {
                    if (scannedUri != null) {
                        if (service.mListener != null) {
                            service.mListener.onSave(scannedPath);
                        }
                    }
    }

    /**
     * A non-empty path returned by StorageUtils is reported at once; otherwise reporting is left
     * to the MediaScanCompletedListener passed in.
     */
    private void onSaveFinished(Uri uri, Streamer.SAVE_METHOD method) {
        String path = StorageUtils.onSaveFinished(this, uri, method, new MediaScanCompletedListener(this, 1));
        if (path != null && !path.isEmpty()) {
            if (mListener != null) {
                mListener.onSave(path);
            }
        }
    }

    @Override
    public void onRecordStateChanged(Streamer.RECORD_STATE state, Uri uri, Streamer.SAVE_METHOD method) {
        switch (state) {
            case STARTED:
                // A positive interval schedules the next action in minutes, so 15 gives 900000 ms:
                // radio mode stops the recording, video mode splits it.
                if (mRestartRecordInterval > 0) {
                    mHandler.postDelayed(mRadioMode ? mStopRecord : mSplitRecord, mRestartRecordInterval * 60 * 1000);
                }
                break;

            case STOPPED:
                onSaveFinished(uri, method);
                // In radio mode a timed stop leads to a fresh audio-only recording here;
                // stopRecord zeroes the interval first, so a stop requested by the user does not
                // restart.
                if (mRestartRecordInterval > 0) {
                    if (mRadioMode) {
                        StorageUtils.startRecord(this, mStreamer, Streamer.MODE.AUDIO_ONLY);
                    }
                }
                break;

            case FAILED:
                // A failed recording counts as recording off, which can end a broadcast that had
                // no connections left.
                mIsRecordOn = false;
                maybeStopBroadcast();
                break;
        }
    }

    @Override
    public void onSnapshotStateChanged(Streamer.RECORD_STATE state, Uri uri, Streamer.SAVE_METHOD method) {
        if (state == Streamer.RECORD_STATE.STOPPED) {
            onSaveFinished(uri, method);
        }
    }

    /**
     * Flipping needs more than one camera and is blocked while paused, since pause may itself have
     * switched the camera off.
     */
    public boolean canFlip() {
        return mCanFlip && !isPaused();
    }

    /**
     * Callbacks to the attached client. Most are called directly from service code running on the
     * main looper; notifyClient posts through the client's own handler instead.
     */
    public interface Listener {
        Handler getHandler();
        void updateStreamerState();
        void updatePreviewRatio(Streamer.Size incomingVideoSize);
        void updateVideoInfo(VideoConfig videoConfig, boolean isCamera2);
        void updateCameraInfo(FocusMode focusMode, List<CameraInfo> cameraList, boolean isCamera2,
                              String activeCameraId, String activePhysicalCameraId, Streamer.Size gridSize, boolean torchOn);
        void updateStatistics(StreamerStats stats);
        void changeCamera(String activeCameraId, String activePhysicalCameraId, FocusMode focusMode);
        void serviceDied();
        void onConnectionError(String message);
        void onSave(String path);
        void onScoStatusChanged(int state);
        void onAudioDelivered(final byte[] buffer, final int offset, final int size);
        void stopForeground();
    }

    /**
     * Per-tick snapshot for the client; the per-connection arrays are indexed in mConnectionId
     * iteration order and can hold null entries.
     */
    public static class StreamerStats {
        double fps;
        long duration;
        String[] connName;
        String[] connStatus;
        boolean[] isPacketLossIncreasing;
        boolean isRecording;
        int recOnlyWarning;
        int retryPending;
    }
}
