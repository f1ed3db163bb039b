/* Stand-in for the media library's track output for caption samples: keeps each sample's time and bytes. */
package t1;

import java.util.ArrayList;
import java.util.List;

public final class CaptionOutput {
    public final List<Long> times = new ArrayList<>();
    public final List<byte[]> samples = new ArrayList<>();

    public void write(long time, byte[] sample) {
        times.add(time);
        samples.add(sample);
    }
}
