/* Stand-in for the streaming SDK (com.dorsara.libstream): the video encoder's settings. */
package com.dorsara.libstream;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public class VideoConfig {
    public String type = MediaFormat.MIMETYPE_VIDEO_AVC;
    public Streamer.Size videoSize = new Streamer.Size(1280, 720);
    public float fps = 30;
    public int bitRate = 2_000_000;
    public int keyFrameInterval = 2;
    public MediaCodecInfo.CodecProfileLevel profileLevel;
    public int bitRateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
}
