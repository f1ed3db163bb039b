/* Stand-in for the media library's function type. */
package h4;

public interface e_2 {
    Object apply_2(Object value);
}
