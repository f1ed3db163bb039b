package W0;

/** A playback listener: what the bound events last set, and the decoder counts added up. */
public final class j_2 {
    public O0.I_2 o;
    public O0.o w;
    public int y;
    public int z;
}
