package com.cynonex.im.sdk.common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Frames of the IM WebSocket. Each frame has a 16-byte big-endian header:
 * packet length (4), header length (2), version (2), operation (4), sequence (4), then the body.
 * Operations: 2 heartbeat, 3 heartbeat reply, 4 message to the server, 5 message from the server,
 * 7 auth, 8 auth reply, 9 several messages in one frame, 23 zlib-compressed message.
 */
public class BruteForceCoding {

    public static final int HEADER_LEN = 16;
    private static final int VERSION = 1;

    public static final int OP_HEARTBEAT = 2;
    public static final int OP_SEND_MSG = 4;
    public static final int OP_AUTH = 7;

    public static byte[] auth(String json) {
        return encode(OP_AUTH, 1, json);
    }

    public static byte[] heartBeatWrite(String body, int account) {
        return encode(OP_HEARTBEAT, account, body);
    }

    public static byte[] message(String json) {
        return encode(OP_SEND_MSG, 1, json);
    }

    private static byte[] encode(int operation, int sequence, String body) {
        byte[] data = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LEN + data.length);
        buffer.putInt(HEADER_LEN + data.length);
        buffer.putShort((short) HEADER_LEN);
        buffer.putShort((short) VERSION);
        buffer.putInt(operation);
        buffer.putInt(sequence);
        buffer.put(data);
        return buffer.array();
    }

    /** The bytes left in the buffer. */
    public static byte[] decodeValue(ByteBuffer buf) {
        byte[] bytes = new byte[buf.remaining()];
        buf.get(bytes);
        return bytes;
    }

    /** The last {@code length} bytes; empty when length is not positive. */
    public static byte[] tail(byte[] bytes, int length) {
        if (length <= 0) {
            return new byte[0];
        }
        byte[] result = new byte[length];
        System.arraycopy(bytes, bytes.length - length, result, 0, length);
        return result;
    }

    /** Reads an unsigned big-endian number of {@code size} bytes at {@code offset}. */
    public static long decodeIntBigEndian(byte[] bytes, int offset, int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }
}
