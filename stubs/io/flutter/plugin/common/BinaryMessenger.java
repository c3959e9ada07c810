// Stand-in for the Flutter embedding (not served): the channel transport; DartExecutor is the only one.
package io.flutter.plugin.common;

/**
 * Empty here; the real interface declares send and setMessageHandler.
 */
public interface BinaryMessenger {
}
