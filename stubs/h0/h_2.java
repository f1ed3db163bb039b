/* Stand-in for the concurrent-futures completer: b(value) completes its future (the first value wins). */
package h0;

public final class h_2 {
    public final ResolvableFuture a = new ResolvableFuture();

    public boolean b(Object value) {
        return a.set(value);
    }
}
