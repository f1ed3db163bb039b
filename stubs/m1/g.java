/* Stand-in for the media library's holder of a collection r. */
package m1;

import java.util.Collection;

public final class g {
    public final Collection<?> r;

    public g(Collection<?> r) {
        this.r = r;
    }
}
