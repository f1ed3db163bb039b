/* Stand-in for the camera library's screen flash: c() clears it after the capture. */
package r;

public final class ScreenFlash {
    public boolean shown;

    public void c() {
        shown = false;
    }
}
