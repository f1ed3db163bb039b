/* Stand-in for the media library's caption reader: c its outputs. */
package a2;

public final class F_2 {
    public final t1.CaptionOutput[] c;

    public F_2(t1.CaptionOutput[] c) {
        this.c = c;
    }
}
