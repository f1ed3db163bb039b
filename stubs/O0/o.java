/* Stand-in for the media library's format: n sample mime type, j codecs string, i bit depth. */
package O0;

public final class o {
    public final String n;
    public final String j;
    public final int i;

    public o(String n, String j, int i) {
        this.n = n;
        this.j = j;
        this.i = i;
    }
}
