/* Stand-in for the arch library's function type. */
package n;

public interface a_2 {
    Object apply_2(Object value);
}
