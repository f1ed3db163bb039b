/* Stand-in for the camera library's cleanup step: removes a result listener from the camera control. */
package c0;

public final class u_2 implements Runnable {
    private final r.o camera;
    private final r.O_2 listener;

    public u_2(r.o camera, r.O_2 listener, int kind) {
        this.camera = camera;
        this.listener = listener;
    }

    @Override
    public void run() {
        camera.remove(listener);
    }
}
