// Stand-in for androidx.window's device-extension window backend: keeps the registered layout consumers and reports each activity's display features (none: this device does not fold).
package androidx.window.layout.adapter.extensions;

import android.app.Activity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import x0.WindowBackend;

public class ExtensionWindowBackend implements WindowBackend {
    public final Map<Consumer<Object>, Activity> consumers = new LinkedHashMap<>();

    @Override
    public synchronized void registerLayoutChangeCallback(Activity activity, Executor executor, Consumer<Object> consumer) {
        consumers.put(consumer, activity);
        executor.execute(() -> consumer.accept(Collections.emptyList()));
    }

    @Override
    public synchronized void unregisterLayoutChangeCallback(Consumer<Object> consumer) {
        consumers.remove(consumer);
    }
}
