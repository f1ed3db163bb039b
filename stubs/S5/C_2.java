/* Stand-in for the encoders library's data encoder: s its JSON encoder configuration. */
package S5;

public final class C_2 {
    public final x4.d s;

    public C_2(x4.d s) {
        this.s = s;
    }
}
