package modules.MicroPepe;

/**
 * Fetch: the PC, RI and PC_RI (the address RI came from). On a MAP microword with no instruction
 * waiting, the word the code cache gives for the PC goes into RI and the PC moves on by 2; the
 * dispatch takes it (I_OK_M back to 0, RI kept for the instruction's microprogram). A jump loads
 * the PC from the C bus and drops the instruction waiting.
 */
public class PepeBusca {

    protected int pc, ri, pcRi, valid;
    protected int nPc, nRi, nPcRi, nValid;

    // These are (re)set by our clients
    protected IValue iSaida, iOk, barrC, salto, excB, excNum, dEspera, map;
    protected IValues control;
    protected PepeControlo controlo;
    protected IConfiguration config;

    public void setValues(IValue iSaida, IValue iOk, IValue barrC, IValue salto, IValue excB,
            IValue excNum, IValue dEspera, IValue map, IValues control, PepeControlo controlo,
            IConfiguration config) {
        this.iSaida = iSaida;
        this.iOk = iOk;
        this.barrC = barrC;
        this.salto = salto;
        this.excB = excB;
        this.excNum = excNum;
        this.dEspera = dEspera;
        this.map = map;
        this.control = control;
        this.controlo = controlo;
        this.config = config;
    }

    public void reset() {
        pc = ri = pcRi = valid = 0;
    }

    public void setPC(int value) {
        pc = value;
        valid = 0;
    }

    public IValue getPC() {
        return () -> pc;
    }

    public IValue getRI() {
        return () -> ri;
    }

    public IValue getPC_RI() {
        return () -> pcRi;
    }

    /** An instruction waits in RI for its dispatch. */
    public IValue getI_OK_M() {
        return () -> valid;
    }

    public void write() {
        nPc = pc;
        nRi = ri;
        nPcRi = pcRi;
        nValid = valid;
        if (dEspera.get() != 0)
            return;
        if (salto.get() != 0) {
            nPc = barrC.get() & 0xFFFF;
            nValid = 0;
        } else if (map.get() != 0)
            nValid = 0;
        else if (valid == 0 && control.get(PepeMicroCode.MAP) != 0 && iOk.get() != 0
                && excB.get() == 0) {
            nRi = iSaida.get();
            nPcRi = pc;
            nPc = (pc + 2) & 0xFFFF;
            nValid = 1;
        }
    }

    public void update() {
        pc = nPc;
        ri = nRi;
        pcRi = nPcRi;
        valid = nValid;
    }
}
