/* Stand-in for the camera library's audio source: a its executor, b set once released. */
package Y;

import java.util.concurrent.Executor;

public final class e_2 {
    public final Executor a;
    public boolean b;

    public e_2(Executor a) {
        this.a = a;
    }
}
