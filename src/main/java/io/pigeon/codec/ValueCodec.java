/*
 * encodeMessage runs writeValue into a ByteStream and copies the written bytes into a direct
 * buffer; decodeMessage sets native order, runs readValue once and rejects leftover bytes.
 * writeValue and readValue mirror each other type by type, recursing for lists and maps, and share
 * writeSize and readSize for counts. Padding is computed from the offset within the message, so
 * writer and reader agree only when decoding starts at the message's first byte.
 */
package io.pigeon.codec;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard binary value format: one type byte, then the value. Sizes take one byte below 254,
 * else a marker byte and a 2- or 4-byte count; numbers are in native byte order, and doubles and
 * typed arrays are aligned to their element size.
 */
public class ValueCodec implements MessageCodec {
    public static final ValueCodec INSTANCE = new ValueCodec();

    /**
     * Type tags: writeValue writes them and the switch in readValue must use the same numbers, so
     * changing one breaks decoding of data written with the other.
     */
    private static final byte NULL = 0;
    private static final byte TRUE = 1;
    private static final byte FALSE = 2;
    private static final byte INT = 3;
    private static final byte LONG = 4;
    private static final byte BIGINT = 5;
    private static final byte DOUBLE = 6;
    private static final byte STRING = 7;
    private static final byte BYTE_ARRAY = 8;
    private static final byte INT_ARRAY = 9;
    private static final byte LONG_ARRAY = 10;
    private static final byte DOUBLE_ARRAY = 11;
    private static final byte LIST = 12;
    private static final byte MAP = 13;
    private static final byte FLOAT_ARRAY = 14;

    @Override
    public ByteBuffer encodeMessage(Object message) {
        // A null message encodes to no buffer at all, and decodeMessage maps a null buffer back to
        // null.
        if (message == null) {
            return null;
        }
        ByteStream stream = new ByteStream();
        writeValue(stream, message);
        ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.bytes(), 0, stream.size());
        return buffer;
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // Multi-byte numbers were written in native order, so the order must be set before any
        // read.
        message.order(ByteOrder.nativeOrder());
        Object value = readValue(message);
        if (message.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return value;
    }

