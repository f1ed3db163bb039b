/* Stand-in for the transport's log response: a the wait before the next request (ms). */
package r3;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public final class m_2 {
    public final long a;

    private m_2(long a) {
        this.a = a;
    }

    public static m_2 a(BufferedReader reader) throws IOException {
        try {
            JSONObject reply = new JSONObject(reader.lines().collect(Collectors.joining("\n")));
            return new m_2(reply.optLong("nextRequestWaitMillis"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
