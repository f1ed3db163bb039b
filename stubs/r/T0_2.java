/* Stand-in for the camera library's ZSL control: c keeps the latest images. */
package r;

public final class T0_2 {
    public final ImageRingBuffer c;

    public T0_2(int capacity) {
        c = new ImageRingBuffer(capacity);
    }
}
