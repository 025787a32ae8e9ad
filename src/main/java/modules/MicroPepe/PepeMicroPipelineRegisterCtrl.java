/*
 * Keeps every microword field for one clock while the pipeline is on. write builds the next word
 * from the input, update makes it current, and on hold next still equals value from the last
 * update.
 */
package modules.MicroPepe;

/**
 * Carries the whole microword from one stage to the next, as PepeMicroPipelineRegister carries
 * one value; a cleared word does nothing.
 */
public class PepeMicroPipelineRegisterCtrl implements IValues {

    protected static final int N_KEYS = PepeMicroCode.getNFamilies() * 16;

    protected IValues in;
    protected IValue clear, hold;
    protected IConfiguration config;
    protected int[] value = new int[N_KEYS], next = new int[N_KEYS];

    public PepeMicroPipelineRegisterCtrl(IValues in, IValue clear, IValue hold,
            IConfiguration config) {
        this.in = in;
        this.clear = clear;
        this.hold = hold;
        this.config = config;
    }

    public int get(int key) {
        return config.pipeline() ? value[key] : in.get(key);
    }

    public void reset() {
        value = next = new int[N_KEYS];
    }

    public void write() {
        if (!config.pipeline() || hold.get() != 0)
            return;
        boolean cleared = clear.get() != 0;
        // A new array each time, so filling next never changes value, which update made the same
        // array. On clear the loop stops at once, leaving every field 0.
        next = new int[N_KEYS];
        for (int k = 0; k < N_KEYS && !cleared; k++)
            next[k] = in.get(k);
    }

    public void update() {
        value = next;
    }
}
