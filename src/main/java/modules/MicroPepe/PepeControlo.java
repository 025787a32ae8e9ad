package modules.MicroPepe;

import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;

/**
 * The microsequencer: the MPC and the microword it addresses. Each clock the MPC goes to the next
 * address, to the microword's ADDR, or to label 0 at the end of an instruction; a MAP microword
 * waits for an instruction in RI and then dispatches it through the mapping ROM, or goes to the
 * exception routine (label 1) when an exception is to be taken. The MPC holds while memory keeps
 * the datapath waiting; reset sets it to 0.
 * <p>
 * The microcode, mapping ROM and labels come from the files named for the current mode (normal or
 * pipeline), or from the built-in defaults when no file is named.
 */
public class PepeControlo implements IValues {

    protected static final String DEFAULT_MICROCODE = "/micropepe/microcode.mic";
    protected static final String DEFAULT_MAPPING = "/micropepe/mapping.map";
    protected static final String DEFAULT_LABELS = "/micropepe/labels.lbl";
    protected static final int N_LABELS = 16;

    public PepeMicroCode mcode = new PepeMicroCode();
    public PepeMappingMem mmem = new PepeMappingMem();
    protected int[] labels = new int[N_LABELS];

    public String microcodeFilename_np, microcodeFilename_p;
    public String mappingRomFilename_np, mappingRomFilename_p;
    public String labelmemFilename_np, labelmemFilename_p;

    protected int mpc, nextMpc;

    // These are (re)set by our clients
    protected IValue salto, ueExc, iOkM, saidaRe, rsaFlags, ri, dEspera, rsaAdd, pcRi, reset;
    protected IConfiguration config;

    public PepeControlo() {
        try {
            loadMicro();
            loadMap();
            loadLabel();
        } catch (Exception e) {
            throw new IllegalStateException("default microcode: " + e.getMessage(), e);
        }
    }

    public void setValues(IValue salto, IValue ueExc, IValue iOkM, IValue saidaRe, IValue rsaFlags,
            IValue ri, IValue dEspera, IValue rsaAdd, IValue pcRi, IValue reset, IConfiguration config) {
        this.salto = salto;
        this.ueExc = ueExc;
        this.iOkM = iOkM;
        this.saidaRe = saidaRe;
        this.rsaFlags = rsaFlags;
        this.ri = ri;
        this.dEspera = dEspera;
        this.rsaAdd = rsaAdd;
        this.pcRi = pcRi;
        this.reset = reset;
        this.config = config;
    }

    public void reset() {
        mpc = nextMpc = 0;
    }

    /**
     * Field key of the current microword.
     */
    public int get(int key) {
        return mcode.get(mpc, key);
    }

    public int getMPC() {
        return mpc;
    }

    public int getLabelMem(int i) {
        return labels[i];
    }

    public int setLabelMem(int i, int value) {
        return labels[i] = value & (PepeMicroCode.getSize() - 1);
    }

    /**
     * True on the MAP microword that dispatches the instruction in RI.
     */
    protected boolean dispatches() {
        return get(PepeMicroCode.MAP) != 0 && iOkM.get() != 0 && dEspera.get() == 0
                && ueExc.get() == 0;
    }

    public void write() {
        if (reset.get() == 0)
            nextMpc = 0;
        else if (dEspera.get() != 0)
            nextMpc = mpc;
        else if (get(PepeMicroCode.MAP) != 0) {
            if (iOkM.get() == 0)
                nextMpc = mpc;
            else if (ueExc.get() != 0)
                nextMpc = labels[1];
            else
                nextMpc = mmem.get(ri.get() >> 8);
        } else
            switch (get(PepeMicroCode.SEQ)) {
                case 1: nextMpc = get(PepeMicroCode.ADDR); break;
                case 2: nextMpc = labels[0]; break;
                default: nextMpc = (mpc + 1) & (PepeMicroCode.getSize() - 1);
            }
    }

    public void update() {
        mpc = nextMpc;
    }

