/* Stand-in for a closeable resource of the messaging library: a set once closed. */
package W4;

public final class d {
    public boolean a;

    public void close() {
        a = true;
    }
}
