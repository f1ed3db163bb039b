/* Stand-in for the task library's success listener. */
package f4;

public interface d {
    void a(Object value);
}
