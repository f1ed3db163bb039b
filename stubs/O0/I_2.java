/* Stand-in for the media library's playback value handed to listeners; nothing of it is read. */
package O0;

public final class I_2 {
}
