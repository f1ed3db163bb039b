/* Stand-in for the task library's completion listener. */
package f4;

public interface c_2 {
    void o(h_2 task);
}
