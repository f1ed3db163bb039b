/* Stand-in for the media library's track info: renderer index, group, track, parameters, support. */
package o1;

public final class h_2 {
    public final int a;
    public final O0.T_2 b;
    public final int c;
    public final k_2 d;
    public final int e;

    public h_2(int a, O0.T_2 b, int c, k_2 d, int e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
