/* Stand-in for the camera library's image; nothing of it is read. */
package y;

public final class i0_2 {
}
