// Stand-in for the Flutter embedding (not served): no Dart VM; keeps the entrypoint and the
// channels opened on its messenger, by name.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    private final Map<String, MethodChannel> channels = new LinkedHashMap<>();
    private DartEntrypoint entrypoint;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        // Only stored here; the real executor starts running Dart code at this call.
        this.entrypoint = entrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public DartEntrypoint getEntrypoint() {
        return entrypoint;
    }

    /** Called by MethodChannel's constructor; a later channel of the same name replaces it. */
    public synchronized void addChannel(MethodChannel channel) {
        channels.put(channel.getName(), channel);
    }

    /** The channel opened under that name on this messenger, or null. */
    public synchronized MethodChannel getChannel(String name) {
        return channels.get(name);
    }
}
