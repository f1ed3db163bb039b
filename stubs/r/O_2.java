/* Stand-in for the camera library's 3A result listener: completes its future with the first result the check passes. */
package r;

public final class O_2 {
    public h0.h_2 a;
    public final h0.k_2 b;
    private final a2.d check;

    public O_2(a2.d check) {
        this.check = check;
        b = Y3.r7.a(new W0.b_2(this, 21));
    }

    public void onResult(Object result) {
        if (check.test(result)) {
            a.b(result);
        }
    }
}
