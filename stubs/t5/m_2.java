/* Stand-in for the messaging library's message sink: keeps the messages it is given. */
package t5;

import java.util.ArrayList;
import java.util.List;

public final class m_2 {
    public final List<String> a = new ArrayList<>();

    public void b(String message) {
        a.add(message);
    }
}
