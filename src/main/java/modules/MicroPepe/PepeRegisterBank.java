package modules.MicroPepe;

import modules.ModuleMicroPEPE;

/**
 * The register bank and the auxiliary (configuration) registers. At decode the microword picks
 * what buses A and B carry (a register, one named by the instruction, an address or a constant
 * made from the instruction's fields), the destination C and whether the PC jumps; at write-back
 * the C bus goes into the destination and the ALU's flags into RE, unless memory keeps the
 * datapath waiting or refuses a misaligned access.
 */
public class PepeRegisterBank implements IConfiguration {

    protected static final int SP = 12, RE = 13, USP = 16;
    protected static final int fZ = 1, fN = 2, fC = 4, fV = 8, fA = 0x10, fNP = 0x4000;
    /** Auxiliary register whose bit 0 turns the pipeline on. */
    protected static final int RP1 = 10;

    /** Field of RCN (aux 0) for each interrupt: bit 0 its inactive level, bit 1 level-triggered. */
    public static final int[] RCN_NSI0 = { 0, 0, 2 };
    public static final int[] RCN_NSI1 = { 0, 2, 2 };
    public static final int[] RCN_NSI2 = { 0, 4, 2 };
    public static final int[] RCN_NSI3 = { 0, 6, 2 };

    /** R0..R11, SSP, RE, BTE, TEMP, USP and T, the microcode's own register. */
    public int[] reg = new int[18];
    public int[] auxRegs = new int[16];

    protected ModuleMicroPEPE pepe;
    // These are (re)set by our clients
    protected IValue ri, flags, barrC, indC, add, excNum;
    protected IValues ctl, wbCtl;

    // write-back computed in write(), done in update()
    protected int wIndex, wValue, wFlags;
    protected boolean wReg, wAux, wRE;

    public PepeRegisterBank(ModuleMicroPEPE pepe) {
        this.pepe = pepe;
    }

    public void setValues(IValue ri, IValue flags, IValue barrC, IValue indC, IValue add,
            IValue excNum, IValues ctl, IValues wbCtl) {
        this.ri = ri;
        this.flags = flags;
        this.barrC = barrC;
        this.indC = indC;
        this.add = add;
        this.excNum = excNum;
        this.ctl = ctl;
        this.wbCtl = wbCtl;
    }

    public void reset() {
        reg = new int[reg.length];
        auxRegs = new int[auxRegs.length];
        wReg = wAux = wRE = false;
    }

    /******************************************* configuration ********************************/
    public boolean pipeline() {
        return (auxRegs[RP1] & 1) != 0;
    }

    /** The schematic to show: 1 the pipeline one. */
    public int pipeType() {
        return pipeline() ? 1 : 0;
    }

    public int getAux(int i) {
        return auxRegs[i];
    }

    public int getCfReg(int[] field) {
        return (auxRegs[field[0]] >> field[1]) & ((1 << field[2]) - 1);
    }

    /******************************************* read ports ***********************************/
    /** Where register number r is kept: SP is SSP in system mode and USP in user mode. */
    protected int index(int r) {
        return (r == SP && (reg[RE] & fNP) != 0) ? USP : r;
    }

    protected static int extend(int value, int bits) {
        return ((value << (32 - bits)) >> (32 - bits)) & 0xFFFF;
    }

    /**
     * Value of a bus source (PepeMicroCode.SOURCES), or register number for a destination.
     */
    protected int source(int s) {
        int i = ri.get();
        switch (s) {
            case 18: return reg[index((i >> 8) & 0xF)];             // RC2
            case 19: return reg[index((i >> 4) & 0xF)];             // RO1
            case 20: return reg[index(i & 0xF)];                    // RO2
            case 21: return auxRegs[i & 0xF];                       // AUX
            case 22: return (add.get() + 2) & 0xFFFF;               // PC
            case 23: return add.get();                              // EIS
            case 24: return extend(i & 0xF, 4);                     // K4
            case 25: return i & 0xF;                                // N4
            case 26: return extend(i & 0xFF, 8);                    // K8
            case 27: return (2 * extend(i & 0xFF, 8)) & 0xFFFF;     // J8
            case 28: return (2 * extend(i & 0xFFF, 12)) & 0xFFFF;   // J12
            case 29: return (2 * extend(i & 0xF, 4)) & 0xFFFF;       // D4, a word offset
            case 30: return (i & 0xFF) << 8;                        // H8
            case 31: return 1 << (i & 0xF);                         // BIT
            case 32: return 2 * (i & 0xFF);                         // TRAP
            case 33: return 2 * excNum.get();                       // EXC
            case 34: return 0;
            case 35: return 2;
            case 36: return 0x80FF;                                 // MSK: clears RE bits 8..14
            default: return reg[index(s)];
        }
    }

    public IValue getBARR_A() {
        return () -> source(ctl.get(PepeMicroCode.A));
    }

    public IValue getBARR_B() {
        return () -> source(ctl.get(PepeMicroCode.B));
    }

    public IValue getSAIDA_RE() {
        return () -> reg[RE];
    }

    /** Destination: a register index, or the auxiliary register named by the instruction. */
    public IValue getIND_C_BO() {
        return () -> {
            int c = ctl.get(PepeMicroCode.C), i = ri.get();
            int r = c == 18 ? (i >> 8) & 0xF : c == 19 ? (i >> 4) & 0xF : c == 20 ? i & 0xF : c;
            return ctl.get(PepeMicroCode.WAUX) != 0 ? r : index(r);
        };
    }

    /** The PC jumps: always, or when the condition of a conditional jump (codop2) holds. */
    public IValue getSALTO() {
        return () -> {
            switch (ctl.get(PepeMicroCode.SALTO)) {
                case 1: return 1;
                case 2: return condition((ri.get() >> 8) & 0xF, reg[RE]) ? 1 : 0;
                default: return 0;
            }
        };
    }

    /**
     * Condition c of the conditional jumps: Z NZ N NN P NP C NC V NV A NA LT LE GT GE.
     */
    protected static boolean condition(int c, int re) {
        boolean z = (re & fZ) != 0, n = (re & fN) != 0, cy = (re & fC) != 0, v = (re & fV) != 0;
        switch (c) {
            case 0: return z;
            case 1: return !z;
            case 2: return n;
            case 3: return !n;
            case 4: return !z && !n;
            case 5: return z || n;
            case 6: return cy;
            case 7: return !cy;
            case 8: return v;
            case 9: return !v;
            case 10: return (re & fA) != 0;
            case 11: return (re & fA) == 0;
            case 12: return n ^ v;
            case 13: return (n ^ v) || z;
            case 14: return !((n ^ v) || z);
            default: return !(n ^ v);
        }
    }

    /******************************************* write port ***********************************/
    public void write() {
        wReg = wAux = wRE = false;
        if (pepe.mpDC.getD_ESPERA().get() != 0 || pepe.mpDC.misaligned())
            return;
        wRE = wbCtl.get(PepeMicroCode.WRE) != 0;
        wReg = wbCtl.get(PepeMicroCode.WREG) != 0;
        wAux = wbCtl.get(PepeMicroCode.WAUX) != 0;
        if (wRE)
            wFlags = flags.get() & 0xFFFF;
        if (wReg || wAux) {
            wIndex = indC.get();
            wValue = barrC.get() & 0xFFFF;
        }
    }

    public void update() {
        // flags first, so an instruction whose destination is RE leaves its result there
        if (wRE)
            reg[RE] = wFlags;
        if (wReg)
            reg[wIndex] = wValue;
        if (wAux)
            pepe.setAuxReg(wIndex, wValue);
        wReg = wAux = wRE = false;
    }
}
