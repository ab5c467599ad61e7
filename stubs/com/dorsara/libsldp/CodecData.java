/* Stand-in for the streaming SDK's player (com.dorsara.libsldp): a codec's configuration record and what it tells. */
package com.dorsara.libsldp;

final class CodecData {
    private static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    final String mime;
    final byte[] config;
    private int mWidth = -1;
    private int mHeight = -1;
    int sampleRate;
    int channelCount;

    private CodecData(String mime, byte[] config) {
        this.mime = mime;
        this.config = config;
    }

    /** Reads an AAC AudioSpecificConfig (rate and channels); video records keep their bytes. */
    static CodecData parseSeqHeader(String mime, byte[] config) {
        if (config == null || config.length == 0) {
            return null;
        }
        CodecData data = new CodecData(mime, config);
        if (mime.startsWith("audio/") && config.length >= 2) {
            int rateIndex = ((config[0] & 0x07) << 1) | ((config[1] & 0x80) >> 7);
            if (rateIndex >= AAC_RATES.length) {
                return null;
            }
            data.sampleRate = AAC_RATES[rateIndex];
            data.channelCount = (config[1] & 0x78) >> 3;
        }
        return data;
    }

    static CodecData newHevc(byte[] vps, byte[] sps, byte[] pps) {
        if (vps == null || sps == null || pps == null) {
            return null;
        }
        byte[] all = new byte[vps.length + sps.length + pps.length];
        System.arraycopy(vps, 0, all, 0, vps.length);
        System.arraycopy(sps, 0, all, vps.length, sps.length);
        System.arraycopy(pps, 0, all, vps.length + sps.length, pps.length);
        return new CodecData("video/hevc", all);
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }
}
