package bridge;

import io.pigeon.codec.MethodChannel;

/**
 * The voice channel, through which the voice service calls Dart.
 */
public final class MethodChannelHolder {
    public static MethodChannel channel;
}
