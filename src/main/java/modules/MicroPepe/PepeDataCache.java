package modules.MicroPepe;

/**
 * The data side of memory: turns the microword's MEM and SIZE into a request to the memory
 * interface at address REM, puts a byte in its half of the bus word (the high half at even
 * addresses), and gives the core the word or byte read. A word access at an odd address raises
 * D_DESALINHADO and is not done. There is no data cache: every access goes to memory.
 */
public class PepeDataCache {

    // These are (re)set by our clients
    protected IValues control;
    protected IValue rem, dataOut, memEspera, memEntr;
    protected ILatch soLeitura, tlb, falha, faltaPag, prot, desalinhado;
    protected IConfiguration config;
    protected PepeRegisterBank rb;

    public void setValues(IValues control, IValue rem, IValue dataOut, IValue memEspera,
            IValue memEntr, ILatch soLeitura, ILatch tlb, ILatch falha, ILatch faltaPag, ILatch prot,
            ILatch desalinhado, IConfiguration config, PepeRegisterBank rb) {
        this.control = control;
        this.rem = rem;
        this.dataOut = dataOut;
        this.memEspera = memEspera;
        this.memEntr = memEntr;
        this.soLeitura = soLeitura;
        this.tlb = tlb;
        this.falha = falha;
        this.faltaPag = faltaPag;
        this.prot = prot;
        this.desalinhado = desalinhado;
        this.config = config;
        this.rb = rb;
    }

    public void reset() {
    }

    protected boolean isByte() {
        return control.get(PepeMicroCode.SIZE) != 0;
    }

    protected boolean aligned() {
        return isByte() || (rem.get() & 1) == 0;
    }

    /** A word access at an odd address: it is not done, and nothing is written back. */
    public boolean misaligned() {
        return control.get(PepeMicroCode.MEM) != 0 && !aligned();
    }

    public IValue getD_ACESSO() {
        return () -> (control.get(PepeMicroCode.MEM) != 0 && aligned()) ? 1 : 0;
    }

    public IValue getD_MEM_BA() {
        return () -> isByte() ? 1 : 0;
    }

    public IValue getD_MEM_LE() {
        return () -> control.get(PepeMicroCode.MEM) == 1 ? 1 : 0;
    }

    public IValue getD_MEM_ESCR() {
        return () -> control.get(PepeMicroCode.MEM) == 2 ? 1 : 0;
    }

    public IValue getD_MEM_BARR_END() {
        return () -> rem.get();
    }

    public IValue getD_MEM_SAIDA() {
        return () -> {
            int d = dataOut.get();
            if (!isByte())
                return d;
            return (rem.get() & 1) == 0 ? (d << 8) & 0xFF00 : d & 0xFF;
        };
    }

    /** The datapath waits for memory. */
    public IValue getD_ESPERA() {
        return () -> memEspera.get();
    }

    public IValue getD_SAIDA() {
        return () -> {
            int d = memEntr.get();
            if (!isByte())
                return d;
            d = (rem.get() & 1) == 0 ? (d >> 8) & 0xFF : d & 0xFF;
            return (control.get(PepeMicroCode.SIZE) == 2 && (d & 0x80) != 0) ? d | 0xFF00 : d;
        };
    }

    public void write() {
        if (misaligned())
            desalinhado.set();
    }

    public void update() {
    }
}
