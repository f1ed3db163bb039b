/* Stand-in for Flutter's TextureRegistry: the surface producer behind a Flutter texture. */
package io.flutter.view;

import android.view.Surface;

public interface TextureRegistry {
    interface SurfaceProducer {
        void setCallback(Callback callback);

        void setSize(int width, int height);

        Surface getSurface();

        /** What is told of the producer's surface. */
        interface Callback {
        }
    }
}
