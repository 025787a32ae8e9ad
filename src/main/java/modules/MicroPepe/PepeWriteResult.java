package modules.MicroPepe;

/**
 * Write-back: the C bus (the ALU's result or the word read from memory), and REM, the register
 * holding the address of the data accesses, loaded from the ALU.
 */
public class PepeWriteResult {

    // These are (re)set by our clients
    protected IValue aluOut, dSaida, rsaAdd, ropAdd;
    protected IValues control;
    protected IConfiguration config;

    protected int rem, nextRem;

    public void setValues(IValue aluOut, IValue dSaida, IValue rsaAdd, IValue ropAdd,
            IValues control, IConfiguration config) {
        this.aluOut = aluOut;
        this.dSaida = dSaida;
        this.rsaAdd = rsaAdd;
        this.ropAdd = ropAdd;
        this.control = control;
        this.config = config;
    }

    public void reset() {
        rem = nextRem = 0;
    }

    public IValue getBARR_C() {
        return () -> control.get(PepeMicroCode.CBUS) != 0 ? dSaida.get() : aluOut.get();
    }

    public IValue getREM() {
        return () -> rem;
    }

    /** An instruction ends here, so an interrupt may be taken. */
    public IValue getINT_OK() {
        return () -> control.get(PepeMicroCode.MAP);
    }

    public void write() {
        nextRem = control.get(PepeMicroCode.REM) != 0 ? aluOut.get() : rem;
    }

    public void update() {
        rem = nextRem;
    }
}
