// Stand-in for Firebase components' LazySet: providers wait in pending until values exists; then each is resolved into values.
package components;

import inject.Provider;

import java.util.HashSet;
import java.util.Set;

public class LazyCollection {
    public volatile Set<Object> values;
    public final Set<Provider> pending = new HashSet<>();
}
