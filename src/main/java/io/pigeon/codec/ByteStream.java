package io.pigeon.codec;

import java.io.ByteArrayOutputStream;

/**
 * A growable byte sink whose backing array can be read without a copy.
 */
public final class ByteStream extends ByteArrayOutputStream {
    /**
     * The backing array; only its first size() bytes are written.
     */
    public byte[] bytes() {
        return buf;
    }
}
