package io.pigeon.codec;

import java.util.Map;

/**
 * A method name with its arguments, as it crosses a method channel.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(Object arguments, String method) {
        this.arguments = arguments;
        this.method = method;
    }

    /**
     * The value under key when the arguments are a map; null for a missing key or for arguments
     * that are not a map.
     */
    public Object argument(String key) {
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
