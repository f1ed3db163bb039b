/* Stand-in for the media library's extractor factory. */
package t1;

public interface r_2 {
    o[] a();
}
