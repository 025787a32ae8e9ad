package modules.MicroPepe;

/**
 * Register between two stages after decode (ROP, RSA). With the pipeline on it keeps its value
 * while memory keeps the datapath waiting, is cleared on clear, and else takes its input each
 * clock; with the pipeline off it is transparent.
 */
public class PepeMicroPipelineRegister implements IValue {

    protected IValue in, clear, hold;
    protected IConfiguration config;
    protected int value, next;

    public PepeMicroPipelineRegister(IValue in, IValue clear, IValue hold, IConfiguration config) {
        this.in = in;
        this.clear = clear;
        this.hold = hold;
        this.config = config;
    }

    public int get() {
        return config.pipeline() ? value : in.get();
    }

    public void reset() {
        value = next = 0;
    }

    public void write() {
        if (config.pipeline())
            next = hold.get() != 0 ? value : clear.get() != 0 ? 0 : in.get();
    }

    public void update() {
        value = next;
    }
}
