package W0;

/** The time of a playback event: a, the elapsed realtime in ms. */
public final class a_2 {
    public final long a;

    public a_2(long a) {
        this.a = a;
    }
}
