/*
 * Returns the stored value from p() whatever container is passed, and ignores listener events in
 * b().
 */
package W0;

import R0.l_2;

import r.y0_2;

public final class d implements l_2, q4.c_2 {

    /** The value handed back unchanged. */
    public final Object value;

    /**
     * Only value is kept; the other arguments are dropped.
     */
    public d(a_2 time, Object value, long timestamp) {
        this.value = value;
    }

    @Override
    public void b(Object listener) {
        // The bound listener event has no work to do.
    }

    @Override
    public Object p(y0_2 container) {
        return value;
    }

    public d(Object value) {
        this.value = value;
    }
}
