/* Stand-in for the camera library's image reader. */
package E;

public interface v0_2 {
    y.i0_2 acquireLatestImage();
}
