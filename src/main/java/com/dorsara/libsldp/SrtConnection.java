/*
 * Receives one SRT media stream for a connection id and exposes it as up to two StreamBuffers, one
 * video and one audio. start() launches a thread that registers with the shared SrtSender,
 * connects, and then polls receive until the connection closes or fails. The first time receive
 * returns data while no pid is known, the thread asks the sender for the stream pids and types,
 * builds the buffers and reports the stream info. Frames arrive through processVideoMessage and
 * processAudioMessage, which fetch codec data from the sender on demand and drop frames until it
 * exists. close() sets the CLOSED state, which ends the receive loop and reports DISCONNECTED
 * once.
 */
package com.dorsara.libsldp;

import com.dorsara.libsrtsender.SrtSender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class SrtConnection extends Connection implements SrtSender.SrtListener {
    private final String TAG = "SrtConnection";
    /**
     * Written by close under the lock and read by the receive thread on each loop pass; nothing
     * sets it back to ACTIVE once it is CLOSED.
     */
    private volatile SRT_STATE mState;
    private Thread mSenderThread;
    private final SrtConfig mConfig;
    /**
     * Chunks requested per receive call: 1 until a stream is found, then 50.
     */
    private int numChunks = 1;

    /**
     * Taken from ConnectionManager at construction and may be null, in which case start reports
     * UNKNOWN_FAIL.
     */
    private final SrtSender sender;
    /**
     * A pid of 0 in both videoPid and audioPid means stream discovery is still pending.
     */
    private int videoPid;
    private int videoType;
    private int audioPid;
    private int audioType;

    private StreamBuffer videoStream;
    private StreamBuffer audioStream;

    /**
     * The state check under the lock makes repeated calls do nothing, so if release() runs first,
     * the thread's later close(status) neither reports again nor changes the SUCCESS status.
     */
    private synchronized void close(SldpPlayer.STATUS status) {
        if (mState != SRT_STATE.CLOSED) {
            mState = SRT_STATE.CLOSED;
            final SrtSender sender = ConnectionManager.INSTANCE.getSrtSender();
            if (sender != null) {
                sender.srtClose(connectionId_);
            }
            notifyOnStateChange(SldpPlayer.CONNECTION_STATE.DISCONNECTED, status);
        }
    }

    public SrtConnection(int connectionId_, SrtConfig config) {
        this.sender = ConnectionManager.INSTANCE.getSrtSender();
        this.mState = SRT_STATE.ACTIVE;
        this.connectionId_ = connectionId_;
        this.mConfig = config;
    }

    private void getAudioHeader(SrtSender sender) {
        // A null record leaves the codec data unset, so the next AAC frame tries again.
        byte[] audioConfigRecord = sender.getConfigRecord(connectionId_, 4);
        if (audioConfigRecord != null) {
            setExtradata(audioStream, CodecData.parseSeqHeader("audio/mp4a-latm", audioConfigRecord));
        }
    }

    private void getVideoConfigRecord(SrtSender sender) {
        // H.264 needs one record, while HEVC takes three separate parameter sets and fetches SPS
        // and PPS only once the VPS is present; any other type sets nothing.
        if (videoType == 0x1b/*H.264*/) {
            byte[] videoConfigRecord = sender.getConfigRecord(connectionId_, 0);
            if (videoConfigRecord != null) {
                setExtradata(videoStream, CodecData.parseSeqHeader("video/avc", videoConfigRecord));
            }
        } else if (videoType == 0x24/*HEVC*/) {
            byte[] vps = sender.getConfigRecord(connectionId_, 1);
            if (vps != null) {
                byte[] sps = sender.getConfigRecord(connectionId_, 2);
                byte[] pps = sender.getConfigRecord(connectionId_, 3);
                setExtradata(videoStream, CodecData.newHevc(vps, sps, pps));
            }
        }
    }

    private void initAudioStream() {
        audioStream = StreamBuffer.createAudioBuffer();
        // Timestamps are counted in 90 kHz ticks, so a step of 3000 ticks is 1/30 s.
        audioStream.setTimescale(90000);
        audioStream.setConnectionId(connectionId_);
        // getStreamByStreamId matches on this id; video uses 1.
        audioStream.setStreamId(2);
        audioStream.setState(StreamBuffer.STATE.PLAY);
        audioStream.setStream("AUDIO");
    }

    private void initVideoStream() {
        videoStream = StreamBuffer.createVideoBuffer();
        videoStream.setTimescale(90000);
        videoStream.setConnectionId(connectionId_);
        videoStream.setStreamId(1);
        // Stays -1 x -1 until setExtradata gets real dimensions from the codec data.
        videoStream.setSize(new SldpPlayer.Size(-1, -1));
        videoStream.setState(StreamBuffer.STATE.PLAY);
        videoStream.setStream("VIDEO");
    }

    /**
     * Null codec data is ignored, so the buffer stays without codec data and the caller retries on
     * the next frame.
     */
    private void setExtradata(StreamBuffer stream, CodecData codecData) {
        if (codecData != null) {
            stream.setCodecData(codecData);
            stream.setSize(new SldpPlayer.Size(codecData.getWidth(), codecData.getHeight()));
        }
    }

    @Override
    public StreamBuffer getStreamByStreamId(int streamId) {
        String.format("getStreamByStreamId %d %d", connectionId_, streamId);

        // Both buffers are null before stream discovery, so any id gives null then.
        if (videoStream != null && videoStream.getStreamId() == streamId) {
            return videoStream;
        }
        if (audioStream != null && audioStream.getStreamId() == streamId) {
            return audioStream;
        }
        return null;
    }

    @Override
    public Collection<StreamBuffer> getStreamInfo() {
        // Builds a new list on each call, video before audio; it is empty before discovery.
        List<StreamBuffer> streams = new ArrayList<>();
        if (videoStream != null) {
            streams.add(videoStream);
        }
        if (audioStream != null) {
            streams.add(audioStream);
        }
        return streams;
    }

    @Override
    public void processAudioMessage(byte[] data, long timestamp) {
        if (audioStream != null) {
            // MPEG audio is written at once without codec data, AAC waits for its header, and any
            // other type is dropped.
            if (audioType == 0x3/*MPEG audio*/ || audioType == 0x4/*MPEG audio*/) {
                audioStream.writeMp3Frame(timestamp, 0, data);
            } else if (audioType == 0xf/*AAC*/) {
                if (audioStream.getCodecData() == null) {
                    getAudioHeader(sender);
                }
                if (audioStream.getCodecData() != null) {
                    audioStream.writeAacFrame(timestamp, 0, data);
                }
            }
        }
    }

    @Override
    public void processVideoMessage(byte[] data, long timestamp, long cts, boolean keyframe) {
        if (videoStream != null) {
            // Codec data is fetched on the first frame and not fetched again once it is set; until
            // then every frame is discarded, keyframes included.
            if (videoStream.getCodecData() == null) {
                getVideoConfigRecord(sender);
            }
            if (videoStream.getCodecData() != null) {
                videoStream.writeAvcFrame(timestamp, (int)cts, data, keyframe);
            }
        }
    }

    @Override
    public void release() {
        close(SldpPlayer.STATUS.SUCCESS);
    }

    @Override
    public long getBytesSent() {
        return 0;
    }

    @Override
    public long getBytesRecv() {
        return 0;
    }

    public void start() {
        // A second call does nothing, so each connection gets at most one receive thread.
        if (mSenderThread != null) {
            // already started
            return;
        }
        mSenderThread = new Thread() {
            @Override
            public void run() {
                SldpPlayer.STATUS status;
                notifyOnStateChange(SldpPlayer.CONNECTION_STATE.INITIALIZED, SldpPlayer.STATUS.SUCCESS);

                // With no sender, nothing has been registered, so this returns before the try
                // block and skips its cleanup.
                if (sender == null) {
                    status = SldpPlayer.STATUS.UNKNOWN_FAIL;
                    notifyOnStateChange(SldpPlayer.CONNECTION_STATE.DISCONNECTED, status);
                    return;
                }
                sender.addListener(connectionId_, SrtConnection.this);

                // Encryption is enforced only for a 10 to 64 character passphrase and a key length
                // of 16, 24 or 32; an 8 character passphrase gives false, but the passphrase is
                // still passed along.
                final boolean enforcedEnc = (mConfig.passphrase != null && mConfig.passphrase.length() >= 10 && mConfig.passphrase.length() <= 64)
                        && (mConfig.pbkeylen == 16 || mConfig.pbkeylen == 24 || mConfig.pbkeylen == 32);
                // A stream id is sent only when it is 1 to 512 characters long; otherwise null is
                // sent.
                final String streamId = (mConfig.streamid != null && mConfig.streamid.length() > 0 && mConfig.streamid.length() <= 512) ? mConfig.streamid : null;

                // Out-parameter that srtConnect and receive fill with a failure cause; if it stays
                // 0, the finally block reports UNKNOWN_FAIL.
                int[] reason = new int[] { 0 };
                try {
                    sender.register(connectionId_, 2,
                            enforcedEnc, mConfig.passphrase, mConfig.pbkeylen, mConfig.latency, mConfig.maxbw, streamId);
                    int ok = sender.srtConnect(connectionId_, mConfig.connectMode, mConfig.host, mConfig.port, reason);
                    // A close that lands during connect counts as a failure even if the connect
                    // succeeded.
                    if (ok != -1 && mState != SRT_STATE.CLOSED) {
                        status = SldpPlayer.STATUS.SUCCESS;
                        notifyOnStateChange(SldpPlayer.CONNECTION_STATE.CONNECTED, status);

                        while (!isInterrupted() && mState != SRT_STATE.CLOSED) {
                            int ok2 = sender.receive(connectionId_, numChunks, reason);
                            // -1 ends the loop through the SrtError handler, and 0 means no data,
                            // which triggers the 100 ms sleep below.
                            if (ok2 == -1) {
                                throw new SrtError();
                            }

                            // stream ids are looked up only after some data has arrived
                            if (ok2 != 0 && videoPid == 0 && audioPid == 0) {
                                int[] infoPid = new int[2];
                                int[] infoType = new int[2];
                                sender.getActualIds(connectionId_, infoPid, infoType);

                                int newVideoPid = infoPid[0];
                                if (newVideoPid > 0) {
                                    videoPid = newVideoPid;
                                    videoType = infoType[0];
                                    initVideoStream();
                                    String.format("Has video stream pid=%d type=%d",
                                            videoPid, videoType);
                                }
                                int newAudioPid = infoPid[1];
                                if (newAudioPid > 0) {
                                    audioPid = newAudioPid;
                                    audioType = infoType[1];
                                    initAudioStream();
                                    String.format("Has audio stream pid=%d type=%d",
                                            audioPid, audioType);
                                }
                                // If neither pid is positive, both stay 0, so discovery runs again
                                // on the next non-empty receive.
                                if (videoPid > 0 || audioPid > 0) {
                                    onStreamInfoReceived();
                                    // Reading moves from 1 to 50 chunks per call once any stream
                                    // is known. The field belongs to this connection only.
                                    numChunks = 50;
                                }
                            }

                            if (ok2 == 0) {
                                Thread.sleep(100);
                            }
                        }
                    } else {
                        throw new SrtError();
                    }
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag, which catching the exception cleared.
                    Thread.currentThread().interrupt();
                } catch (SrtError ex) {
                    // the failure cause is taken from reason below
                } finally {
                    // Runs on every exit, including a normal loop end after close, and maps the
                    // reason, e.g. 1 becomes AUTH_FAIL and 3 becomes CONN_FAIL.
                    switch (reason[0]) {
                        case 1:
                            status = SldpPlayer.STATUS.AUTH_FAIL;
                            break;
                        case 2:
                            status = SldpPlayer.STATUS.HANDSHAKE_FAIL;
                            break;
                        case 3:
                            status = SldpPlayer.STATUS.CONN_FAIL;
                            break;
                        default:
                            status = SldpPlayer.STATUS.UNKNOWN_FAIL;
                            break;
                    }
                    close(status);
                    // Detaches from the sender only after close, so the connection is closed
                    // before it is unregistered.
                    sender.unregister(connectionId_);
                    sender.removeListener(connectionId_);
                }
            }
        };
        mSenderThread.start();
    }

    public static class SrtError extends Exception {
        /**
         * The private constructor means only this class can throw it.
         */
        private SrtError() {}
    }

    public enum SRT_STATE {ACTIVE, CLOSED}
}
