/* Stand-in for the camera library's observable: s its executor (an Executor), a its current data. */
package e2;

public final class a_2 {
    public final Object s;
    public Object a;

    public a_2(Object s, Object a) {
        this.s = s;
        this.a = a;
    }
}
