/* Stand-in for the camera library's async function: a value in, a future out. */
package I;

import com.google.common.util.concurrent.ListenableFuture;

public interface a_2 {
    ListenableFuture apply(Object value);
}
