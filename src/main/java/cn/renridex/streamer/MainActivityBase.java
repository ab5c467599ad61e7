/*
 * Drives one StreamerGL from the preview surface's lifecycle: the first surface builds it from the
 * settings, later surfaces only resume its preview, and releaseStreamer tears it down together
 * with any broadcast. Going live creates one library connection per configured connection. Three
 * maps keyed by the library's connection id (the Connection, its last state, its statistics) feed
 * the connection rows and the one-second statistics loop. Streamer.Listener callbacks update those
 * maps, retry dropped connections after a delay, and release the streamer when capture fails.
 * Every timer and retry is posted to one main-looper Handler, which onDestroy clears.
 */
package cn.renridex.streamer;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.renridex.streamer.cameramanager.CameraInfo;
import cn.renridex.streamer.cameramanager.CameraListUtils;
import cn.renridex.streamer.cameramanager.CameraManager;
import cn.renridex.streamer.conditioner.StreamConditionerBase;
import cn.renridex.streamer.overlay.OverlayManager;
import cn.renridex.streamer.ui.LensSettings;
import cn.renridex.streamer.ui.LensSettingsHolder;

import com.dorsara.libstream.AudioConfig;
import com.dorsara.libstream.ConnectionConfig;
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

import org.json.JSONObject;

/**
 * The camera screen that owns its StreamerGL (StreamerServiceActivity and StreamerService are the
 * same jobs through a service): preview, going live to every active connection with a status row
 * each, recording with the live session, pause/standby, mute, flip, torch, zoom and focus, the
 * battery and audio meters, and a double back press to exit.
 */
public abstract class MainActivityBase extends ActivityCommons implements Streamer.Listener {
    /**
     * Delay in milliseconds before a dropped connection is created again.
     */
    private static final long RETRY_TIMEOUT = 3000;
    /**
     * Window in milliseconds in which a second back press exits.
     */
    private static final long BACK_EXIT_MS = 2000;
    /**
     * Period in milliseconds of the battery refresh loop while the screen is resumed.
     */
    private static final long BATTERY_UPDATE_MS = 10000;

    protected StreamerGL mStreamerGL;
    protected boolean mBroadcastOn;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the id that StreamerGL.createConnection returns. An entry exists from creation
     * until releaseConnection, and its presence is what marks a connection as part of the current
     * broadcast.
     */
    private final Map<Integer, Connection> mConnectionId = new HashMap<>();
    /**
     * Last state reported for each id. A missing entry means no report yet, which the rows show as
     * connecting.
     */
    private final Map<Integer, Streamer.CONNECTION_STATE> mConnectionState = new HashMap<>();
    private final Map<Integer, ConnectionStatistics> mConnectionStatistics = new HashMap<>();
    /**
     * Starts as FAILED and is reset to FAILED on each release, so isStreamerReady stays false
     * until the listener reports STARTED.
     */
    private Streamer.CAPTURE_STATE mVideoCaptureState = Streamer.CAPTURE_STATE.FAILED;
    private Streamer.CAPTURE_STATE mAudioCaptureState = Streamer.CAPTURE_STATE.FAILED;
    private List<CameraInfo> mCameraList;
    private StreamConditionerBase mConditioner;
    private OverlayManager mOverlayManager;
    private List<Float> mZoomSteps;
    /**
     * Current zoom, which zoom keeps clamped to the range from 1 to the camera's maximum.
     */
    private float mScaleFactor = 1.0f;
    private boolean mIsMuted;
    private boolean mPaused;
    private boolean mIsRecordOn;
    private boolean mBackPressedOnce;
    private int mRetryPending;
    /**
     * Minutes between record splits; 0 means the split timer is not armed.
     */
    private int mRestartRecordInterval;
    private long mBroadcastStartTime;
    private BluetoothMic mBluetoothMic;
    private final Runnable mResetBack = new MainActivityBaseRunner(this, 0);
    private final Runnable mBatteryCheck = new MainActivityBaseRunner(this, 1);
    private final Runnable mSplitRecord = new MainActivityBaseRunner(this, 2);
    private final Runnable mBatteryUpdate = new StopRunnable(this, 0);
    /**
     * Token attached to every pending retry post, so stopBroadcast can cancel all of them with one
     * removeCallbacksAndMessages call.
     */
    private final Object mRetryToken = new Object();

