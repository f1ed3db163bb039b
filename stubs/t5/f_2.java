/* Stand-in for the messaging library's result holder: b(value) keeps the value. */
package t5;

public final class f_2 {
    public Object a;

    public void b(Object value) {
        a = value;
    }
}
