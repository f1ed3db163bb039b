/* Stand-in for the media library's byte buffer: a holds the bytes. */
package R0;

public final class u_2 {
    public final byte[] a;

    public u_2(byte[] a) {
        this.a = a;
    }
}
