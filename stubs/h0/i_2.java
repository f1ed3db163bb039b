/* Stand-in for the concurrent-futures resolver: attaches a completer and returns a debug tag. */
package h0;

public interface i_2 {
    Object D(h_2 completer);
}
