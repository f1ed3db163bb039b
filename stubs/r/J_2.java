/* Stand-in for the capture pipeline's screen-flash task. */
package r;

public final class J_2 {
    public final o b;

    public J_2(o b) {
        this.b = b;
    }
}
