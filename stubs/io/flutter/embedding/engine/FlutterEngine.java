// Stand-in for the Flutter embedding (not served): an engine without a Dart VM; it holds the
// DartExecutor (channels) and the initial route it was started at.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private String initialRoute = "/";
    private boolean destroyed;

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    void setInitialRoute(String route) {
        initialRoute = route;
    }

    /** Route the engine was started at ("/" by default). */
    public String getInitialRoute() {
        return initialRoute;
    }

    public Context getContext() {
        return context;
    }

    public void destroy() {
        // Only sets a flag here; the real engine releases its native resources.
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
