/* Stand-in for one of the media library's extractors. */
package a2;

public final class a_2 implements t1.o {
}
