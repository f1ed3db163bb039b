/* Stand-in for Flutter's PluginRegistry: only its new-intent listener. */
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    interface NewIntentListener {
        /** True when the listener took the intent. */
        boolean onNewIntent(Intent intent);
    }
}
