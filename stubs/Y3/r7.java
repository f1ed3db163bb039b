/* Stand-in for the concurrent-futures adapter: a future whose completer goes to the resolver. */
package Y3;

import h0.h_2;
import h0.i_2;
import h0.k_2;

public final class r7 {
    public static k_2 a(i_2 resolver) {
        h_2 completer = new h_2();
        k_2 future = new k_2(completer.a);
        resolver.D(completer);
        return future;
    }
}
