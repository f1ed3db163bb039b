/* Stand-in for the messaging library's holder of a message sink d. */
package t5;

public final class l_2 {
    public final m_2 d;

    public l_2(m_2 d) {
        this.d = d;
    }
}
