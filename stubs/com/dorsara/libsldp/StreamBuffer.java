/* Stand-in for the streaming SDK's player (com.dorsara.libsldp): one stream's frames on their way to the decoder (a device). */
package com.dorsara.libsldp;

final class StreamBuffer {
    enum STATE {PLAY, STOP}

    private final boolean mAudio;
    private int mTimescale;
    private int mConnectionId;
    private int mStreamId;
    private STATE mState = STATE.STOP;
    private String mStream;
    private SldpPlayer.Size mSize;
    private CodecData mCodecData;
    private Connection mOwner;
    private long mFrames;

    private StreamBuffer(boolean audio) {
        mAudio = audio;
    }

    static StreamBuffer createAudioBuffer() {
        return new StreamBuffer(true);
    }

    static StreamBuffer createVideoBuffer() {
        return new StreamBuffer(false);
    }

    void setTimescale(int timescale) { mTimescale = timescale; }
    void setConnectionId(int connectionId) { mConnectionId = connectionId; }
    void setStreamId(int streamId) { mStreamId = streamId; }
    int getStreamId() { return mStreamId; }
    void setState(STATE state) { mState = state; }
    void setStream(String stream) { mStream = stream; }
    void setSize(SldpPlayer.Size size) { mSize = size; }
    void setCodecData(CodecData codecData) { mCodecData = codecData; }
    CodecData getCodecData() { return mCodecData; }
    void setOwner(Connection owner) { mOwner = owner; }

    void setExtradata(String mime, byte[] extradata) {
        mCodecData = CodecData.parseSeqHeader(mime, extradata);
    }

    void writeAacFrame(long timestamp, int cts, byte[] data) {
        write();
    }

    void writeMp3Frame(long timestamp, int cts, byte[] data) {
        write();
    }

    void writeAvcFrame(long timestamp, int cts, byte[] data, boolean keyframe) {
        write();
    }

    private void write() {
        if (mState != STATE.PLAY) {
            return;
        }
        mFrames++;
        if (mOwner != null && mAudio) {
            mOwner.onFrame();
        }
    }
}
