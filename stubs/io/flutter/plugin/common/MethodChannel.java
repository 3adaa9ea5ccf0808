// Stand-in for io.flutter.plugin.common.MethodChannel (Flutter engine, not served by any registry;
// there is no Dart side here). The handler set with setMethodCallHandler is what the engine would
// call for each call from Dart; invokeMethod, a call to the Dart side, goes nowhere.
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

    public MethodChannel(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    /** A call to the Dart side: without an engine nothing receives it. */
    public void invokeMethod(String method, Object arguments) {
        android.util.Log.i("MethodChannel", name + " -> " + method);
    }
}
