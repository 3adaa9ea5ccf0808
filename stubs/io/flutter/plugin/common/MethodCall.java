// Stand-in for io.flutter.plugin.common.MethodCall (Flutter engine, not served by any registry): a
// method name and its arguments as one side of a MethodChannel sends them.
package io.flutter.plugin.common;

/**
 * Unlike Flutter's MethodCall, this one has no argument(key) or hasArgument(key).
 */
public final class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The arguments cast to the type the caller expects. */
    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }

    @Override
    public String toString() {
        return "MethodCall{method=" + method + ", arguments=" + arguments + "}";
    }
}
