// Stand-in for io.flutter.plugin.common.MethodChannel (Flutter engine, not served by any registry;
// there is no Dart side here). The handler set with setMethodCallHandler is what the engine would
// call for each call from Dart (receiveFromDart plays such a call); invokeMethod, a call to the
// Dart side, goes nowhere.
package io.flutter.plugin.common;

public class MethodChannel {

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final String name;
    private MethodCallHandler handler;

    /**
     * Only a name here; Flutter's constructor also takes the BinaryMessenger that carries the
     * calls.
     */
    public MethodChannel(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    /** What the engine does with a call from Dart: hands it to the handler (none: not implemented). */
    public void receiveFromDart(MethodCall call, Result result) {
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** A call to the Dart side: without an engine nothing receives it. */
    public void invokeMethod(String method, Object arguments) {
        android.util.Log.i("MethodChannel", name + " -> " + method);
    }
}
