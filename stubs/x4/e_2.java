/* Stand-in for the encoders library's JSON writer: maps, collections and plain values as they are, other objects through their encoder. */
package x4;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

public final class e_2 {
    public final Writer b;
    private final d config;

    public e_2(Writer b, Map<Class<?>, Function<Object, Object>> objectEncoders,
            Map<Class<?>, Function<Object, Object>> valueEncoders, Function<Object, Object> fallback, boolean skipNulls) {
        this.b = b;
        config = new d(objectEncoders, valueEncoders, fallback, skipNulls);
    }

    public e_2 f(Object value) throws IOException {
        // The whole value is first built in memory as an org.json tree and then written in one
        // call, while the library's JSON writer streams each token to the writer as it encodes.
        b.write(String.valueOf(json(value)));
        return this;
    }

    public void h() throws IOException {
        b.flush();
    }

    private Object json(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value == null ? JSONObject.NULL : value;
        }
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> fields = new LinkedHashMap<>();
            map.forEach((key, field) -> {
                if (field != null || !config.d) {
                    fields.put(String.valueOf(key), json(field));
                }
            });
            return new JSONObject(fields);
        }
        if (value instanceof Collection<?> items) {
            List<Object> array = new ArrayList<>();
            items.forEach(item -> array.add(json(item)));
            return new JSONArray(array);
        }
        Function<Object, Object> encoder = config.a.getOrDefault(value.getClass(), config.b.get(value.getClass()));
        return json((encoder == null ? config.c : encoder).apply(value));
    }
}
