/* Stand-in for the camera library's audio release step: releases the source and completes the completer. */
package P;

public final class d implements Runnable {
    private final Y.e_2 source;
    private final h0.h_2 completer;

    public d(Y.e_2 source, h0.h_2 completer, int kind) {
        this.source = source;
        this.completer = completer;
    }

    @Override
    public void run() {
        source.b = true;
        completer.b(null);
    }
}
