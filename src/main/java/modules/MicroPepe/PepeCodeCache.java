package modules.MicroPepe;

/**
 * The instruction side of memory. It keeps fetching the word at the PC through the memory
 * interface into a one-word buffer, so the next instruction is usually there when the control asks
 * for it; a word fetched for a PC that has since jumped is kept but not given. When RCCI (aux 2)
 * bit 0 is set, fetched words also go into a direct-mapped cache of LINES words.
 */
public class PepeCodeCache {

    public static final int LINES = 16;
    protected static final int RCCI = 2;

    /** The cache lines: address held (-1 none) and word. */
    public int[] lineAddress = new int[LINES];
    public int[] lineWord = new int[LINES];
    /** The last word fetched and its address (-1 none). */
    public int bufferAddress, bufferWord;

    protected boolean fetching;
    protected int fetchAddress;
    // next state, computed in write()
    protected boolean nFetching;
    protected int nFetchAddress, nBufferAddress, nBufferWord, nLine = -1;

    // These are (re)set by our clients
    protected IValue pc, memEspera, memEntr;
    protected ILatch tlb, falha, faltaPag, prot;
    protected IConfiguration config;
    protected PepeRegisterBank rb;

    public PepeCodeCache() {
        reset();
    }

    public void setValues(IValue pc, IValue memEspera, IValue memEntr, ILatch tlb, ILatch falha,
            ILatch faltaPag, ILatch prot, IConfiguration config, PepeRegisterBank rb) {
        this.pc = pc;
        this.memEspera = memEspera;
        this.memEntr = memEntr;
        this.tlb = tlb;
        this.falha = falha;
        this.faltaPag = faltaPag;
        this.prot = prot;
        this.config = config;
        this.rb = rb;
    }

    public void reset() {
        java.util.Arrays.fill(lineAddress, -1);
        bufferAddress = -1;
        fetching = false;
    }

    public boolean isOn() {
        return rb != null && (rb.getAux(RCCI) & 1) != 0;
    }

    protected int line(int address) {
        return (address >> 1) % LINES;
    }

    protected boolean holds(int address) {
        return bufferAddress == address || (isOn() && lineAddress[line(address)] == address);
    }

    /** The fetch asked for this clock has just arrived. */
    protected boolean arrived() {
        return fetching && memEspera.get() == 0;
    }

    public IValue getI_OK() {
        return () -> (holds(pc.get()) || (arrived() && fetchAddress == pc.get())) ? 1 : 0;
    }

    public IValue getI_SAIDA() {
        return () -> {
            int a = pc.get();
            if (bufferAddress == a)
                return bufferWord;
            if (isOn() && lineAddress[line(a)] == a)
                return lineWord[line(a)];
            return memEntr.get();
        };
    }

    /** Asks the memory interface for the word at the PC; read from within its calculation. */
    public IValue getI_ACESSO() {
        return () -> (!fetching && !holds(pc.get())) ? 1 : 0;
    }

    public IValue getI_MEM_BARR_END() {
        return () -> pc.get();
    }

    public IValue getI_MEM_LE() {
        return () -> 1;
    }

    public void write() {
        nFetching = fetching;
        nFetchAddress = fetchAddress;
        nBufferAddress = bufferAddress;
        nBufferWord = bufferWord;
        nLine = -1;
        if (arrived()) {
            nFetching = false;
            nBufferAddress = fetchAddress;
            nBufferWord = memEntr.get();
            if (isOn())
                nLine = line(fetchAddress);
        } else if (!fetching && memEspera.get() != 0) {
            // the memory interface took the request of getI_ACESSO this clock
            nFetching = true;
            nFetchAddress = pc.get();
        }
    }

    public void update() {
        fetching = nFetching;
        fetchAddress = nFetchAddress;
        bufferAddress = nBufferAddress;
        bufferWord = nBufferWord;
        if (nLine >= 0) {
            lineAddress[nLine] = bufferAddress;
            lineWord[nLine] = bufferWord;
        }
    }
}
