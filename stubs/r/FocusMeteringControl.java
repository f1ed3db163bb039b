/* Stand-in for the camera library's focus/metering control: e(completer) triggers the AE precapture. */
package r;

public final class FocusMeteringControl {
    public boolean aePrecaptureTriggered;

    public void e(h0.h_2 completer) {
        aePrecaptureTriggered = true;
        completer.b(null);
    }
}
