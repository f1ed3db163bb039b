/* Stand-in for the camera library's log helper. */
package Z3;

import android.util.Log;

public final class u_2 {
    public static void c(String tag, String message) {
        Log.w(tag, message);
    }
}
