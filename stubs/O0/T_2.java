/* Stand-in for the media library's track group: a the number of tracks. */
package O0;

public final class T_2 {
    public final int a;

    public T_2(int a) {
        this.a = a;
    }
}
