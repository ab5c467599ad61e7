/*
 * Declares a callback that receives a buffer of audio bytes and its size.
 */
package cn.renridex.streamer;

public interface AudioDataCallback {
    void onAudioData(byte[] data, int size);
}
