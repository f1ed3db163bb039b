/* Stand-in for the camera library's timeout resolver: passes on the future's value, or null after ms. */
package I;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class g implements h0.i_2 {
    private final ListenableFuture<?> future;
    private final ScheduledExecutorService executor;
    private final long ms;

    public g(ListenableFuture<?> future, ScheduledExecutorService executor, long ms, int kind) {
        this.future = future;
        this.executor = executor;
        this.ms = ms;
    }

    @Override
    public Object D(h0.h_2 completer) {
        // A failed input throws here, so this stub yields null at the timeout, where the library
        // passes the failure on.
        future.addListener(() -> completer.b(Futures.getUnchecked(future)), executor);
        executor.schedule(() -> completer.b(null), ms, TimeUnit.MILLISECONDS);
        return "TimeoutFuture";
    }
}