    /**
     * Reposts itself every second from startBroadcast until stopBroadcast removes it.
     */
    private final Runnable mUpdateStatistics = new Runnable() {
        @Override
        public void run() {
            updateStatistics();
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Passes each captured audio buffer to the level meter.
     */
    protected final Streamer.AudioCallback mAudioCallback =
            (id, buffer, size, offset, inputIndex, pts) -> binding.audioLevelMeter.putBuffer(buffer, offset, size);

    private final SurfaceHolder.Callback mPreviewHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {
            // With no streamer (first start, or after a release) the surface builds one; otherwise
            // only the preview resumes on the new surface.
            if (mStreamerGL == null) {
                createStreamer(holder);
            } else {
                mStreamerGL.resumePreview(holder.getSurface(), surfaceSize(holder));
            }
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            if (mStreamerGL != null) {
                mStreamerGL.setSurfaceSize(new Streamer.Size(width, height));
            }
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            if (mStreamerGL != null) {
                // Only the preview stops; the streamer object stays until releaseStreamer.
                mStreamerGL.shutdownPreview();
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Filled in row order, because updateConnectionRows reads these lists by row position.
        mConnectionName.add(binding.connectionName1);
        mConnectionName.add(binding.connectionName2);
        mConnectionStatus.add(binding.connectionStatus1);
        mConnectionStatus.add(binding.connectionStatus2);
        binding.btnFlash.setOnClickListener(v -> flashClick());
        binding.btnExposure.setOnClickListener(v -> shootClick());
        binding.surfaceView.getHolder().addCallback(mPreviewHolderCallback);
        // No connection exists yet, so this hides every row.
        updateConnectionRows();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings may have changed while the screen was away, so they are read again before the
        // meter is set up.
        readPreferences();
        binding.audioLevelMeter.setChannels(SettingsUtils.channelCount(this));
        binding.audioLevelMeter.setVisibility(SettingsUtils.showAudioMeter(this) ? View.VISIBLE : View.INVISIBLE);
        binding.audioLevelMeter.startAnimating();
        // Starts the battery loop, which reposts itself every 10 s until onPause removes it.
        mHandler.post(mBatteryUpdate);
    }

    @Override
    public void onPause() {
        super.onPause();
        binding.audioLevelMeter.pauseAnimating();
        mHandler.removeCallbacks(mBatteryUpdate);
    }

    @Override
    protected void onDestroy() {
        // releaseStreamer stops any broadcast first. Then every pending post, retries and timers
        // included, is dropped, so none runs on a destroyed activity.
        releaseStreamer();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** The preview surface takes the size of its view. */
    private Streamer.Size surfaceSize(SurfaceHolder holder) {
        // Before layout the view reports 0×0, so each side is held at a minimum of 1.
        return new Streamer.Size(Math.max(1, binding.surfaceView.getWidth()), Math.max(1, binding.surfaceView.getHeight()));
    }

    // ---- streamer ----

    private void createStreamer(SurfaceHolder holder) {
        // Builds the streamer from the current settings. If no camera is found or the build fails,
        // it returns with mStreamerGL still null; clicks then see an unready streamer, and the
        // next surface creation tries again.
        StreamerGLBuilder builder = new StreamerGLBuilder();
        builder.setContext(this);
        builder.setListener(this);
        AudioConfig audioConfig = SettingsUtils.audioConfig(this);
        builder.setAudioConfig(audioConfig);
        VideoConfig videoConfig = SettingsUtils.newVideoConfig(this);
        builder.setCamera2(mUseCamera2);
        SettingsUtils.readDefaultLensSetup(this, mFocusMode, mUseCamera2);
        builder.setFocusMode(mFocusMode);
        mCameraList = CameraManager.getCameraList(this, mUseCamera2);
        CameraInfo cameraInfo = SettingsUtils.getActiveCameraInfo(this, mCameraList);
        if (cameraInfo == null) {
            showToast(R.string.no_camera_found);
            return;
        }
        Streamer.Size captureSize = SettingsUtils.findVideoSize(this, cameraInfo);
        // In vertical video the capture size is turned before verification: for example, a
        // 1920×1080 capture asks for a 1080×1920 video.
        videoConfig.videoSize = SettingsUtils.verifyResolution(videoConfig.type,
                mVerticalVideo ? new Streamer.Size(captureSize.height, captureSize.width) : captureSize);
        videoConfig.fps = SettingsUtils.findFps(this, cameraInfo.fpsRanges);
        videoConfig.profileLevel = SettingsUtils.profileLevel(this, videoConfig.type);
        videoConfig.keyFrameInterval = SettingsUtils.keyFrameInterval(this);
        videoConfig.bitRate = SettingsUtils.videoBitRate(this, videoConfig);
        videoConfig.bitRateMode = SettingsUtils.videoBitRateMode(this, videoConfig.type);
        builder.setVideoConfig(videoConfig);
        builder.setSurface(holder.getSurface());
        builder.setSurfaceSize(surfaceSize(holder));
        builder.setFullView(mFullView);
        builder.setVideoOrientation(videoOrientation());
        builder.setDisplayRotation(displayRotation());
        CameraListUtils.addCameras(this, builder, mCameraList, cameraInfo, captureSize, mUseCamera2);
        builder.setMaxBufferItems(SettingsUtils.maxBufferItems(this, audioConfig, videoConfig));
        // The grid uses the capture size, not the possibly turned video size.
        mGridSize = captureSize;
        LensSettingsHolder.getInstance().init(mCameraList, mFocusMode);
        mStreamerGL = builder.build();
        if (mStreamerGL == null) {
            showToast(R.string.video_status_fail);
            return;
        }
        // Created only after a successful build, using the final video bit rate and the camera's
        // fps ranges.
        mConditioner = StreamConditionerBase.newInstance(this, videoConfig.bitRate, cameraInfo.fpsRanges);
        mStreamerGL.startVideoCapture();
        // With Bluetooth, audio capture waits for the SCO link. The callback checks mStreamerGL
        // because it may fire after the streamer is gone or again after a reconnect.
        if (SettingsUtils.useBluetooth(this)) {
            mBluetoothMic = new BluetoothMic(this, () -> {
                if (mStreamerGL != null) {
                    mStreamerGL.startAudioCapture(mAudioCallback);
                }
            });
            mBluetoothMic.start();
        } else {
            mStreamerGL.startAudioCapture(mAudioCallback);
        }
        mOverlayManager = new OverlayManager(mStreamerGL, this, videoConfig.videoSize);
        updatePreviewRatio();
        showVideoInfo(videoConfig, mUseCamera2);
    }

    /**
     * The order matters. The broadcast stops while the streamer still exists, so connections and
     * recording are released through it. The overlay, which was built on the streamer, is
     * cancelled before the streamer is released.
     */
    private void releaseStreamer() {
        stopBroadcast();
        if (mBluetoothMic != null) {
            mBluetoothMic.stop();
            mBluetoothMic = null;
        }
        if (mOverlayManager != null) {
            mOverlayManager.cancel();
            mOverlayManager = null;
        }
        if (mStreamerGL != null) {
            mStreamerGL.release();
            mStreamerGL = null;
        }
        // Marks capture as not running, so isStreamerReady fails until a new streamer reports
        // STARTED for both.
        mVideoCaptureState = mAudioCaptureState = Streamer.CAPTURE_STATE.FAILED;
    }

    @Override
    public void applyStripSettings() {
        // Rebuilds only while not live, since rebuilding would release the live connections.
        if (mStreamerGL != null && !mBroadcastOn) {
            releaseStreamer();
            readPreferences();
            createStreamer(binding.surfaceView.getHolder());
        }
    }

    /** Back from the settings, the next preview surface builds the streamer from them as they now stand. */
    @Override
    public void onSettingsActivityResult(ActivityResult result) {
        super.onSettingsActivityResult(result);
        releaseStreamer();
    }

    /** Granted after the camera could not open: it opens now, and the next tap goes live. */
    @Override
    protected void onBroadcastPermissionsGranted() {
        // A FAILED video state also covers a streamer that was never built.
        if (!mBroadcastOn && mVideoCaptureState == Streamer.CAPTURE_STATE.FAILED) {
            releaseStreamer();
            createStreamer(binding.surfaceView.getHolder());
        } else {
            broadcastClick();
        }
    }

    private boolean isStreamerReady() {
        return mStreamerGL != null && mVideoCaptureState == Streamer.CAPTURE_STATE.STARTED
                && mAudioCaptureState == Streamer.CAPTURE_STATE.STARTED;
    }

    public boolean shouldUpdateVideoOrientation() {
        // With the orientation lock on, a live broadcast keeps its orientation through rotations;
        // otherwise rotations update it.
        return !(mLockOrientation && mBroadcastOn);
    }

    public void updatePreviewRatio() {
        if (mStreamerGL != null && !mFullView) {
            // The preview frame and the grid frame both follow the active camera's aspect ratio.
            // In full view neither is resized.
            updatePreviewRatio(binding.previewAfl, mStreamerGL.getActiveCameraVideoSize());
            updatePreviewRatio(findViewById(R.id.grid_afl), mStreamerGL.getActiveCameraVideoSize());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mStreamerGL != null && shouldUpdateVideoOrientation()) {
            mStreamerGL.setVideoOrientation(videoOrientation());
            mStreamerGL.setDisplayRotation(displayRotation());
            updatePreviewRatio();
        }
    }

    // ---- broadcast ----

    @Override
    public void broadcastClick() {
        // Stopping asks for confirmation first; starting does not.
        if (mBroadcastOn) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title)
                    .setMessage(R.string.stop_live_question)
                    .setNegativeButton(R.string.dialog_cancel_button, new DialogClickListener(0))
                    .setPositiveButton(R.string.dialog_confirm_button, new DialogClickDispatcher(this, 0))
                    .show();
        } else {
            startBroadcast();
        }
    }

    private void startBroadcast() {
        // Needs a built streamer whose video and audio have both reported STARTED.
        if (!isStreamerReady()) {
            showToast(R.string.please_wait);
            return;
        }
        List<Connection> connections = SettingsUtils.connections();
        boolean record = SettingsUtils.record(this);
        // Recording alone is a valid broadcast. A connection, and a network, are required only
        // when recording is off.
        if (connections.isEmpty() && !record) {
            showToast(R.string.no_uri);
            return;
        }
        if (!SettingsUtils.isConnected(this) && !record) {
            showToast(R.string.not_connected);
            return;
        }
        // Set before connections are created, so listener callbacks about them already see a live
        // broadcast.
        mBroadcastOn = true;
        mBroadcastStartTime = System.currentTimeMillis();
        for (Connection connection : connections) {
            createConnection(connection);
        }
        if (record) {
            mRestartRecordInterval = SettingsUtils.recordIntervalMin(this);
            // mIsRecordOn takes whatever StorageUtils reports, so a failed start leaves the
            // broadcast running without recording.
            mIsRecordOn = StorageUtils.startRecord(this, mStreamerGL);
        }
        // The conditioner starts only when at least one connection was created; unsupported
        // schemes or bad URIs can leave none.
        if (mConditioner != null && !mConnectionId.isEmpty()) {
            mConditioner.start(mStreamerGL);
        }
        commonViewModel.isLiveOn.setValue(true);
        mHandler.post(mUpdateStatistics);
        updateBroadcastUi();
    }

    /** Stops connections and recording. */
    void stopBroadcast() {
        // Returns at once when not live, so releaseStreamer can call this on every release.
        if (!mBroadcastOn) {
            return;
        }
        mBroadcastOn = false;
        mHandler.removeCallbacks(mUpdateStatistics);
        mHandler.removeCallbacks(mSplitRecord);
        // Cancels every pending retry through the token and resets the count to match.
        mHandler.removeCallbacksAndMessages(mRetryToken);
        mRetryPending = 0;
        if (mConditioner != null) {
            mConditioner.stop();
        }
        // Iterates over a copy because releaseConnection removes entries from this map.
        for (Integer id : new ArrayList<>(mConnectionId.keySet())) {
            releaseConnection(id);
        }
        if (mStreamerGL != null && mIsRecordOn) {
            // Zeroed so the split timer is not armed again for this broadcast.
            mRestartRecordInterval = 0;
            mStreamerGL.stopRecord();
        }
        mIsRecordOn = false;
        mPaused = false;
        commonViewModel.isLiveOn.setValue(false);
        updateBroadcastUi();
    }

    private void createConnection(Connection connection) {
        // The scheme picks the config: SRT and RIST have their own builders, and every other
        // supported scheme goes through a URI parse that can fail.
        String scheme = Uri.parse(connection.url).getScheme();
        if (!SettingsUtils.UriResult.isSupported(scheme)) {
            showToast(getString(R.string.connection_status, connection.name, getString(R.string.unsupported_scheme)));
            return;
        }
        int id;
        if (SettingsUtils.UriResult.isSrt(scheme)) {
            id = mStreamerGL.createConnection(SettingsUtils.toSrtConfig(connection));
        } else if (SettingsUtils.UriResult.isRist(scheme)) {
            id = mStreamerGL.createConnection(SettingsUtils.toRistConfig(connection));
        } else {
            try {
                ConnectionConfig config = SettingsUtils.toConnectionConfig(connection);
                id = mStreamerGL.createConnection(config);
            } catch (URISyntaxException e) {
                showToast(R.string.no_uri);
                return;
            }
        }
        // The maps are filled only after the streamer returns an id, so a rejected scheme or URI
        // leaves no row and no statistics.
        mConnectionId.put(id, connection);
        mConnectionStatistics.put(id, new ConnectionStatistics());
        if (mConditioner != null) {
            mConditioner.addConnection(id);
        }
        updateConnectionRows();
    }

    private void releaseConnection(int id) {
        // Removes the id from all three maps, so they stay in step; the streamer releases the id
        // after that.
        mConnectionId.remove(id);
        mConnectionState.remove(id);
        mConnectionStatistics.remove(id);
        if (mConditioner != null) {
            mConditioner.removeConnection(id);
        }
        if (mStreamerGL != null) {
            mStreamerGL.releaseConnection(id);
        }
        updateConnectionRows();
    }

    private void updateBroadcastUi() {
        updatePaused(mPaused, mBroadcastOn);
        binding.recIndicator.setVisibility(mIsRecordOn ? View.VISIBLE : View.INVISIBLE);
        binding.broadcastTime.setVisibility(mBroadcastOn ? View.VISIBLE : View.INVISIBLE);
        updateConnectionRows();
    }

    /** A row per connection of the broadcast: its name, and its state or statistics. */
    private void updateConnectionRows() {
        List<Integer> ids = new ArrayList<>(mConnectionId.keySet());
        // There are at most three rows, so connections beyond the third get none. For example, two
        // ids show rows 0 and 1 and hide row 2.
        View[] rows = {binding.connection, binding.connection1, binding.connection2};
        for (int i = 0; i < rows.length; i++) {
            // Rows follow the HashMap's key order, not the order in which connections were
            // created.
            rows[i].setVisibility(i < ids.size() ? View.VISIBLE : View.GONE);
            if (i < ids.size()) {
                int id = ids.get(i);
                mConnectionName.get(i).setText(mConnectionId.get(id).name);
                Streamer.CONNECTION_STATE state = mConnectionState.get(id);
                ConnectionStatistics statistics = mConnectionStatistics.get(id);
                TextView status = mConnectionStatus.get(i);
                // Statistics show only in the RECORD state; any other state, or no report yet,
                // reads as connecting. Yellow text marks packet loss that grew since the previous
                // sample.
                if (state == Streamer.CONNECTION_STATE.RECORD && statistics != null) {
                    status.setText(getString(R.string.connection_stats,
                            mFormatter.bandwidthToString(statistics.getBandwidth()),
                            mFormatter.trafficToString(statistics.getTraffic())));
                    status.setTextColor(statistics.isDataLossIncreasing() ? android.graphics.Color.YELLOW : android.graphics.Color.WHITE);
                } else {
                    status.setText(R.string.connecting);
                }
            }
        }
    }

    private void updateStatistics() {
        if (mStreamerGL == null) {
            return;
        }
        binding.fps.setText(mFormatter.fpsToString(mStreamerGL.getFps()));
        // Whole seconds since going live. For example, 3 725 000 ms gives 3725 s, which is shown
        // as 1:02:05.
        binding.broadcastTime.setText(mFormatter.timeToString((System.currentTimeMillis() - mBroadcastStartTime) / 1000));
        for (Map.Entry<Integer, ConnectionStatistics> e : mConnectionStatistics.entrySet()) {
            // Only RECORD connections are sampled. The counters were reset by init on CONNECTED,
            // so the first sample measures from that moment.
            if (mConnectionState.get(e.getKey()) == Streamer.CONNECTION_STATE.RECORD) {
                e.getValue().update(mStreamerGL, e.getKey());
            }
        }
        updateConnectionRows();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onConnectionStateChanged(int id, Streamer.CONNECTION_STATE state, Streamer.STATUS status, JSONObject info) {
        Connection connection = mConnectionId.get(id);
        // Reports for ids that are not tracked, such as one already released, are ignored.
        if (connection == null) {
            return;
        }
        mConnectionState.put(id, state);
        switch (state) {
            case CONNECTED:
                ConnectionStatistics statistics = mConnectionStatistics.get(id);
                if (statistics != null) {
                    statistics.init();
                }
                break;
            case DISCONNECTED:
                // Released first, so its row and map entries are gone before a retry creates a new
                // id for the same Connection.
                releaseConnection(id);
                showToast(ErrorMessage.connectionErrorMsg(this, connection, status, info));
                // While live, every drop except an authentication failure is retried after 3 s
                // with the same Connection. mRetryPending counts the retries that have not run
                // yet.
                if (mBroadcastOn && status != Streamer.STATUS.AUTH_FAIL) {
                    mRetryPending++;
                    // Posted with mRetryToken so stopBroadcast can cancel it. The run checks again
                    // because the broadcast may have ended or the streamer may have been released
                    // in the meantime.
                    mHandler.postAtTime(() -> {
                        mRetryPending--;
                        if (mBroadcastOn && mStreamerGL != null) {
                            createConnection(connection);
                        }
                    }, mRetryToken, SystemClock.uptimeMillis() + RETRY_TIMEOUT);
                } else if (mConnectionId.isEmpty() && mRetryPending == 0 && !mIsRecordOn) {
                    // Ends the broadcast only when nothing is left to carry it: no connection, no
                    // pending retry and no recording.
                    stopBroadcast();
                }
                break;
            default:
                break;
        }
        updateConnectionRows();
    }

    @Override
    public void onVideoCaptureStateChanged(Streamer.CAPTURE_STATE state) {
        mVideoCaptureState = state;
        if (state == Streamer.CAPTURE_STATE.STARTED) {
            if (SettingsUtils.picturesAsPreviewed(this)) {
                mStreamerGL.setFrontMirror(false, false);
            }
        } else if (state != Streamer.CAPTURE_STATE.STOPPED) {
            // STOPPED is a normal state. Every other non-STARTED state is a failure that releases
            // the whole streamer, which also ends any broadcast.
            showToast(state == Streamer.CAPTURE_STATE.ENCODER_FAIL ? R.string.video_status_encoder_fail : R.string.video_status_fail);
            releaseStreamer();
        }
    }

    @Override
    public void onAudioCaptureStateChanged(Streamer.CAPTURE_STATE state) {
        mAudioCaptureState = state;
        // Audio follows the same rule as video: any state other than STARTED or STOPPED releases
        // the streamer.
        if (state != Streamer.CAPTURE_STATE.STARTED && state != Streamer.CAPTURE_STATE.STOPPED) {
            showToast(state == Streamer.CAPTURE_STATE.ENCODER_FAIL ? R.string.audio_status_encoder_fail : R.string.audio_status_fail);
            releaseStreamer();
        }
    }

    @Override
    public void onRecordStateChanged(Streamer.RECORD_STATE state, Uri uri, Streamer.SAVE_METHOD method) {
        switch (state) {
            case STARTED:
                binding.recIndicator.setVisibility(View.VISIBLE);
                // Each new file arms the split timer in minutes. For example, 15 gives 900 000 ms.
                if (mRestartRecordInterval > 0) {
                    mHandler.postDelayed(mSplitRecord, mRestartRecordInterval * 60 * 1000L);
                }
                break;
            case STOPPED:
                onSaveFinished(uri, method);
                break;
            case FAILED:
                // Clearing the flag makes the next run of the split timer return early.
                mIsRecordOn = false;
                binding.recIndicator.setVisibility(View.INVISIBLE);
                showToast(R.string.err_record_failed);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSnapshotStateChanged(Streamer.RECORD_STATE state, Uri uri, Streamer.SAVE_METHOD method) {
        if (state == Streamer.RECORD_STATE.STOPPED) {
            onSaveFinished(uri, method);
        }
    }

    private void onSaveFinished(Uri uri, Streamer.SAVE_METHOD method) {
        String path = StorageUtils.onSaveFinished(this, uri, method, new MediaScanCompletedListener(this, 0));
        if (path != null && method != Streamer.SAVE_METHOD.FILE) {
            showToast(getString(R.string.saved_to, path));
        }
    }

    /** A scanned file: the toast goes through the main thread. */
    static void postSaveFinishedToast(Uri uri, MainActivityBase activity, String path) {
        activity.mHandler.post(new DispatchRunnable(activity, uri, 0, path));
    }

    static void showFinishedToast(Uri uri, MainActivityBase activity, String path) {
        // Nothing is shown for a null uri or an activity that is finishing.
        if (uri != null && !activity.isFinishing()) {
            activity.showToast(activity.getString(R.string.saved_to, path));
        }
    }

    /** Split timer: a new file, or the broadcast's end when none can be made. */
    static void callSplitRecord(MainActivityBase activity) {
        if (activity.mStreamerGL == null || !activity.mIsRecordOn) {
            return;
        }
        // A false result means no new file was started. With no connection or pending retry left,
        // the broadcast has nothing else to carry, so it ends.
        if (!StorageUtils.splitRecord(activity, activity.mStreamerGL)) {
            activity.mIsRecordOn = false;
            activity.showToast(R.string.err_record_failed);
            if (activity.mConnectionId.isEmpty() && activity.mRetryPending == 0) {
                activity.stopBroadcast();
            }
            activity.updateBroadcastUi();
        }
    }

    /** A critical battery ends the recording and the broadcast. */
    static void callBatteryLevelCheck(MainActivityBase activity) {
        if (activity.mBroadcastOn && SettingsUtils.isBatteryLevelCritical(activity)) {
            activity.showToast(R.string.video_power_critical);
            activity.stopBroadcast();
        }
    }

    /** Reads the battery level into the battery widget, then checks for a critical level. */
    static void runBatteryUpdate(MainActivityBase activity) {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
        // battery intent without subscribing to updates.
        Intent status = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status != null && activity.batteryBar != null) {
            int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int plugged = status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // Scales the level to a percent: for example, level 45 of scale 50 gives 90. A missing
            // level or a zero scale gives 0.
            int percent = level >= 0 && scale > 0 ? level * 100 / scale : 0;
            activity.batteryBar.setProgress(percent, plugged != 0);
            if (activity.batteryText != null) {
                activity.batteryText.setText(percent + "%");
            }
        }
        // The critical check runs as its own post after the widget update, and then the loop
        // re-arms for 10 s.
        activity.mHandler.post(activity.mBatteryCheck);
        activity.mHandler.postDelayed(activity.mBatteryUpdate, BATTERY_UPDATE_MS);
    }

    static void resetDoubleBackExit(MainActivityBase activity) {
        activity.mBackPressedOnce = false;
    }

    @Override
    public void onBackPressed() {
        // A second press within 2 s exits. mResetBack clears the flag when the window ends.
        if (mBackPressedOnce) {
            super.onBackPressed();
            return;
        }
        mBackPressedOnce = true;
        showToast(R.string.press_again_to_quit);
        mHandler.postDelayed(mResetBack, BACK_EXIT_MS);
    }

    // ---- camera controls ----

    /** Long press: pause (standby while not live when standby is on) or resume. */
    @Override
    public boolean pauseBroadcastClick() {
        if (!isStreamerReady()) {
            return false;
        }
        mPaused = !mPaused;
        if (mOverlayManager != null) {
            // Off when resuming, Pause while live, and Standby while not live.
            mOverlayManager.setPauseMode(this, !mPaused ? OverlayManager.PauseMode.Off
                    : mBroadcastOn ? OverlayManager.PauseMode.Pause : OverlayManager.PauseMode.Standby);
        }
        // Silence follows both pause and mute, so unpausing keeps a muted stream silent, and
        // unmuting keeps a paused one silent.
        mStreamerGL.setSilence(mPaused || mIsMuted);
        updatePaused(mPaused, mBroadcastOn);
        return true;
    }

    @Override
    public void muteClick() {
        if (mStreamerGL == null) {
            return;
        }
        mIsMuted = !mIsMuted;
        mStreamerGL.setSilence(mIsMuted || mPaused);
        updateMuteButton(mIsMuted);
    }

    @Override
    public void flipClick() {
        if (mStreamerGL == null || mPaused) {
            return;
        }
        mStreamerGL.flip();
        // Zoom steps belong to one camera, so they are rebuilt on the next zoom, and the scale
        // starts from the new camera's zoom.
        mZoomSteps = null;
        mScaleFactor = mStreamerGL.getZoom();
        updatePreviewRatio();
    }

    @Override
    public void flashClick() {
        if (isStreamerReady()) {
            mStreamerGL.toggleTorch();
        }
    }

    @Override
    public void shootClick() {
        if (isStreamerReady()) {
            StorageUtils.takeSnapshot(this, mStreamerGL);
        }
    }

    /** A volume key: zooms in or out, flips, or starts and stops, as the volume keys action asks. */
    @Override
    public boolean zoomClick(int keyCode) {
        // 1 starts or stops, 2 flips, 3 zooms. Any other value returns false, which leaves the key
        // to the default handling.
        switch (mVolumeKeysAction) {
            case 1:
                broadcastClick();
                return true;
            case 2:
                flipClick();
                return true;
            case 3:
                if (!isStreamerReady() || !mStreamerGL.isZoomSupported()) {
                    return false;
                }
                if (mZoomSteps == null) {
                    mZoomSteps = new ArrayList<>();
                    // Built once from the camera's maximum zoom and cached until a flip clears
                    // them.
                    SettingsUtils.fillZoomSteps(mZoomSteps, mStreamerGL.getMaxZoom());
                }
                return zoom(SettingsUtils.findNextZoom(keyCode == KeyEvent.KEYCODE_VOLUME_UP, mZoomSteps,
                        mStreamerGL.getMaxZoom(), mScaleFactor));
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a key that was handled is consumed; false lets the default volume handling run.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && zoomClick(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean zoom(float factor) {
        if (!isStreamerReady() || !mStreamerGL.isZoomSupported()) {
            return false;
        }
        // Clamped to the range from 1 to the maximum: for example, 12 with a maximum of 8 zooms to
        // 8, and 0.5 zooms to 1.
        mScaleFactor = Math.max(1.0f, Math.min(factor, mStreamerGL.getMaxZoom()));
        mStreamerGL.zoomTo(mScaleFactor);
        return true;
    }

    @Override
    public void focus(int focusMode, float focusDistance) {
        // Stored even when the streamer is not ready, so a later focus or lock call uses it.
        mFocusMode.focusMode = focusMode;
        mFocusMode.focusDistance = focusDistance;
        if (isStreamerReady()) {
            mStreamerGL.focus(mFocusMode);
        }
    }

    @Override
    public String lock(boolean focusLock, boolean exposureLock, boolean whiteBalanceLock) {
        if (mStreamerGL == null) {
            return null;
        }
        LensSettings lockSettings = LensSettingsHolder.getInstance().get(mStreamerGL.getActiveCameraId(), mStreamerGL.getActivePhysicalCameraId());
        if (lockSettings == null) {
            return null;
        }
        // Called while any lock is active, it works as a toggle: the locks are undone, focus is
        // reapplied, and null is returned.
        if (lockSettings.hasActiveLock()) {
            lockSettings.unlock(mFocusMode);
            mStreamerGL.focus(mFocusMode);
            return null;
        }
        lockSettings.save(mFocusMode);
        // Focus locks only where the lens supports it. If no lock ends up requested, null is
        // returned and nothing is applied.
        lockSettings.focusLocked = lockSettings.isFocusLockSupported() && focusLock;
        lockSettings.exposureLocked = exposureLock;
        lockSettings.wbLocked = whiteBalanceLock;
        if (!lockSettings.hasActiveLock()) {
            return null;
        }
        // Locking needs the lens's current values. They arrive in a capture result delivered on
        // mHandler, and the lock and focus are applied at that point.
        mStreamerGL.getLensState(new Streamer.CaptureCallback() {
            @Override
            public Handler getHandler() {
                return mHandler;
            }

            @Override
            public void onCaptureCompleted(@NonNull TotalCaptureResult result) {
                lockSettings.lock(mFocusMode, result);
                mStreamerGL.focus(mFocusMode);
            }
        });
        // Returned at once, before the capture callback has applied the lock.
        return lockSettings.makeFocusInfo();
    }

    @Override
    public void onOptionSetChange(@NonNull String key, HashSet<Long> value) {
        // Only the active-layers option changes the overlays; every other option set is ignored
        // here.
        if (mOverlayManager != null && key.equals(getString(R.string.layers_active_list_key))) {
            mOverlayManager.updateOverlayList(value);
        }
    }
}
