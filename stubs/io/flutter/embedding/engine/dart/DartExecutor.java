/*
 * Stand-in for Flutter's Dart executor. There is no Dart code here: a caller plays the Dart side,
 * sending method calls to the handlers the app set on its channels (call) and reading what the app
 * invoked on Dart (invokedOnDart). Calls pass as objects, without a message codec.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /** The calls the app invoked on the Dart side, in order. */
    public final List<MethodCall> invokedOnDart = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        invokedOnDart.add(call);
    }

    /** Sends a call from Dart on the channel; a channel without a handler answers notImplemented. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** The answer to one call, as Dart would receive it; it may come later than the call. */
    public static final class Reply implements MethodChannel.Result {
        public boolean done;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            done = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            done = true;
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            done = true;
            notImplemented = true;
        }

        @Override
        public String toString() {
            if (!done) return "no reply yet";
            if (notImplemented) return "not implemented";
            if (errorCode != null) return "error " + errorCode + ": " + errorMessage;
            return String.valueOf(value);
        }
    }
}
