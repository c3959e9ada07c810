// Stand-in for the Flutter embedding (not served): keeps the native handler so calls "from Dart"
// (callFromDart) still reach it, and records every invokeMethod sent towards Dart.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;
    private MethodCallHandler handler;
    private final List<MethodCall> callsToDart = Collections.synchronizedList(new ArrayList<MethodCall>());

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
        if (messenger instanceof DartExecutor) {
            ((DartExecutor) messenger).addChannel(this);
        }
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // Only kept here; the real channel registers it with its messenger.
        this.handler = handler;
    }

    /** No Dart code runs here: the call is recorded (see getCallsToDart). */
    public void invokeMethod(String method, Object arguments) {
        callsToDart.add(new MethodCall(method, arguments));
    }

    public String getName() {
        return name;
    }

    public BinaryMessenger getMessenger() {
        return messenger;
    }

    public MethodCallHandler getMethodCallHandler() {
        return handler;
    }

    /** Calls sent towards Dart with invokeMethod, oldest first. */
    public List<MethodCall> getCallsToDart() {
        synchronized (callsToDart) {
            return new ArrayList<>(callsToDart);
        }
    }

    /**
     * Delivers a call as Dart would: the native handler runs on the calling thread and answers
     * through result; without a handler the answer is notImplemented.
     */
    public void callFromDart(String method, Object arguments, Result result) {
        MethodCall call = new MethodCall(method, arguments);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
