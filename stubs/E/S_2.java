/* Stand-in for the transport's send result: status code, redirect URL, wait before the next request (ms). */
package E;

import java.net.URL;

public final class S_2 {
    public final int a;
    public final URL b;
    public final long c;

    public S_2(int a, URL b, long c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