    public void writeValue(ByteStream stream, Object value) {
        if (value == null) {
            stream.write(NULL);
        } else if (value instanceof Boolean) {
            stream.write((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            stream.write(INT);
            writeBytes(stream, ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(((Number) value).intValue()));
        } else if (value instanceof Long) {
            stream.write(LONG);
            writeBytes(stream, ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong((Long) value));
        } else if (value instanceof Float || value instanceof Double) {
            stream.write(DOUBLE);
            // Padding is measured from the stream start: after a single tag byte the size is 1, so
            // seven zeros put the double at offset 8.
            align(stream, 8);
            writeBytes(stream, ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putDouble(((Number) value).doubleValue()));
        } else if (value instanceof BigInteger) {
            stream.write(BIGINT);
            // Stored as lowercase hex text with a size prefix: 255 becomes the two bytes of "ff",
            // and readValue parses it with radix 16.
            writeBytes(stream, ((BigInteger) value).toString(16).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof CharSequence) {
            stream.write(STRING);
            writeBytes(stream, value.toString().getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            stream.write(BYTE_ARRAY);
            writeBytes(stream, (byte[]) value);
        } else if (value instanceof int[]) {
            int[] array = (int[]) value;
            stream.write(INT_ARRAY);
            // The count comes before the padding, so the reader reads the size, then skips the
            // same padding, then the data.
            writeSize(stream, array.length);
            align(stream, 4);
            ByteBuffer data = ByteBuffer.allocate(4 * array.length).order(ByteOrder.nativeOrder());
            data.asIntBuffer().put(array);
            stream.write(data.array(), 0, data.capacity());
        } else if (value instanceof long[]) {
            long[] array = (long[]) value;
            stream.write(LONG_ARRAY);
            writeSize(stream, array.length);
            align(stream, 8);
            ByteBuffer data = ByteBuffer.allocate(8 * array.length).order(ByteOrder.nativeOrder());
            data.asLongBuffer().put(array);
            stream.write(data.array(), 0, data.capacity());
        } else if (value instanceof double[]) {
            double[] array = (double[]) value;
            stream.write(DOUBLE_ARRAY);
            writeSize(stream, array.length);
            align(stream, 8);
            ByteBuffer data = ByteBuffer.allocate(8 * array.length).order(ByteOrder.nativeOrder());
            data.asDoubleBuffer().put(array);
            stream.write(data.array(), 0, data.capacity());
        } else if (value instanceof float[]) {
            float[] array = (float[]) value;
            stream.write(FLOAT_ARRAY);
            writeSize(stream, array.length);
            align(stream, 4);
            ByteBuffer data = ByteBuffer.allocate(4 * array.length).order(ByteOrder.nativeOrder());
            data.asFloatBuffer().put(array);
            stream.write(data.array(), 0, data.capacity());
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            stream.write(LIST);
            writeSize(stream, list.size());
            // Count first, then each element through writeValue, so lists may nest.
            for (Object item : list) {
                writeValue(stream, item);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            stream.write(MAP);
            writeSize(stream, map.size());
            // Keys and values alternate in entrySet order; the reader rebuilds a HashMap, so that
            // order is not kept.
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(stream, entry.getKey());
                writeValue(stream, entry.getValue());
            }
        } else {
            // Any other type, such as a Set, throws; through encodeMessage no buffer is produced.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    public Object readValue(ByteBuffer buffer) {
        // Only an empty buffer at a tag is reported here; running short inside a value makes
        // ByteBuffer throw BufferUnderflowException.
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        byte type = buffer.get();
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return true;
            case FALSE:
                return false;
            case INT:
                return buffer.getInt();
            case LONG:
                return buffer.getLong();
            case BIGINT:
                return new BigInteger(new String(readBytes(buffer), StandardCharsets.UTF_8), 16);
            case DOUBLE:
                // Skips the padding that align wrote, using the buffer position as the offset.
                readAlignment(buffer, 8);
                return buffer.getDouble();
            case STRING:
                return new String(readBytes(buffer), StandardCharsets.UTF_8);
            case BYTE_ARRAY:
                return readBytes(buffer);
            case INT_ARRAY: {
                int[] array = new int[readSize(buffer)];
                readAlignment(buffer, 4);
                // The typed view starts at the current position but leaves it unchanged, so the
                // position is moved past 4 bytes per element by hand.
                buffer.asIntBuffer().get(array);
                buffer.position(buffer.position() + 4 * array.length);
                return array;
            }
            case LONG_ARRAY: {
                long[] array = new long[readSize(buffer)];
                readAlignment(buffer, 8);
                buffer.asLongBuffer().get(array);
                buffer.position(buffer.position() + 8 * array.length);
                return array;
            }
            case DOUBLE_ARRAY: {
                double[] array = new double[readSize(buffer)];
                readAlignment(buffer, 8);
                buffer.asDoubleBuffer().get(array);
                buffer.position(buffer.position() + 8 * array.length);
                return array;
            }
            case FLOAT_ARRAY: {
                float[] array = new float[readSize(buffer)];
                readAlignment(buffer, 4);
                buffer.asFloatBuffer().get(array);
                buffer.position(buffer.position() + 4 * array.length);
                return array;
            }
            case LIST: {
                int size = readSize(buffer);
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(buffer));
                }
                return list;
            }
            case MAP: {
                int size = readSize(buffer);
                // The key is read before the value, as Java evaluates arguments left to right; a
                // repeated key overwrites, so the map may hold fewer entries than the count.
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(readValue(buffer), readValue(buffer));
                }
                return map;
            }
            default:
                // Any tag outside 0 to 14, including negative bytes, is rejected.
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    private static void writeSize(ByteStream stream, int size) {
        // Counts 0 to 253 take one byte; 300 becomes 254 plus two bytes; 70000 becomes 255 plus
        // four bytes.
        if (size < 254) {
            stream.write(size);
        } else if (size <= 0xffff) {
            stream.write(254);
            // putChar stores 16 unsigned bits, so 65535 fits and getChar in readSize returns it
            // without a sign.
            writeBytes(stream, ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putChar((char) size));
        } else {
            stream.write(255);
            writeBytes(stream, ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(size));
        }
    }

    private static void writeBytes(ByteStream stream, ByteBuffer number) {
        // The number buffer is full after its put, so its whole capacity is the value; its
        // position is not used.
        stream.write(number.array(), 0, number.capacity());
    }

    private static void writeBytes(ByteStream stream, byte[] bytes) {
        // The prefix is the byte count, not the character count: a string with one two-byte UTF-8
        // character gets size 2.
        writeSize(stream, bytes.length);
        stream.write(bytes, 0, bytes.length);
    }

    private static void align(ByteStream stream, int alignment) {
        int mod = stream.size() % alignment;
        // Size 5 with alignment 4 gives mod 1 and three zeros, reaching 8; mod 0 writes nothing.
        for (int i = 0; mod != 0 && i < alignment - mod; i++) {
            stream.write(0);
        }
    }

    private static int readSize(ByteBuffer buffer) {
        // Masking turns the signed byte into 0 to 255, so the 254 and 255 markers compare
        // correctly.
        int value = buffer.get() & 0xff;
        if (value < 254) {
            return value;
        }
        return value == 254 ? buffer.getChar() : buffer.getInt();
    }

    private static byte[] readBytes(ByteBuffer buffer) {
        byte[] bytes = new byte[readSize(buffer)];
        buffer.get(bytes);
        return bytes;
    }

    private static void readAlignment(ByteBuffer buffer, int alignment) {
        // Position 5 with alignment 8 moves to 8; an aligned position is left as is.
        int mod = buffer.position() % alignment;
        if (mod != 0) {
            buffer.position(buffer.position() + alignment - mod);
        }
    }
}
