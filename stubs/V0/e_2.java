/* Stand-in for the media library's decoder counters. */
package V0;

public final class e_2 {
    public int g;
    public int e;
}
