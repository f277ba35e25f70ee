// Stand-in for the dependency-injection Provider that generated factories implement: get() supplies the value.
package app.provider;

import inject.Provider;

public interface ValueProvider extends Provider {
}
