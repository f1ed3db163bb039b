/* Stand-in for the camera library's provider of a value for a container. */
package q4;

public interface c_2 {
    Object p(r.y0_2 container);
}
