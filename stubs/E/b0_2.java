/* Stand-in for the camera library's still-capture request: keeps the callbacks the camera runs when the capture is done. */
package E;

import java.util.ArrayList;
import java.util.List;

public final class b0_2 {
    public final List<Runnable> callbacks = new ArrayList<>();

    public void b(Runnable callback) {
        callbacks.add(callback);
    }
}
