/* Stand-in for the media library's extractor. */
package t1;

public interface o {
}
