/* Stand-in for the camera library's image-available listener. */
package E;

public interface u0_2 {
    void d(v0_2 reader);
}
