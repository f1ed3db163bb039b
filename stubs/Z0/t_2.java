/* Stand-in for the transport's send request: s the URL, t the body, u_3 the api key (or null). */
package Z0;

import java.net.URL;

public final class t_2 {
    public final URL s;
    public final r3.i_2 t;
    public final String u_3;

    public t_2(URL s, r3.i_2 t, String u_3) {
        this.s = s;
        this.t = t;
        this.u_3 = u_3;
    }
}
