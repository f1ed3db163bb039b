/* Stand-in for the media library's codec info: b its mime type, the codecs strings and bit depth it was built with. */
package e1;

import java.util.Set;

public final class n_2 {
    public final String b;
    private final Set<String> codecs;
    private final int maxBitDepth;

    public n_2(String b, Set<String> codecs, int maxBitDepth) {
        this.b = b;
        this.codecs = codecs;
        this.maxBitDepth = maxBitDepth;
    }

    /** Whether the format's codecs string (profile and level) is one this codec takes. */
    public boolean c(O0.o format, boolean checkPerformance) {
        return format.j == null || codecs.contains(format.j);
    }

    /** Whether the format's bit depth is within this codec's. */
    public boolean d(O0.o format) {
        return format.i <= maxBitDepth;
    }
}
