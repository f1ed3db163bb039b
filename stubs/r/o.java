/* Stand-in for the camera library's camera control: its capture-result listeners and controls. */
package r;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class o {
    public final Executor c;
    public final FocusMeteringControl h = new FocusMeteringControl();
    public final ScreenFlash i = new ScreenFlash();
    public final List<O_2> listeners = new CopyOnWriteArrayList<>();

    public o(Executor c) {
        this.c = c;
    }

    public void s(O_2 listener) {
        listeners.add(listener);
    }

    public void remove(O_2 listener) {
        listeners.remove(listener);
    }

    /** A capture result from the camera, handed to each listener. */
    public void deliver(Object result) {
        for (O_2 listener : listeners) {
            listener.onResult(result);
        }
    }
}
