/*
 * Tests BruteForceCoding's frame writer and JWebSocketClient's frame reader against frames built
 * by hand. The frame helper writes the 16-byte header the tests expect, then the body: total
 * length, header length, the short 1, the op, and the int 1, all big-endian. The reading tests
 * pass frames straight to onMessage and collect the actions that a registered listener receives.
 * The last test checks that onMessage returns when given a truncated compressed frame.
 */
package com.cynonex.im.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.JWebSocketClient;
import com.cynonex.im.sdk.entity.IMBaseEntity;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.wave.ucm.ui.chat.base.AbstractMessageListenerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The IM frame: its 16-byte header as written, and the frames the client reads (single, packed, zlib). */
@RunWith(RobolectricTestRunner.class)
public class BruteForceCodingTest {

    @Test
    public void writesTheHeaderOfEachOperation() {
        byte[] auth = BruteForceCoding.auth("{\"im\":{}}");
        // Bytes 0 to 3 hold the whole frame length with the header included, so they equal the
        // array length.
        assertEquals(auth.length, BruteForceCoding.decodeIntBigEndian(auth, 0, 4));
        assertEquals(16, BruteForceCoding.decodeIntBigEndian(auth, 4, 2));
        assertEquals(1, BruteForceCoding.decodeIntBigEndian(auth, 6, 2));
        assertEquals(7, BruteForceCoding.decodeIntBigEndian(auth, 8, 4));
        // tail returns the last n bytes, and n is the length minus the 16-byte header, which
        // leaves exactly the JSON body.
        assertEquals("{\"im\":{}}", new String(BruteForceCoding.tail(auth, auth.length - 16), StandardCharsets.UTF_8));

        assertEquals(4, BruteForceCoding.decodeIntBigEndian(BruteForceCoding.message("x"), 8, 4));
        // A heartbeat with an empty body is the header alone, 16 bytes, and its second argument
        // goes into bytes 12 to 15.
        byte[] beat = BruteForceCoding.heartBeatWrite("", 1);
        assertEquals(16, beat.length);
        assertEquals(2, BruteForceCoding.decodeIntBigEndian(beat, 8, 4));
        assertEquals(1, BruteForceCoding.decodeIntBigEndian(beat, 12, 4));

        // Four 0xFF bytes read as 4294967295 rather than -1, because decodeIntBigEndian returns
        // the value unsigned in a long.
        assertEquals(0xFFFFFFFFL, BruteForceCoding.decodeIntBigEndian(new byte[]{-1, -1, -1, -1}, 0, 4));
        assertEquals(0, BruteForceCoding.tail(auth, 0).length);
    }

    @Test
    public void readsSinglePackedAndCompressedFrames() throws Exception {
        List<String> actions = new ArrayList<>();
        AbstractMessageListenerImpl listener = new AbstractMessageListenerImpl() {
            @Override
            public void onResponse(int code, IMBaseEntity entity, String json) {
                actions.add(entity.getIm().getAction());
            }
        };
        IMListenerManage.instance().addMessageListener(listener);
        try {
            JWebSocketClient client = new JWebSocketClient(RuntimeEnvironment.getApplication(), 0,
                    new IMInfoEntity(), URI.create("wss://localhost/im"));

            // A single frame with op 5 that holds one JSON body.
            client.onMessage(ByteBuffer.wrap(frame(5, body("one"))));

            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            packed.write(frame(5, body("two")));
            packed.write(frame(5, body("three")));
            // The body of the op 9 frame is two complete frames placed back to back; both must be
            // split out and dispatched in order.
            client.onMessage(ByteBuffer.wrap(frame(9, packed.toByteArray())));

            // Op 23 carries the JSON body compressed with ZlibUtil.
            client.onMessage(ByteBuffer.wrap(frame(23, ZlibUtil.compress(new String(body("four"), StandardCharsets.UTF_8)))));
            // The main looper is idled before the check, since the listener calls are delivered
            // through it.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("one", "two", "three", "four"), actions);
        } finally {
            IMListenerManage.instance().removeMessageListener(listener);
        }
    }

    @Test
    public void aCompressedFrameCutShortDoesNotHoldTheReader() throws Exception {
        JWebSocketClient client = new JWebSocketClient(RuntimeEnvironment.getApplication(), 0,
                new IMInfoEntity(), URI.create("wss://localhost/im"));
        byte[] whole = ZlibUtil.compress(new String(body("five"), StandardCharsets.UTF_8));
        // Keeps half of the compressed bytes, so the compressed stream never reaches its end.
        byte[] cut = Arrays.copyOf(whole, whole.length / 2);
        // Runs on a daemon thread so that, if onMessage never returns, the test can still fail and
        // the JVM can still exit.
        Thread reader = new Thread(() -> client.onMessage(ByteBuffer.wrap(frame(23, cut))));
        reader.setDaemon(true);
        reader.start();
        reader.join(10_000);
        // If the thread is still alive after the 10 s join, onMessage did not return on the
        // truncated input.
        assertFalse(reader.isAlive());
    }

    private static byte[] body(String action) {
        return ("{\"im\":{\"action\":\"" + action + "\",\"type\":\"push\",\"tid\":0}}").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] frame(int op, byte[] body) {
        ByteBuffer buffer = ByteBuffer.allocate(16 + body.length);
        // ByteBuffer writes big-endian by default, which matches the order in which
        // decodeIntBigEndian reads the fields back.
        buffer.putInt(16 + body.length).putShort((short) 16).putShort((short) 1).putInt(op).putInt(1).put(body);
        return buffer.array();
    }
}
