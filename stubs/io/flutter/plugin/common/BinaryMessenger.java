/* Stand-in for Flutter's BinaryMessenger: carries method calls between the app and Dart. */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets (or with null, clears) the app's handler of calls from Dart on the channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the app to Dart on the channel. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
