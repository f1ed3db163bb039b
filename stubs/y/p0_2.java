/* Stand-in for the camera library's preview surface provider. */
package y;

public interface p0_2 {
    void c(C0_2 request);
}
