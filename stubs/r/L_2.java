/* Stand-in for the capture pipeline's still-capture callback: completes the completer when the capture is done. */
package r;

public final class L_2 implements Runnable {
    private final h0.h_2 completer;

    public L_2(int kind, h0.h_2 completer) {
        this.completer = completer;
    }

    @Override
    public void run() {
        completer.b(null);
    }
}
