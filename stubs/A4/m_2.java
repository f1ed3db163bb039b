/* Stand-in for the installations library's result holder: b(value) keeps the value. */
package A4;

public final class m_2 {
    public Object a;

    public void b(Object value) {
        a = value;
    }
}
