package bridge;

import io.pigeon.codec.r_2;

/**
 * The voice channel, through which the voice service calls Dart.
 */
public final class MethodChannelHolder {
    public static r_2 channel;
}
