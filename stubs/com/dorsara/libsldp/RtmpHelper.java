/* Stand-in for the streaming SDK's player (com.dorsara.libsldp): AMF0 readers over a message whose position() is its end. */
package com.dorsara.libsldp;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class RtmpHelper {
    static class RtmpHelperException extends Exception {
        RtmpHelperException(String message) {
            super(message);
        }
    }

    private RtmpHelper() {
    }

    private static void need(ByteBuffer buffer, int offset, int length) throws RtmpHelperException {
        if (offset < 0 || offset + length > buffer.position()) {
            throw new RtmpHelperException("AMF0 field past the end at " + offset);
        }
    }

    static int rtmp_read_object_type(ByteBuffer buffer, int offset) throws RtmpHelperException {
        need(buffer, offset, 1);
        return buffer.get(offset) & 0xff;
    }

    static double rtmp_read_number(ByteBuffer buffer, int offset) throws RtmpHelperException {
        need(buffer, offset, 9);
        return buffer.getDouble(offset + 1);
    }

    static boolean rtmp_read_bool(ByteBuffer buffer, int offset) throws RtmpHelperException {
        need(buffer, offset, 2);
        return buffer.get(offset + 1) != 0;
    }

    /** A string field: type byte, 16-bit length, UTF-8 bytes. */
    static String rtmp_read_string(ByteBuffer buffer, int offset) throws RtmpHelperException {
        need(buffer, offset, 3);
        if (buffer.get(offset) != 2) {
            throw new RtmpHelperException("not a string at " + offset);
        }
        int length = buffer.getShort(offset + 1) & 0xffff;
        return text(buffer, offset + 3, length);
    }

    static int rtmp_read_array_len(ByteBuffer buffer, int offset) throws RtmpHelperException {
        need(buffer, offset, 4);
        return buffer.getInt(offset);
    }

    /** An object property name, or null at the object's end marker (empty name, type 9). */
    static String rtmp_get_field_name(ByteBuffer buffer, int offset) throws RtmpHelperException {
        need(buffer, offset, 2);
        int length = buffer.getShort(offset) & 0xffff;
        if (length == 0) {
            return null;
        }
        return text(buffer, offset + 2, length);
    }

    /** The size of the value at offset (type byte included). */
    static int rtmp_skip_field(ByteBuffer buffer, int offset, int depth, int unused) throws RtmpHelperException {
        int type = rtmp_read_object_type(buffer, offset);
        switch (type) {
            case 0:
                return 9;
            case 1:
                return 2;
            case 2:
                need(buffer, offset, 3);
                return 3 + (buffer.getShort(offset + 1) & 0xffff);
            case 5:
            case 6:
                return 1;
            case 3:
            case 8: {
                int pos = offset + 1 + (type == 8 ? 4 : 0);
                String name;
                while ((name = rtmp_get_field_name(buffer, pos)) != null) {
                    pos += 2 + name.getBytes(StandardCharsets.UTF_8).length;
                    pos += rtmp_skip_field(buffer, pos, depth + 1, unused);
                }
                return pos + 3 - offset;
            }
            case 10: {
                int count = rtmp_read_array_len(buffer, offset + 1);
                int pos = offset + 5;
                for (int i = 0; i < count; i++) {
                    pos += rtmp_skip_field(buffer, pos, depth + 1, unused);
                }
                return pos - offset;
            }
            default:
                throw new RtmpHelperException("AMF0 type " + type + " at " + offset);
        }
    }

    private static String text(ByteBuffer buffer, int offset, int length) throws RtmpHelperException {
        need(buffer, offset, length);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = buffer.get(offset + i);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
