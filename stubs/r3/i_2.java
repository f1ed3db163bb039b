/* Stand-in for the transport's batched log request: a its log requests. */
package r3;

import java.util.List;

public final class i_2 {
    public final List<?> a;

    public i_2(List<?> a) {
        this.a = a;
    }
}
