/* Stand-in for the media library's track-selection parameters; nothing of them is read. */
package o1;

public final class k_2 {
}
