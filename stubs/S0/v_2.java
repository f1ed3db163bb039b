/* Stand-in for the media library's timed-data consumer. */
package S0;

public interface v_2 {
    void g(long time, R0.u_2 data);
}
