/* Stand-in for the camera library's data fetch: completes the completer with the holder's current data. */
package r;

public final class V_2 implements Runnable {
    private final e2.a_2 holder;
    private final h0.h_2 completer;

    public V_2(e2.a_2 holder, h0.h_2 completer, int kind) {
        this.holder = holder;
        this.completer = completer;
    }

    @Override
    public void run() {
        completer.b(holder.a);
    }
}
