package modules.MicroPepe;

/**
 * Register between fetch and decode (RMI). With the pipeline on it takes its input each clock,
 * keeps its value while the control is busy with the current instruction, and is cleared when the
 * PC jumps; with the pipeline off it is transparent.
 */
public class PepePipelineRegister implements IValue {

    protected IValue in, flush, hold;
    protected IConfiguration config;
    protected int value, next;

    public PepePipelineRegister(IValue in, IValue flush, IValue hold, IValues control,
            IConfiguration config) {
        this.in = in;
        this.flush = flush;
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
            next = flush.get() != 0 ? 0 : hold.get() != 0 ? value : in.get();
    }

    public void update() {
        value = next;
    }
}
