/* Stand-in for another of the media library's extractors. */
package a2;

public final class c_2 implements t1.o {
}
