// Stand-in for the Flutter embedding (not served): hands out engines started at an entrypoint
// and an initial route.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngineGroup {
    private final Context context;

    public FlutterEngineGroup(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public FlutterEngine createAndRunEngine(Context context, DartExecutor.DartEntrypoint dartEntrypoint,
                                           String initialRoute) {
        FlutterEngine engine = new FlutterEngine(context == null ? this.context : context);
        engine.setInitialRoute(initialRoute == null ? "/" : initialRoute);
        // Only records it; the real group runs Dart.
        engine.getDartExecutor().executeDartEntrypoint(dartEntrypoint);
        return engine;
    }
}
