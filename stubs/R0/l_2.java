/* Stand-in for the media library's listener event: b(listener) applies the event to one listener. */
package R0;

public interface l_2 {
    void b(Object listener);
}
