/* Stand-in for the camera library's surface request: b the size wanted, a the surface provided. */
package y;

import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class C0_2 {
    public final Size b;
    public Surface a;

    public C0_2(Size b) {
        this.b = b;
    }

    public void b(Surface surface, Executor executor, Consumer<Integer> onResult) {
        a = surface;
    }
}
