/*
 * Groups three small callbacks behind one kind number. a() returns a one-element array with a new
 * instance chosen by kind, and apply_2 copies a list. b() does nothing.
 */
package W0;

import R0.l_2;

import com.google.common.collect.ImmutableList;

import t1.o;
import t1.r_2;

public final class c_2 implements l_2, h4.e_2, r_2 {

    /** Selects which of the merged bodies an instance runs. */
    public final int kind;

    public c_2(int kind) {
        this.kind = kind;
    }

    @Override
    public o[] a() {
        switch (kind) {
            case 28:
                return new o[]{new a2.a_2()};
            default:
                return new o[]{new a2.c_2()};
        }
    }

    @Override
    public Object apply_2(Object value) {
        return ImmutableList.copyOf(((m1.g) value).r);
    }

    @Override
    public void b(Object listener) {
        // None of the listener events bound here has any work to do.
    }
}
