/* Stand-in for the transport's log helper. */
package Z3;

import android.util.Log;

public final class r_2 {
    /**
     * Returns the tag unchanged; the transport library adds a prefix to it.
     */
    public static String c(String tag) {
        return tag;
    }

    public static void a(String tag, String format, Object arg) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(format, arg));
        }
    }

    public static void b(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
