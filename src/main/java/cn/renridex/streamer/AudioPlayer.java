/*
 * Plays 16-bit PCM audio through an AudioTrack in streaming mode. init builds and starts the
 * track, writeData pushes bytes to it while playback is on, and release stops and frees it.
 */
package cn.renridex.streamer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioPlayer {
    private static final String TAG = "AudioPlayer";

    private AudioTrack audioTrack;
    private boolean isPlaying = false;

    public void init(int sampleRate, int channels) {
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // The track buffer is the platform minimum for this rate, channel layout and 16-bit
        // encoding.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
            // Set only after play() succeeds, so a failed init leaves writeData doing nothing.
            isPlaying = true;
        } catch (Exception e) {
            Log.e(TAG, "AudioTrack init failed", e);
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void release() {
        isPlaying = false;
        if (audioTrack != null) {
            try {
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                // Cleared in finally, so the track reference is dropped even when stop or release
                // throws.
                audioTrack = null;
            }
        }
    }

    public void writeData(byte[] data, int offset, int size) {
        // Writes are dropped silently before init or after release.
        if (audioTrack != null && isPlaying) {
            try {
                audioTrack.write(data, offset, size);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }
}