    /** RMI holds while the current instruction's microprogram runs or memory is waited for. */
    public IValue getEspera() {
        return () -> (get(PepeMicroCode.MAP) == 0 || dEspera.get() != 0) ? 1 : 0;
    }

    /** An instruction enters execution. */
    public IValue getValidInstr() {
        return getMAP();
    }

    /** A bubble enters ROP while a MAP microword waits for its instruction. */
    public IValue getLimpaROP() {
        return () -> (get(PepeMicroCode.MAP) != 0 && iOkM.get() == 0) ? 1 : 0;
    }

    public IValue getLimpaRSA() {
        return () -> reset.get() == 0 ? 1 : 0;
    }

    public IValue getMPCVal() {
        return () -> mpc;
    }

    /** RI has been taken by the dispatch. */
    public IValue getMAP() {
        return () -> dispatches() ? 1 : 0;
    }

    /******************************************* files ******************************************/
    public void setMicroFileName(String fileName) {
        if (config != null && config.pipeline())
            microcodeFilename_p = fileName;
        else
            microcodeFilename_np = fileName;
    }

    public void setMappingFileName(String fileName) {
        if (config != null && config.pipeline())
            mappingRomFilename_p = fileName;
        else
            mappingRomFilename_np = fileName;
    }

    public void setLabelFileName(String fileName) {
        if (config != null && config.pipeline())
            labelmemFilename_p = fileName;
        else
            labelmemFilename_np = fileName;
    }

    /**
     * The file named for the current mode; the pipeline mode falls back to the normal one.
     */
    protected String current(String np, String p) {
        return (config != null && config.pipeline() && p != null) ? p : np;
    }

    protected Reader open(String fileName, String defaultResource) throws Exception {
        if (fileName != null)
            return new FileReader(fileName);
        InputStream in = PepeControlo.class.getResourceAsStream(defaultResource);
        if (in == null)
            throw new Exception("missing " + defaultResource);
        return new InputStreamReader(in, "UTF-8");
    }

    protected PrintWriter create(String fileName) throws Exception {
        if (fileName == null)
            throw new Exception("no file named");
        return new PrintWriter(fileName);
    }

    public void loadMicro() throws Exception {
        try (Reader in = open(current(microcodeFilename_np, microcodeFilename_p), DEFAULT_MICROCODE)) {
            mcode.load(in);
        }
    }

    public void loadMap() throws Exception {
        try (Reader in = open(current(mappingRomFilename_np, mappingRomFilename_p), DEFAULT_MAPPING)) {
            mmem.load(in, mcode);
        }
    }

    /**
     * Label file form: lines "index address", the address a micro-address name or a
     * hexadecimal number.
     */
    public void loadLabel() throws Exception {
        try (Reader in = open(current(labelmemFilename_np, labelmemFilename_p), DEFAULT_LABELS)) {
            labels = new int[N_LABELS];
            for (String line : (Iterable<String>) new java.io.BufferedReader(in).lines()::iterator) {
                String[] t = line.trim().split("\\s+");
                if (t[0].isEmpty() || t[0].startsWith("#"))
                    continue;
                if (t.length != 2)
                    throw new Exception("bad label line '" + line + "'");
                labels[Integer.decode(t[0])] = mcode.parse(PepeMicroCode.ADDR, t[1]);
            }
        }
    }

    public void saveMicro() throws Exception {
        try (PrintWriter out = create(current(microcodeFilename_np, microcodeFilename_p))) {
            mcode.save(out);
        }
    }

    public void saveMap() throws Exception {
        try (PrintWriter out = create(current(mappingRomFilename_np, mappingRomFilename_p))) {
            mmem.save(out);
        }
    }

    public void saveLabel() throws Exception {
        try (PrintWriter out = create(current(labelmemFilename_np, labelmemFilename_p))) {
            for (int i = 0; i < N_LABELS; i++)
                out.printf("%d 0x%02X%n", i, labels[i]);
        }
    }
}
