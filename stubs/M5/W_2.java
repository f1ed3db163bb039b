/* Stand-in for the camera plugin's surface-result consumer: releases the surface once the camera is done with it. */
package M5;

import android.view.Surface;

import java.util.function.Consumer;

public final class W_2 implements Consumer<Integer> {
    private final Surface surface;

    public W_2(Surface surface, int kind) {
        this.surface = surface;
    }

    @Override
    public void accept(Integer resultCode) {
        surface.release();
    }
}
