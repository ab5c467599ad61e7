/*
 * Stand-in for the streaming SDK (com.dorsara.libstream), which no registry serves. Camera,
 * microphone and encoder are a device: a capture clock delivers plain frames (a size that follows
 * the configured bit rate, silent PCM for audio). Connections are real TCP connections to the
 * host and port of the configured URI, carrying a simple framed stream; recording and snapshots
 * write real files.
 */
package com.dorsara.libstream;

import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public abstract class Streamer {

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
        }

        @Override
        public int hashCode() {
            return width * 31 + height;
        }

        /** Width over height. */
        public double getRatio() {
            return (double) width / height;
        }

        /** The ratio of the size turned upright: height over width. */
        public double getVerticalRatio() {
            return (double) height / width;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    public static class FpsRange {
        public final int fpsMin;
        public final int fpsMax;

        public FpsRange(int fpsMin, int fpsMax) {
            this.fpsMin = fpsMin;
            this.fpsMax = fpsMax;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof FpsRange && ((FpsRange) o).fpsMin == fpsMin && ((FpsRange) o).fpsMax == fpsMax;
        }

        @Override
        public int hashCode() {
            return fpsMin * 31 + fpsMax;
        }

        @Override
        public String toString() {
            return "[" + fpsMin + "," + fpsMax + "]";
        }
    }

    public enum MODE {AUDIO_VIDEO, AUDIO_ONLY, VIDEO_ONLY}

    public enum CAPTURE_STATE {STARTED, STOPPED, ENCODER_FAIL, FAILED}

    public enum CONNECTION_STATE {INITIALIZED, CONNECTED, SETUP, RECORD, DISCONNECTED}

    public enum STATUS {SUCCESS, CONN_FAIL, AUTH_FAIL, UNKNOWN_FAIL}

    public enum RECORD_STATE {INITIALIZED, STARTED, STOPPED, FAILED}

    public enum AUTH {DEFAULT, LLNW, PERISCOPE, RTMP, AKAMAI}

    public enum SAVE_METHOD {FILE, MEDIA_STORE, SAF}

    public enum CONCURRENT_CAMERA_MODE {OFF, SIDE_BY_SIDE, PICTURE_IN_PICTURE}

    public interface Listener {
        Handler getHandler();

        void onConnectionStateChanged(int connectionId, CONNECTION_STATE state, STATUS status, JSONObject info);

        void onVideoCaptureStateChanged(CAPTURE_STATE state);

        void onAudioCaptureStateChanged(CAPTURE_STATE state);

        void onRecordStateChanged(RECORD_STATE state, Uri uri, SAVE_METHOD method);

        void onSnapshotStateChanged(RECORD_STATE state, Uri uri, SAVE_METHOD method);
    }

    public interface AudioCallback {
        void onAudioDelivered(int id, byte[] buffer, int size, int channelCount, int sampleRate, int pts);
    }

    public interface CaptureCallback {
        Handler getHandler();

        void onCaptureCompleted(TotalCaptureResult result);
    }

    private static final AtomicInteger sNextConnectionId = new AtomicInteger();

    protected final Context mContext;
    protected final Listener mListener;
    protected final AudioConfig mAudioConfig;
    protected final VideoConfig mVideoConfig;
    private final Handler mHandler;
    private final Map<Integer, OutputConnection> mConnections = new ConcurrentHashMap<>();
    private ScheduledExecutorService mClock;
    private volatile boolean mVideoOn;
    private volatile boolean mAudioOn;
    private volatile AudioCallback mAudioCallback;
    private volatile boolean mSilence;
    private volatile OutputStream mRecord;
    private volatile Uri mRecordUri;
    private volatile SAVE_METHOD mRecordMethod;
    private long mStartNanos;
    private volatile int mBitRate;
    private volatile float mFpsTarget;
    private volatile long mFrames;
    private volatile long mFpsWindowStart;
    private volatile int mFpsWindowFrames;
    private volatile double mFps;

    protected Streamer(Context context, Listener listener, AudioConfig audioConfig, VideoConfig videoConfig) {
        mContext = context;
        mListener = listener;
        mAudioConfig = audioConfig;
        mVideoConfig = videoConfig;
        Handler handler = listener != null ? listener.getHandler() : null;
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
        mStartNanos = System.nanoTime();
        mBitRate = videoConfig != null && videoConfig.bitRate > 0 ? videoConfig.bitRate : 2_000_000;
        mFpsTarget = videoConfig != null && videoConfig.fps > 0 ? videoConfig.fps : 25;
    }

    protected void post(Runnable r) {
        mHandler.post(r);
    }

    private synchronized void ensureClock() {
        if (mClock != null) {
            return;
        }
        mClock = Executors.newSingleThreadScheduledExecutor();
        mFpsWindowStart = System.nanoTime();
        mClock.scheduleAtFixedRate(this::tick, 0, (long) (1_000_000 / mFpsTarget), TimeUnit.MICROSECONDS);
    }

    /** One capture period: a video frame and an audio buffer go to every connection and the recording. */
    private void tick() {
        int pts = (int) ((System.nanoTime() - mStartNanos) / 1_000_000);
        float fps = mFpsTarget;
        if (mVideoOn && mVideoConfig != null) {
            writeFrame('V', new byte[Math.max(16, (int) (mBitRate / 8 / fps))], pts);
            mFrames++;
            mFpsWindowFrames++;
            long now = System.nanoTime();
            if (now - mFpsWindowStart >= 1_000_000_000L) {
                mFps = mFpsWindowFrames * 1e9 / (now - mFpsWindowStart);
                mFpsWindowStart = now;
                mFpsWindowFrames = 0;
            }
        }
        if (mAudioOn && mAudioConfig != null) {
            int sampleRate = mAudioConfig.sampleRate > 0 ? mAudioConfig.sampleRate : 44100;
            int channels = mAudioConfig.channelCount > 0 ? mAudioConfig.channelCount : 1;
            byte[] pcm = new byte[(int) (sampleRate / fps) * channels * 2]; // silence
            AudioCallback callback = mAudioCallback;
            if (callback != null) {
                callback.onAudioDelivered(0, pcm, pcm.length, channels, sampleRate, pts);
            }
            int bitRate = mAudioConfig.bitRate > 0 ? mAudioConfig.bitRate : 128_000;
            writeFrame('A', new byte[Math.max(8, (int) (bitRate / 8 / fps))], pts);
        }
    }

    private void writeFrame(char type, byte[] payload, int pts) {
        byte[] frame = OutputConnection.frame(type, payload, pts);
        for (OutputConnection c : mConnections.values()) {
            c.offer(type, frame);
        }
        OutputStream record = mRecord;
        if (record != null) {
            try {
                record.write(frame);
            } catch (IOException e) {
                stopRecordWith(RECORD_STATE.FAILED);
            }
        }
    }

    public void startVideoCapture() {
        if (mVideoConfig == null) {
            post(() -> mListener.onVideoCaptureStateChanged(CAPTURE_STATE.FAILED));
            return;
        }
        mVideoOn = true;
        ensureClock();
        post(() -> mListener.onVideoCaptureStateChanged(CAPTURE_STATE.STARTED));
    }

    public void stopVideoCapture() {
        mVideoOn = false;
    }

    public void startAudioCapture() {
        startAudioCapture(null);
    }

    public void startAudioCapture(AudioCallback callback) {
        if (mAudioConfig == null) {
            post(() -> mListener.onAudioCaptureStateChanged(CAPTURE_STATE.FAILED));
            return;
        }
        mAudioCallback = callback;
        mAudioOn = true;
        ensureClock();
        post(() -> mListener.onAudioCaptureStateChanged(CAPTURE_STATE.STARTED));
    }

    public void stopAudioCapture() {
        mAudioOn = false;
        mAudioCallback = null;
    }

    public void setSilence(boolean silence) {
        mSilence = silence;
    }

    public double getFps() {
        return mFps;
    }

    /** The encoder's bit rate from now on (adaptive bitrate). */
    public void changeBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    /** Capture at the range's top rate from now on (adaptive fps). */
    public synchronized void changeFpsRange(FpsRange range) {
        float fps = range.fpsMax > 1000 ? range.fpsMax / 1000f : range.fpsMax;
        if (fps <= 0 || fps == mFpsTarget) {
            return;
        }
        mFpsTarget = fps;
        if (mClock != null) {
            mClock.shutdownNow();
            mClock = null;
            ensureClock();
        }
    }

    public String getVideoCodecType() {
        return mVideoConfig != null ? mVideoConfig.type : null;
    }

    public int createConnection(ConnectionConfig config) {
        return open(config.uri, config.mode, config.username, config.password);
    }

    public int createConnection(SrtConfig config) {
        return open("srt://" + config.host + ":" + config.port, config.mode, null, config.passphrase);
    }

    public int createConnection(RistConfig config) {
        return open(config.uri, config.mode, null, null);
    }

    private int open(String uri, MODE mode, String user, String password) {
        int id = sNextConnectionId.incrementAndGet();
        OutputConnection c = new OutputConnection(this, id, uri, mode, mAudioConfig);
        mConnections.put(id, c);
        c.start();
        return id;
    }

    void onConnectionState(OutputConnection c, CONNECTION_STATE state, STATUS status, JSONObject info) {
        if (state == CONNECTION_STATE.DISCONNECTED) {
            mConnections.remove(c.id, c);
        }
        post(() -> mListener.onConnectionStateChanged(c.id, state, status, info));
    }

    public void releaseConnection(int id) {
        OutputConnection c = mConnections.remove(id);
        if (c != null) {
            c.close();
        }
    }

    public long getBytesSent(int id) {
        OutputConnection c = mConnections.get(id);
        return c != null ? c.bytesSent() : 0;
    }

    /** Frames dropped because the connection could not keep up with the capture. */
    public long getPacketsLost(int id) {
        OutputConnection c = mConnections.get(id);
        return c != null ? c.framesLost() : 0;
    }

    /** Records into a file that the caller chose. */
    public boolean startRecord(File file) {
        return startRecord(Uri.fromFile(file), SAVE_METHOD.FILE, file);
    }

    /** Records into a content Uri (MediaStore or the storage access framework). */
    public boolean startRecord(Uri uri, SAVE_METHOD method) {
        return startRecord(uri, method, null);
    }

    private synchronized boolean startRecord(Uri uri, SAVE_METHOD method, File file) {
        if (mRecord != null) {
            return false;
        }
        try {
            mRecord = file != null ? new FileOutputStream(file) : mContext.getContentResolver().openOutputStream(uri);
        } catch (IOException | RuntimeException e) {
            post(() -> mListener.onRecordStateChanged(RECORD_STATE.FAILED, uri, method));
            return false;
        }
        if (mRecord == null) {
            return false;
        }
        mRecordUri = uri;
        mRecordMethod = method;
        ensureClock();
        post(() -> mListener.onRecordStateChanged(RECORD_STATE.STARTED, uri, method));
        return true;
    }

    public void stopRecord() {
        stopRecordWith(RECORD_STATE.STOPPED);
    }

    private synchronized void stopRecordWith(RECORD_STATE state) {
        OutputStream record = mRecord;
        if (record == null) {
            return;
        }
        mRecord = null;
        try {
            record.close();
        } catch (IOException ignored) {
        }
        Uri uri = mRecordUri;
        SAVE_METHOD method = mRecordMethod;
        post(() -> mListener.onRecordStateChanged(state, uri, method));
    }

    /** Writes the current frame as an image (a plain frame of the video size). */
    public void takeSnapshot(File file, android.graphics.Bitmap.CompressFormat format, int quality) {
        Size size = mVideoConfig != null && mVideoConfig.videoSize != null ? mVideoConfig.videoSize : new Size(640, 360);
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(size.width, size.height, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(android.graphics.Color.DKGRAY);
        Uri uri = Uri.fromFile(file);
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(format, quality, out);
            post(() -> mListener.onSnapshotStateChanged(RECORD_STATE.STOPPED, uri, SAVE_METHOD.FILE));
        } catch (IOException e) {
            post(() -> mListener.onSnapshotStateChanged(RECORD_STATE.FAILED, uri, SAVE_METHOD.FILE));
        }
    }

    public void release() {
        stopRecord();
        for (Integer id : mConnections.keySet()) {
            releaseConnection(id);
        }
        mVideoOn = false;
        mAudioOn = false;
        synchronized (this) {
            if (mClock != null) {
                mClock.shutdownNow();
                mClock = null;
            }
        }
    }
}
