/* Stand-in for the capture pipeline's AE precapture task. */
package r;

public final class H_2 {
    public final o a;
    public final PipelineState b;

    public H_2(o a, PipelineState b) {
        this.a = a;
        this.b = b;
    }
}
