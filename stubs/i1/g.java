/* Stand-in for the media library's media load data: r its track format. */
package i1;

public final class g {
    public final O0.o r;

    public g(O0.o r) {
        this.r = r;
    }
}
