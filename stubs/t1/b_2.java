/* Stand-in for the media library's caption util: g writes caption data to the outputs; f first picks it out of SEI messages. */
package t1;

import java.util.Arrays;

public final class b_2 {
    /** SEI messages (type byte, size byte, payload); the payloads of type 4 (registered user data) carry captions. */
    public static void f(long time, R0.u_2 data, CaptionOutput[] outputs) {
        byte[] bytes = data.a;
        for (int i = 0; i + 1 < bytes.length; ) {
            int type = bytes[i] & 0xFF;
            int end = Math.min(i + 2 + (bytes[i + 1] & 0xFF), bytes.length);
            if (type == 4) {
                g(time, new R0.u_2(Arrays.copyOfRange(bytes, i + 2, end)), outputs);
            }
            i = end;
        }
    }

    public static void g(long time, R0.u_2 data, CaptionOutput[] outputs) {
        for (CaptionOutput output : outputs) {
            output.write(time, data.a);
        }
    }
}
