/* Stand-in for the camera library's finished future (value null). */
package I;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class m_2 {
    public static final ListenableFuture<Object> t = Futures.immediateFuture(null);
}
