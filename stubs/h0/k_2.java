/* Stand-in for the concurrent-futures future handed to callers; s is the future its completer sets. */
package h0;

import com.google.common.util.concurrent.ForwardingListenableFuture;

public final class k_2 extends ForwardingListenableFuture.SimpleForwardingListenableFuture<Object> {
    public final ResolvableFuture s;

    public k_2(ResolvableFuture s) {
        super(s);
        this.s = s;
    }
}
