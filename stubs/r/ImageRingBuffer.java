/* Stand-in for the ZSL ring buffer: keeps the newest images, dropping the oldest when full. */
package r;

import java.util.ArrayDeque;

public final class ImageRingBuffer {
    public final ArrayDeque<y.i0_2> images = new ArrayDeque<>();
    private final int capacity;

    public ImageRingBuffer(int capacity) {
        this.capacity = capacity;
    }

    public void i(y.i0_2 image) {
        if (images.size() == capacity) {
            images.removeFirst();
        }
        images.addLast(image);
    }
}
