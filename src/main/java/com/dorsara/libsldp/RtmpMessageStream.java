/*
 * Turns the bodies of RTMP audio, video and AMF0 data messages into stream buffers and metadata
 * held by the owning RtmpConnection. Each process method reads the FLV-style header bytes from a
 * buffer whose filled length is its position. It checks the codec against the one latched from the
 * first message, then copies the payload into the connection's audio or video StreamBuffer.
 * Streams are created lazily, either from onMetaData fields or from the first audio message or
 * video sequence header, and the connection is told through onStreamInfoReceived when a stream
 * appears. Codec configuration must arrive first: AAC raw frames and video NALUs are dropped until
 * their sequence header has been seen.
 */
package com.dorsara.libsldp;

import android.util.Log;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RtmpMessageStream {
    private static final String TAG = "RtmpMessageStream";
    private int msg_id_;
    /**
     * Set once a video sequence header has been stored as extradata; until then NALU messages are
     * accepted but discarded.
     */
    private boolean avc_descriptor_initied_;
    /**
     * Codec id from the low nibble of the first accepted video message, or -1 before any; later
     * messages with another id are rejected.
     */
    private int video_format_;
    private boolean aac_initialized_;
    /**
     * Sound format latched from the first accepted audio message, or -1 before any.
     */
    private int sound_format_;
    /**
     * Connection whose audioStream, videoStream, identifiers and callbacks this class reads and
     * fills.
     */
    RtmpConnection receiver_ = null;

    /**
     * Video codec ids as found in the low nibble of a video message's first byte.
     */
    static final byte SORENSON_H263 = 2;
    static final byte SCREEN_VIDEO = 3;
    static final byte ON2VP6 = 4;
    static final byte ON2VP6_WITH_ALPHA_CHANNEL = 5;
    static final byte SCREEN_VIDEO_VERSION_2 = 6;
    static final byte AVC = 7;
    static final byte HEVC = 12;

    /**
     * Frame types as found in the high nibble of a video message's first byte.
     */
    static final byte KEY_FRAME = 1;
    static final byte INTER_FRAME = 2;
    static final byte DISPOSABLE_INTER_FRAME = 3;
    static final byte GENERATED_KEY_FRAME = 4;
    static final byte VIDEO_INFO_COMMAND_FRAME = 5;

    /**
     * Packet types in a video message's second byte, used for HEVC as well as AVC.
     */
    static final byte AVC_SEQUENCE_HEADER = 0;
    static final byte AVC_NALU = 1;
    static final byte AVC_END_OF_SEQUENCE = 2;

    /**
     * Sound formats as found in the high nibble of an audio message's first byte.
     */
    static final byte MP3 = 2;
    static final byte AAC = 10;
    static final byte SPEEX = 11;
    static final byte PCMU = 8;
    static final byte PCMA = 7;

    static final byte AAC_SEQUENCE_HEADER = 0;
    static final byte AAC_RAW = 1;

    public RtmpMessageStream(RtmpConnection receiver, int msg_id) {
        this.receiver_ = receiver;
        this.msg_id_ = msg_id;
        video_format_ = -1;
        avc_descriptor_initied_ = false;
        sound_format_ = -1;
        aac_initialized_ = false;
    }

    /**
     * Uses a 1000 timescale to match RTMP's millisecond timestamps, stream id 2 and the name
     * app/stream; it replaces any existing buffer, so both callers check audioStream for null
     * first.
     */
    private void initAudioStream() {
        receiver_.audioStream = StreamBuffer.createAudioBuffer();
        receiver_.audioStream.setTimescale(1000);
        receiver_.audioStream.setConnectionId(receiver_.connectionId_);
        receiver_.audioStream.setStreamId(2);
        receiver_.audioStream.setState(StreamBuffer.STATE.PLAY);
        receiver_.audioStream.setStream(receiver_.app_ + "/" + receiver_.stream_);
    }

    /**
     * Video counterpart with stream id 1 and the given frame size; the metadata path may pass -1
     * for a dimension that was not sent.
     */
    private void initVideoStream(int width, int height) {
        receiver_.videoStream = StreamBuffer.createVideoBuffer();
        receiver_.videoStream.setTimescale(1000);
        receiver_.videoStream.setConnectionId(receiver_.connectionId_);
        receiver_.videoStream.setStreamId(1);
        receiver_.videoStream.setSize(new SldpPlayer.Size(width, height));
        receiver_.videoStream.setState(StreamBuffer.STATE.PLAY);
        receiver_.videoStream.setStream(receiver_.app_ + "/" + receiver_.stream_);
    }

    /**
     * Message bytes fill indexes 0 up to position(), read with absolute gets that leave the
     * position alone; returns false for rejected messages and true once a frame or AAC config has
     * been stored.
     */
    public boolean processAudioMessage(ByteBuffer buffer, int timestamp) {
        int format;
        int offset;

        if (buffer.position() < 1) {
            String.format("[AM] wrong message size %d", buffer.position());
            return false;
        }

        // Only MP3 (2) and AAC (10) pass this check.
        format = (buffer.get(0) & 0xf0) >> 4;
        if (format != MP3 && format != AAC) {
            String.format("[AM] format not supported %d", format);
            return false;
        }
        // The first accepted message latches the format and creates the audio stream if metadata
        // has not already done so.
        if (sound_format_ == -1) {
            if (receiver_.audioStream == null) {
                initAudioStream();
                receiver_.onStreamInfoReceived();
            }
            sound_format_ = format;
        }
        if (format != sound_format_) {
            String.format("[AM] sound format changed %d->%d", sound_format_, format);
            return false;
        }

        offset = 1;
        if (format == AAC) {
            if (buffer.position() < 2) {
                String.format("[AM] wrong message size %d", buffer.position());
                return false;
            }

            // A value of 0 is a sequence header carrying the AudioSpecificConfig and 1 a raw
            // frame; raw frames before any header are refused.
            byte packet_type = buffer.get(1);
            if (!aac_initialized_ && packet_type != AAC_SEQUENCE_HEADER) {
                return false;
            }
            if (packet_type == AAC_SEQUENCE_HEADER) {
                aac_initialized_ = true;
                // The header must hold at least two config bytes after the two header bytes.
                if (buffer.position() < 4) {
                    String.format("[AM] wrong message size %d", buffer.position());
                    return false;
                }

                byte[] specific = new byte[buffer.position() - 2];
                for (int i = 2, j = 0; i < buffer.position(); i++, j++) {
                    specific[j] = buffer.get(i);
                }

                receiver_.audioStream.setExtradata("audio/mp4a-latm", specific);
                return true;
            }
            offset = 2;
        }

        // Payload is everything after the header: a 10-byte AAC raw message gives offset 2 and 8
        // data bytes, a 10-byte MP3 message gives 9.
        byte[] data = new byte[buffer.position() - offset];

        for (int i = offset, j = 0; i < buffer.position(); i++, j++) {
            data[j] = buffer.get(i);
        }

        if (format == MP3) {
            receiver_.audioStream.writeMp3Frame(timestamp, 0, data);
        } else if (format == AAC) {
            receiver_.audioStream.writeAacFrame(timestamp, 0, data);
        }
        return true;
    }

    // Stores the AMF0 value at offset into the given JSON container;
    // returns the bytes consumed, 0 for an unknown type or -1 on error.
    private static int putMeta(Object jsonObject, String fieldName, ByteBuffer buffer, int offset) throws RtmpHelper.RtmpHelperException, JSONException {

        // AMF0 markers: 0 number (marker plus 8-byte double, 9 bytes), 1 boolean (2 bytes), 2
        // string (marker, 2-byte length, characters), 3 object, 8 ECMA array, 10 strict array.
        int type = RtmpHelper.rtmp_read_object_type(buffer, offset);
        byte escma_array_type = 8;

        switch (type) {
            case 0:
                if (jsonObject instanceof JSONObject) {
                    ((JSONObject) jsonObject).put(fieldName, RtmpHelper.rtmp_read_number(buffer, offset));
                } else if (jsonObject instanceof JSONArray) {
                    ((JSONArray) jsonObject).put(RtmpHelper.rtmp_read_number(buffer, offset));
                }
                return 9;
            case 1:
                if (jsonObject instanceof JSONObject) {
                    ((JSONObject) jsonObject).put(fieldName, RtmpHelper.rtmp_read_bool(buffer, offset));
                } else if (jsonObject instanceof JSONArray) {
                    ((JSONArray) jsonObject).put(RtmpHelper.rtmp_read_bool(buffer, offset));
                }
                return 2;
            case 2:
                String s = RtmpHelper.rtmp_read_string(buffer, offset);
                if (jsonObject instanceof JSONObject) {
                    ((JSONObject) jsonObject).put(fieldName, s);
                } else if (jsonObject instanceof JSONArray) {
                    ((JSONArray) jsonObject).put(s);
                }
                return 3 + s.length();
            case 3:
                // fall to object type
            case 8:
                // elen counts the marker byte; an ECMA array adds its 4-byte count, which must be
                // positive but does not bound the loop.
                int elen = 1;
                int len;
                offset += 1; // skip the type

                if (type == escma_array_type) {
                    len = RtmpHelper.rtmp_read_array_len(buffer, offset);
                    if (len <= 0) {
                        return -1;
                    }
                    elen += 4;
                    offset += 4;
                }
                String s1;
                int sub_object_len;
                JSONObject sub = new JSONObject();
                // Each property adds a 2-byte name length, the name and its value's size; a nested
                // failure returns -1 before the sub object is attached to the parent.
                while (null != (s1 = RtmpHelper.rtmp_get_field_name(buffer, offset))) {
                    offset += 2;
                    offset += s1.length();
                    elen += 2;
                    elen += s1.length();
                    sub_object_len = putMeta(sub, s1, buffer, offset);
                    if (sub_object_len <= 0) {
                        return -1;
                    }
                    offset += sub_object_len;
                    elen += sub_object_len;
                }

                // Adds the 3-byte AMF0 end-of-object marker, so an object holding only w as a
                // number counts 1 + (2 + 1 + 9) + 3 = 16 bytes.
                elen += 3;
                if (jsonObject instanceof JSONObject) {
                    ((JSONObject) jsonObject).put(fieldName, sub);
                } else if (jsonObject instanceof JSONArray) {
                    ((JSONArray) jsonObject).put(sub);
                }
                return elen;
            case 10:
                // A strict array is the marker plus a 4-byte element count, then that many unnamed
                // values appended in order; a count of 0 is treated as an error.
                int sublen = 0;
                JSONArray subArray = new JSONArray();
                len = RtmpHelper.rtmp_read_array_len(buffer, offset + 1);
                if (len <= 0) {
                    return -1;
                }
                offset += 5;
                sublen += 5;

                for (int i = 0; i < len; i++) {
                    int dret = putMeta(subArray, null, buffer, offset);
                    if (dret <= 0) {
                        return -1;
                    }
                    offset += dret;
                    sublen += dret;
                }
                if (jsonObject instanceof JSONObject) {
                    ((JSONObject) jsonObject).put(fieldName, subArray);
                } else if (jsonObject instanceof JSONArray) {
                    ((JSONArray) jsonObject).put(subArray);
                }
                return sublen;
            // Other markers, such as null or undefined, yield 0, which nested callers treat as
            // failure.
            default:
                break;
        }
        return 0;
    }

    /**
     * Returns true for messages other than onMetaData, which are ignored, and false when the body
     * is neither an object nor an ECMA array or when any read throws.
     */
    public boolean processDataMessageAMF0(ByteBuffer buffer) {
        String s = null;
        int offset = 0;

        try {
            // Each AMF0 string costs marker, 2-byte length and text, hence 3 + length; an
            // @setDataFrame wrapper is skipped to reach the handler name after it.
            s = RtmpHelper.rtmp_read_string(buffer, offset);
            offset += 3;
            offset += s.length();

            if (s.equalsIgnoreCase("@setDataFrame")) {
                s = RtmpHelper.rtmp_read_string(buffer, offset);
                offset += 3;
                offset += s.length();
            }

            if (!s.equalsIgnoreCase("onMetaData")) {
                return true;
            }

            JSONObject meta = new JSONObject();

            boolean video_codec_initialized = false;
            boolean audio_codec_initialized = false;


            int type = RtmpHelper.rtmp_read_object_type(buffer, offset);
            byte number_type = 0;
            byte object_type = 3;
            byte escma_array_type = 8;
            byte offset_increment = 0;

            // The top-level marker and, for an ECMA array, its count are skipped so offset lands
            // on the first property name.
            if (escma_array_type == type) {
                offset_increment = 5; // 1 for data type + 4 for array size
            } else if (object_type == type) {
                offset_increment = 1; // 1 for data type
            } else {
                return false;
            }
            offset += offset_increment;

            int width = -1;
            int height = -1;


            while (null != (s = RtmpHelper.rtmp_get_field_name(buffer, offset))) {
                offset += 2;
                offset += s.length();

                // putMeta copies every value into meta but its return value is not used; offset is
                // advanced separately below for each field.
                putMeta(meta, s, buffer, offset);

                // width and height are read as numbers and skipped as 9 bytes.
                if (s.equalsIgnoreCase("width")) {
                    width = (int) RtmpHelper.rtmp_read_number(buffer, offset);
                    offset += 9;
                }
                else if (s.equalsIgnoreCase("height")) {
                    height = (int) RtmpHelper.rtmp_read_number(buffer, offset);
                    offset += 9;
                } else if (s.equalsIgnoreCase("videocodecid")) {
                    // A numeric id enables video only for AVC (7) or HEVC (12); a string or any
                    // other typed id enables it unconditionally, and a later videocodecid field
                    // overrides an earlier one.
                    int objecttype = RtmpHelper.rtmp_read_object_type(buffer, offset);
                    if (number_type == objecttype) {
                        double codec_id = RtmpHelper.rtmp_read_number(buffer, offset);
                        offset += 9;
                        if (codec_id == AVC || codec_id == HEVC) {
                            video_codec_initialized = true;
                        }
                        else {
                            video_codec_initialized = false;
                        }
                    } else if (2 == objecttype) {
                        s = RtmpHelper.rtmp_read_string(buffer, offset);
                        offset += 3;
                        offset += s.length();
                        video_codec_initialized = true;
                    } else {
                        offset += RtmpHelper.rtmp_skip_field(buffer, offset, 0, 0);
                        video_codec_initialized = true;
                    }
                } else if (s.equalsIgnoreCase("audiocodecid")) {
                    // Same rule for audio, where a numeric id enables it only for AAC (10) or MP3
                    // (2).
                    int objecttype = RtmpHelper.rtmp_read_object_type(buffer, offset);
                    if (number_type == objecttype) {
                        double codec_id = RtmpHelper.rtmp_read_number(buffer, offset);
                        offset += 9;
                        if (codec_id == AAC || codec_id == MP3) {
                            audio_codec_initialized = true;
                        }
                        else {
                            audio_codec_initialized = false;
                        }
                    } else if (2 == objecttype) {
                        s = RtmpHelper.rtmp_read_string(buffer, offset);
                        offset += 3;
                        offset += s.length();
                        audio_codec_initialized = true;
                    } else {
                        offset += RtmpHelper.rtmp_skip_field(buffer, offset, 0, 0);
                        audio_codec_initialized = true;
                    }
                } else {
                    offset += RtmpHelper.rtmp_skip_field(buffer, offset, 0, 0);
                }
            }

            boolean need_init = false;

            // Dimensions alone also create the video stream: width 1280 and height 720 with
            // videocodecid 4 leave the flag false but still build a 1280x720 buffer. Streams
            // already present are kept.
            if (video_codec_initialized || (width > 0 && height > 0)) {
                if (null == receiver_.videoStream) {
                    initVideoStream(width, height);
                    need_init = true;
                }
            }

            if (audio_codec_initialized) {
                if (null == receiver_.audioStream) {
                    initAudioStream();
                    need_init = true;
                }
            }

            // One onStreamInfoReceived covers both streams created here, while meta is delivered
            // on every onMetaData even when nothing new was created.
            if (need_init) {
                receiver_.onStreamInfoReceived();
            }

            receiver_.onRtmpMeta(meta);


        } catch (Exception e) {
            Log.getStackTraceString(e);
            return false;
        }
        return true;
    }

    public boolean processVideoMessage(ByteBuffer buffer, int timestamp) {
        int frame_type;
        int offset;

        if (buffer.position() < 1) {
            String.format("[VM] wrong message size %d", buffer.position());
            return false;
        }


        // Byte 0 packs the frame type in its high nibble and the codec id in its low nibble; only
        // 7 and 12 are accepted, and the first one latches video_format_.
        frame_type = (buffer.get(0) & 0xf0) >> 4;
        int format = buffer.get(0) & 0xf;
        if (format != 7 && format != 12) {
            String.format("[VM] wrong codec %d", format);
            return false;
        }

        if (video_format_ == -1) {
            video_format_ = format;
        }
        if (video_format_ != format) {
            String.format("[VM] video codec changed %d->%d", video_format_, format);
            return false;
        }

        // Info/command frames are accepted before the remaining size checks and nothing more is
        // read from them.
        if (frame_type == VIDEO_INFO_COMMAND_FRAME) {
            // TODO: skipped
            return true;
        }

        if (buffer.position() < 2) {
            String.format("[VM] wrong message size %d", buffer.position());
            return false;
        }

        if (video_format_ != AVC && video_format_ != HEVC) {
            String.format("unsupported video format %d", video_format_);
            return false;
        }

        byte avc_packet_type = buffer.get(1);
        if (avc_packet_type != AVC_SEQUENCE_HEADER && avc_packet_type != AVC_NALU && avc_packet_type != AVC_END_OF_SEQUENCE) {
            String.format("[VM] avc packet type not supported %d", avc_packet_type);
            return false;
        }

        if (buffer.position() < 5) {
            String.format("[VM] wrong message size %d", buffer.position());
            return false;
        }

        // Bytes 2 to 4 hold the big-endian 24-bit composition time offset, so 00 00 28 gives 40.
        int cto = ((buffer.get(2) & 0xff) << 16) + ((buffer.get(3) & 0xff) << 8) + (buffer.get(4) & 0xff);
        // A value of 2^23 or more would be negative as a signed 24-bit number. For example, FF FF
        // F6 = 16777206, which is -10 when signed. Such values are sign-extended.
        if (cto >= (1<<23)) {
            String.format("Exceed offset (%d)", cto);
            cto -= (1<<24);
        }

        // Until a sequence header has been stored, NALU and end-of-sequence messages return true
        // but are dropped.
        if (!avc_descriptor_initied_ && avc_packet_type != AVC_SEQUENCE_HEADER) {
            return true;
        }

        // Bytes from 5 on are the decoder configuration record. Without a video stream it is
        // parsed for the frame size; if parsing yields null, no stream is made, the flag stays
        // false and NALUs keep being dropped. If metadata already created the stream, the config
        // is stored without parsing.
        if (avc_packet_type == AVC_SEQUENCE_HEADER) {

            byte[] specific = new byte[buffer.position() - 5];

            for (int i = 5, j = 0; i < buffer.position(); i++, j++) {
                specific[j] = buffer.get(i);
            }

            String mime = video_format_ == HEVC ? "video/hevc" : "video/avc";
            if (null == receiver_.videoStream) {
                CodecData codecData = CodecData.parseSeqHeader(mime, specific);
                if (null != codecData) {
                    initVideoStream(codecData.getWidth(), codecData.getHeight());
                    receiver_.onStreamInfoReceived();
                }
            }

            if(null != receiver_.videoStream) {
                avc_descriptor_initied_ = true;
                receiver_.videoStream.setExtradata(mime, specific);
            }
        } else if (avc_packet_type == AVC_NALU) {
            byte[] data = new byte[buffer.position() - 5];

            for (int i = 5, j = 0; i < buffer.position(); i++, j++) {
                data[j] = buffer.get(i);
            }
            // The frame is flagged as a key frame only for frame type 1; end-of-sequence packets
            // skip both branches and write nothing.
            receiver_.videoStream.writeAvcFrame(timestamp, cto, data, frame_type == KEY_FRAME);
        }
        return true;
    }

}
