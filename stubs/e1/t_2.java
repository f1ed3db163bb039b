/* Stand-in for the media library's codec scorer. */
package e1;

public interface t_2 {
    int e(Object codecInfo);
}
