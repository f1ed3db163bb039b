/* Stand-in for the camera library's store keyed by a long id: o(id) answers the entry. */
package c0;

import java.util.Map;

public final class B_2 {
    private final Map<Long, Object> entries;

    public B_2(Map<Long, Object> entries) {
        this.entries = entries;
    }

    public Object o(long id) {
        return entries.get(id);
    }
}
