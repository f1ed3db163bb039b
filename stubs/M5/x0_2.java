/* Stand-in for the camera plugin's surface-producer callback bound to a surface request. */
package M5;

import io.flutter.view.TextureRegistry;

public final class x0_2 implements TextureRegistry.SurfaceProducer.Callback {
    public final y.C0_2 a;

    public x0_2(y.C0_2 a, int kind) {
        this.a = a;
    }
}
