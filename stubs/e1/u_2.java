/* Stand-in for the media library's codec lookup: b(format) the mime type a decoder of another type plays it as, or null. */
package e1;

import java.util.Map;

public final class u_2 {
    private static final Map<String, String> ALTERNATIVES = Map.of(
            "audio/eac3-joc", "audio/eac3",
            "video/dolby-vision", "video/hevc");

    public static String b(O0.o format) {
        return ALTERNATIVES.get(format.n);
    }
}
