/* Stand-in for the capture pipeline's state: b is set once the AE precapture was triggered. */
package r;

public final class PipelineState {
    public boolean b;
}
