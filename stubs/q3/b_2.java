/* Stand-in for the transport backend: a its encoder holder, g_2 the read timeout (ms). */
package q3;

public final class b_2 {
    public final S5.C_2 a;
    public final int g_2;

    public b_2(S5.C_2 a, int g_2) {
        this.a = a;
        this.g_2 = g_2;
    }
}
