package app.channel;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The instances the Dart side knows, each under its identifier.
 */
public final class InstanceRegistry {
    private final Map<Long, Object> instances = new HashMap<>();
    private final Map<Object, Long> identifiers = new IdentityHashMap<>();
    private long nextIdentifier = 65536;

    public synchronized void register(long identifier, Object instance) {
        if (instances.containsKey(identifier) || identifiers.containsKey(instance)) {
            throw new IllegalArgumentException("Identifier or instance already registered: " + identifier);
        }
        instances.put(identifier, instance);
        identifiers.put(instance, identifier);
    }

    /** Registers an instance made on this side under the next free identifier from 65536 up, which Dart does not use. */
    public synchronized long add(Object instance) {
        long identifier = nextIdentifier++;
        register(identifier, instance);
        return identifier;
    }

    public synchronized boolean containsInstance(Object instance) {
        return identifiers.containsKey(instance);
    }

    public synchronized Long identifierOf(Object instance) {
        return identifiers.get(instance);
    }

    public synchronized Object get(long identifier) {
        return instances.get(identifier);
    }
}
