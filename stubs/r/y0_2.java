/* Stand-in for the camera library's container handed to a q4.c_2 provider; nothing of it is read. */
package r;

public final class y0_2 {
}
