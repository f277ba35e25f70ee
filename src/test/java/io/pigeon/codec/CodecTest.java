/*
 * Round-trips values through the standard message codec, its result envelopes and StringCodec,
 * feeding decoders the encoder's buffers after a flip as the messenger would. It also checks that
 * a bad envelope flag, bytes left after an error envelope, and a method call whose name is not a
 * string are each rejected with IllegalArgumentException.
 */
package io.pigeon.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {
    private final StandardMessageCodec codec = StandardMessageCodec.INSTANCE;

    /** As the messenger delivers it: the written bytes, read from the start. */
    private static ByteBuffer sent(ByteBuffer written) {
        // Encoders leave the position at the end of the data; flip sets the limit there and the
        // position to zero, so the decoder reads exactly what was written.
        written.flip();
        return written;
    }

    @Test
    public void methodCallRoundTripsNestedValues() {
        Map<String, Object> arguments = new HashMap<>();
        // 5000000000 exceeds the int range, so it must come back as a Long while 1 stays an
        // Integer.
        arguments.put("list", Arrays.asList(1, 5000000000L, 2.5, "ç", null, true));
        arguments.put("bytes", new byte[] {1, 2, 3});
        arguments.put("longs", new long[] {7L, -1L});
        // Checks that a string of 70000 characters comes back whole.
        arguments.put("long text", "x".repeat(70000));
        MethodCall call = codec.decodeMethodCall(sent(codec.encodeMethodCall(new MethodCall(arguments, "pick"))));

        assertEquals("pick", call.method);
        assertEquals(Arrays.asList(1, 5000000000L, 2.5, "ç", null, true), call.argument("list"));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) call.argument("bytes"));
        assertArrayEquals(new long[] {7L, -1L}, (long[]) call.argument("longs"));
        assertEquals(70000, ((String) call.argument("long text")).length());
    }

    @Test
    public void envelopesCarrySuccessAndErrors() {
        assertEquals(List.of("a", 1), codec.decodeEnvelope(sent(codec.encodeSuccessEnvelope(List.of("a", 1)))));
        // A null success value decodes to null rather than throwing.
        assertNull(codec.decodeEnvelope(sent(codec.encodeSuccessEnvelope(null))));

        // An error envelope decodes by throwing CodecException with the code, the message and null
        // details.
        CodecException plain = assertThrows(CodecException.class,
                () -> codec.decodeEnvelope(sent(codec.encodeError("picker_busy", "Dosya seçimi zaten açık."))));
        assertEquals("picker_busy", plain.code);
        assertEquals("Dosya seçimi zaten açık.", plain.getMessage());
        assertNull(plain.details);

        CodecException detailed = assertThrows(CodecException.class, () -> codec.decodeEnvelope(
                sent(codec.encodeErrorWithDetails("e", null, new IllegalStateException("boom")))));
        assertNull(detailed.getMessage());
        assertTrue(((String) detailed.details).contains("IllegalStateException: boom"));
    }

    @Test
    public void corruptMessagesAreRejected() {
        // A first byte of 2 is not an accepted envelope flag.
        ByteBuffer badFlag = ByteBuffer.allocateDirect(2).put((byte) 2).put((byte) 0);
        assertThrows(IllegalArgumentException.class, () -> codec.decodeEnvelope(sent(badFlag)));

        ByteBuffer errorWithTrailing = codec.encodeError("c", "m");
        // One extra zero byte after a valid error envelope must make decoding fail.
        ByteBuffer longer = ByteBuffer.allocateDirect(errorWithTrailing.position() + 1);
        longer.put(sent(errorWithTrailing)).put((byte) 0);
        assertThrows(IllegalArgumentException.class, () -> codec.decodeEnvelope(sent(longer)));

        ByteStream numericMethod = new ByteStream();
        // Method name 3 and null arguments are written directly by ValueCodec, so the name decodes
        // as an Integer.
        ValueCodec.INSTANCE.writeValue(numericMethod, 3);
        ValueCodec.INSTANCE.writeValue(numericMethod, null);
        assertThrows(IllegalArgumentException.class,
                () -> codec.decodeMethodCall(ByteBuffer.wrap(numericMethod.toByteArray())));
    }

    @Test
    public void stringCodecRoundTripsText() {
        assertEquals("Gelen arama ı", StringCodec.INSTANCE.decodeMessage(sent(StringCodec.INSTANCE.encodeMessage("Gelen arama ı"))));
        // decodeString reads a heap buffer as UTF-8; both helpers map null to null.
        assertEquals("heap", StringCodec.decodeString(ByteBuffer.wrap("heap".getBytes(StringCodec.UTF8))));
        assertNull(StringCodec.encodeString(null));
        assertNull(StringCodec.decodeString(null));
    }
}
