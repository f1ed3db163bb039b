/* Stand-in for the capture pipeline: 3A wait timeout (nanos), its executor and the camera control. */
package r;

import java.util.concurrent.ScheduledExecutorService;

public final class M_2 {
    public final long g;
    public final ScheduledExecutorService c;
    public final o d_2;

    public M_2(long g, ScheduledExecutorService c, o d_2) {
        this.g = g;
        this.c = c;
        this.d_2 = d_2;
    }
}
