/* Stand-in for the streaming SDK (com.dorsara.libstream): the audio encoder's settings. */
package com.dorsara.libstream;

import android.media.MediaRecorder;

public class AudioConfig {
    public int audioSource = MediaRecorder.AudioSource.CAMCORDER;
    public int sampleRate = 44100;
    public int channelCount = 2;
    public int bitRate = 0;
}
