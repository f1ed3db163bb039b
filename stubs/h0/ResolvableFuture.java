/* Stand-in for the concurrent-futures library's settable future. */
package h0;

import com.google.common.util.concurrent.AbstractFuture;

import java.util.concurrent.Executor;

public final class ResolvableFuture extends AbstractFuture<Object> {
    @Override
    public boolean set(Object value) {
        return super.set(value);
    }

    public void d(Runnable listener, Executor executor) {
        addListener(listener, executor);
    }
}
