/*
 * Registers itself for SCO audio-state and headset-connection broadcasts, then asks the audio
 * manager for SCO. The capture callback runs on every SCO CONNECTED update, so it can run more
 * than once, for example after a headset reconnects. stop turns SCO off and unregisters the
 * receiver, so start must have run first.
 */
package cn.renridex.streamer;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

/**
 * The Bluetooth headset's microphone for the camera screens, as StreamerService uses it: the
 * headset's SCO link is requested, and audio capture starts once the link is up; a headset that
 * connects later asks for the link again.
 */
public class BluetoothMic extends BroadcastReceiver {
    private final Context mContext;
    private final Runnable mStartCapture;

    public BluetoothMic(Context context, Runnable startCapture) {
        mContext = context;
        mStartCapture = startCapture;
    }

    public void start() {
        // From API 33 (TIRAMISU), a receiver registered at runtime must say whether it is
        // exported; older versions use the call without the flag.
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(this, filter);
        }
        // The receiver is registered before SCO is requested, so the state update that answers
        // this request is not missed.
        requestSco();
    }

    public void stop() {
        // Any exception is swallowed. For example, unregistering a receiver that start never
        // registered throws IllegalArgumentException.
        try {
            mContext.getSystemService(AudioManager.class).stopBluetoothSco();
            mContext.unregisterReceiver(this);
        } catch (Exception ignored) {
        }
    }

    private void requestSco() {
        try {
            mContext.getSystemService(AudioManager.class).startBluetoothSco();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
            // A missing extra reads as -1, which is never CONNECTED, so only a real SCO connection
            // starts capture.
            if (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                mStartCapture.run();
            }
        } else if (intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1) == BluetoothHeadset.STATE_CONNECTED) {
            // Any other action here is a headset connection change. A headset that has just
            // connected gets a fresh SCO request.
            requestSco();
        }
    }
}
