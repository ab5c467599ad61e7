/*
 * Plays raw 16-bit PCM audio through an AudioTrack in streaming mode. init builds and starts the
 * track and sets isPlaying. writeData then pushes byte chunks until release stops the track and
 * drops it. Calls must run init, then writeData, then release, because writeData silently ignores
 * data whenever no track is playing, including after a failed init.
 */
package cn.renridex.streamer;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

public class LocalAudioPlayer {

    private static final String TAG = "LocalAudioPlayer";

    private AudioTrack audioTrack;//audio data play
    private int bufferSize;

    private boolean isPlaying = false;

    public int getBufferSize(){
        return bufferSize;
    }

    public void init(int sampleRateInHz, int channelCount){
        // Any channel count other than 1 is treated as stereo; for example, 6 channels still
        // yields CHANNEL_OUT_STEREO.
        int channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        // The smallest buffer the platform accepts for this rate and layout is used as the track
        // size and is not checked before use.
        bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRateInHz, channelConfig,
                    audioFormat,
                    bufferSize, AudioTrack.MODE_STREAM);
            // On Android P and later, the track built above is replaced by one described with
            // attributes and a low-latency flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setFlags(AudioAttributes.FLAG_LOW_LATENCY)
                        .build();

                AudioFormat audioFormatObj = new AudioFormat.Builder()
                        .setSampleRate(sampleRateInHz)
                        .setChannelMask(channelConfig)
                        .setEncoding(audioFormat)
                        .build();

                // The first track is released before it is replaced, so its native resources are
                // not held twice.
                audioTrack.release();
                audioTrack = new AudioTrack(audioAttributes, audioFormatObj,
                        bufferSize, AudioTrack.MODE_STREAM, 0);

            }
            // If any step throws, the error is logged and isPlaying stays false, so later writes
            // are dropped.
            audioTrack.play();
            isPlaying = true;
        }catch (Exception e) {
            Log.e(TAG, "AudioTrack init failed", e);
        }
    }

    public boolean isPlaying(){
        return isPlaying;
    }

    public void release(){
        // Cleared first so that a writeData racing with release stops writing.
        isPlaying = false;
        if(audioTrack != null) {
            try {
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                // Nulled even if stop or release threw, so the player always ends in the released
                // state.
                audioTrack = null;
            }
        }
    }

    public void writeData(byte[] data, int offset, int size) {
        if (null != audioTrack && isPlaying) {
            try {
                int playState = audioTrack.getPlaybackHeadPosition();
                audioTrack.write(data, offset, size);
                long timestamp = System.currentTimeMillis();
            }catch (Exception e){
                e.getMessage();
            }
        }
    }

}
