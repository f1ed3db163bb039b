/* Stand-in for the encoders library's encoding error. */
package v4;

public final class b_2 extends RuntimeException {
    public b_2(String message) {
        super(message);
    }
}
