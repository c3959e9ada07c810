// Stand-in for the Flutter embedding (not served): there is no Dart bundle, only its folder name.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    /** Folder the Dart assets would be read from. */
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
