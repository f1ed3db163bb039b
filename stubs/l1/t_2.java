/* Stand-in for the media library's load event info; nothing of it is read. */
package l1;

public final class t_2 {
}
