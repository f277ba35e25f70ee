package codec;

import android.util.Base64;

/**
 * Decodes the base64 of push keys, nonces and ciphertexts.
 */
public final class Base64Decoder {
    /** URL-safe or standard alphabet, padded or not; null for anything else. */
    public static byte[] decode(String value) {
        // Android's decoder skips characters outside the alphabet, so those are refused here.
        if (!value.matches("[A-Za-z0-9+/_-]*={0,2}")) {
            return null;
        }
        try {
            return Base64.decode(value.replace('+', '-').replace('/', '_'), Base64.URL_SAFE);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
