/* Stand-in for the camera library's 3A check: passes on a capture result whose "ae", "af", "awb" states are all 2 (converged). */
package a2;

import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

public final class d implements Predicate<Object> {
    public d(int kind) {
    }

    @Override
    public boolean test(Object result) {
        Map<?, ?> states = (Map<?, ?>) result;
        return Stream.of("ae", "af", "awb").allMatch(routine -> Integer.valueOf(2).equals(states.get(routine)));
    }
}
