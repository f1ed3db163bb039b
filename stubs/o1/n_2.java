/* Stand-in for the media library's track-info factory. */
package o1;

import com.google.common.collect.ImmutableList;

public interface n_2 {
    ImmutableList f(int index, O0.T_2 group, int[] support);
}
