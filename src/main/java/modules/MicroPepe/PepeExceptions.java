/*
 * Collects the pending exceptions and interrupts of the MicroPepe core and picks the one to report
 * each cycle. Other blocks get a Latch through get() and set it. Each latch is one bit of a
 * per-group mask in exceptions. write() keeps the previous choice while its latch stays set, and
 * otherwise searches the groups in priority order. The three IValue outputs then report the chosen
 * exception. update() allows a new calculation and clears the chosen latch when control bit 25 was
 * set. setValues must run before write(), since the search reads saida_re, the interrupt pins and
 * config.
 */
package modules.MicroPepe;

import core.SSignalConflictException;

import pins.InPin;

public class PepeExceptions {

    /**
     * Exception numbers. Each indexes excType and latches, and every one except SISTEMA appears in
     * priorities.
     */
    public static final int INT0 = 0x00;
    public static final int INT1 = 0x01;
    public static final int INT2 = 0x02;
    public static final int INT3 = 0x03;
    public static final int EXCESSO = 0x04;
    public static final int DIV0 = 0x05;
    public static final int COD_INV = 0x06;
    public static final int D_DESALINHADO = 0x07;
    public static final int I_DESALINHADO = 0x08;
    public static final int D_FALTA_PAG = 0x09;
    public static final int I_FALTA_PAG = 0x0A;
    public static final int D_PROT = 0x0B;
    public static final int I_PROT = 0x0C;
    public static final int SO_LEITURA = 0x0D;
    public static final int SISTEMA = 0x0E;
    public static final int D_FALHA = 0x0F;
    public static final int I_FALHA = 0x10;
    public static final int D_TLB_FALHA = 0x11;
    public static final int I_TLB_FALHA = 0x12;

    public static final int EXC_APOS = 0x01;
    public static final int EXC_IMED = 0x02;
    public static final int EXC_ENCAD = 0x03;
    /**
     * calc_exception searches these rows in order, and inside a row an earlier entry wins. The
     * column of an exception is also its bit in exceptions[row]; for example, D_PROT is bit 5 of
     * exceptions[0].
     */
    protected static final int[][] priorities = {
        {EXCESSO, DIV0, COD_INV, D_DESALINHADO,
            D_FALTA_PAG, D_PROT, SO_LEITURA, D_FALHA, D_TLB_FALHA},
        {INT0, INT1, INT2, INT3},
        {I_DESALINHADO, I_FALTA_PAG, I_PROT, I_FALHA, I_TLB_FALHA}
    };

    /**
     * Indexed by exception number, 0x00 to 0x12: INT0 to INT3 are EXC_APOS and the rest are
     * EXC_IMED or EXC_ENCAD. The type decides what UE_EXC and UE_EXC_B report.
     */
    public static final int excType[] = {
        EXC_APOS, EXC_APOS, EXC_APOS, EXC_APOS,
        EXC_IMED, EXC_IMED, EXC_IMED, EXC_IMED,
        EXC_ENCAD, EXC_IMED, EXC_ENCAD, EXC_IMED,
        EXC_ENCAD, EXC_IMED, EXC_IMED, EXC_IMED,
        EXC_ENCAD, EXC_IMED, EXC_ENCAD
    };
    /**
     * Pending bits per priority row. The latches set and clear them, and calc_exception also
     * rewrites them for level interrupts.
     */
    protected int[] exceptions;
    protected Latch[] latches;

    protected IValue ue_exc_num = new UE_EXC_NUM();
    protected IValue ue_exc = new UE_EXC();
    protected IValue ue_exc_b = new UE_EXC_B();
    // These are (re)set by our clients
    protected IValue saida_re;
    protected IValue int_ok;
    protected IValues control;
    protected IConfiguration config;
    protected InPin interrupts[];
    /**
     * Number picked by the last calculation, or -1 when nothing was pending; reset() sets it to 0.
     */
    protected int exception;
    /**
     * Control bit 25, sampled by write(); it tells update() to clear the chosen exception's latch.
     */
    protected boolean excepdone;
    /**
     * Keeps write() to one calculation per cycle; update() clears it.
     */
    protected boolean calculated;

    public PepeExceptions() {
        reset();
    }

    public void reset() {
        exceptions = new int[16];
        // 32 slots cover every exception number up to 0x12. The latches handed out by get() are
        // kept, so the blocks holding them still clear their exception after a reset.
        if (latches == null) latches = new Latch[32];

        exception = 0;
        calculated = false;
    }

    public void setValues(IValue saida_re, IValue int_ok, IValues control,
            IConfiguration config,
            InPin int0, InPin int1, InPin int2, InPin int3) {
        this.saida_re = saida_re;
        this.int_ok = int_ok;
        this.control = control;
        this.config = config;
        interrupts = new InPin[4];
        interrupts[0] = int0;
        interrupts[1] = int1;
        interrupts[2] = int2;
        interrupts[3] = int3;
    }

    /**
     * Creates the latch on first request by locating the number in priorities, then returns that
     * same instance on every later call. A number absent from priorities, such as SISTEMA, yields
     * null.
     */
    public ILatch get(int exception) {
        if (latches[exception] == null) {
            for (int i = 0; i < priorities.length; i++) {
                for (int j = 0; j < priorities[i].length; j++) {
                    if (priorities[i][j] == exception) {
                        return latches[exception] = new Latch(i, j);
                    }
                }
            }
        }
        return latches[exception];
    }

    public class Latch implements ILatch, IValue {

        int priority;
        int bit_exception;

        public Latch(int priority, int n_exception) {
            this.priority = priority;
            // The bit position is the column in the priority row; for example, INT2 gives mask 0x4
            // in exceptions[1].
            this.bit_exception = 1 << n_exception;
        }

        public void set() {
            exceptions[priority] |= bit_exception;
        }

        public void reset() {
            exceptions[priority] &= ~bit_exception;
        }

        public int get() {
            return (exceptions[priority] & bit_exception) != 0 ? 1 : 0;
        }
    }
    
    // ============================================
    // Interface 

    public IValue getUE_EXC_NUM() {
        return ue_exc_num;
    }

    public IValue getUE_EXC() {
        return ue_exc;
    }

    public IValue getUE_EXC_B() {
        return ue_exc_b;
    }

    public class UE_EXC_NUM implements IValue {

        public int get() {
            if (!calculated) {
                write();
            }
            // With nothing pending this reads 0, the same value as INT0.
            if (exception < 0) {
                return 0;
            } else {
                return exception;
            }
        }
    }

    public class UE_EXC implements IValue {

        public int get() {
            if (!calculated) {
                write();
            }
            if (exception < 0) {
                return 0;
            } else {
                // EXC_APOS exceptions, which are the four interrupts, report int_ok, EXC_IMED
                // reports 1 and EXC_ENCAD reports 0. EXC_ENCAD is reported through UE_EXC_B
                // instead, when the pipeline is configured.
                switch (excType[exception]) {
                    case EXC_APOS:
                        return int_ok.get();
                    case EXC_IMED:
                        return 1;
                    default:
                        return 0;
                }
            }
        }
    }

    public class UE_EXC_B implements IValue {

        public int get() {
            if (!calculated) {
                write();
            }
            if (exception < 0) {
                return 0;
            } else {
                if (config.pipeline() && excType[exception] == EXC_ENCAD) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    // ============================================
    // Search for highest priority exception
    protected static int[][] intlevels = new int[][]{
        PepeRegisterBank.RCN_NSI0, PepeRegisterBank.RCN_NSI1,
        PepeRegisterBank.RCN_NSI2, PepeRegisterBank.RCN_NSI3};

    protected boolean isLevel(int intNumber) {
        // Bit 1 of the interrupt's configuration register selects level mode. Otherwise its
        // pending bit changes only through its latch.
        if ((config.getCfReg(intlevels[intNumber]) & 2) != 0) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean isActive(int intNumber) {
        int value = 0;
        try {
            // A signal conflict leaves value at 0.
            value = interrupts[intNumber].getSignalValue();
        } catch (SSignalConflictException e) {
        }
        // Bit 0 of the configuration register holds the inactive level: with bit 0 set to 1, the
        // interrupt is active while the pin reads 0.
        if (value != (config.getCfReg(intlevels[intNumber]) & 1)) {
            return true;
        } else {
            return false;
        }
    }

    protected int calc_exception() {
        int re;

        // Group 0 is checked whatever the interrupt enable bits are.
        if (exceptions[0] != 0) {
            for (int i = 0; i < priorities[0].length; i++) {
                if ((exceptions[0] & (1 << i)) != 0) {
                    return priorities[0][i];
                }
            }
        }
        // Bit 8 of saida_re enables interrupts as a whole, and bits 9 to 12 enable INT0 to INT3.
        // For example, 0x0500 sets bit 8, and after the shift the mask 0x2 admits only INT1.
        if (((re = saida_re.get()) & (0x01 << 0x08)) != 0) {
            for (int i = 0; i < 4; i++) {
                // A level interrupt has its pending bit rewritten from the pin on every search.
                // Other interrupts keep whatever their latch holds.
                if (isLevel(i)) {
                    // Level Interrupt
                    if (isActive(i)) {
                        exceptions[1] |= (1 << i);
                    } else {
                        exceptions[1] &= ~(1 << i);
                    }
                }
            }
            re = exceptions[1] & (re >> 9);
            if (re != 0) {
                for (int i = 0; i < 4; i++) {
                    if ((re & (1 << i)) != 0) {
                        return priorities[1][i];
                    }
                }
            }
        }
        // Instruction-side exceptions are returned only when no group-0 exception and no enabled
        // interrupt is pending.
        if (exceptions[2] != 0) {
            for (int i = 0; i < priorities[2].length; i++) {
                if ((exceptions[2] & (1 << i)) != 0) {
                    return priorities[2][i];
                }
            }
            return -1;
        }
        return -1;
    }

    // ============================================
    // Interface to the main core
    public void write() {
        if (calculated) {
            return;
        }
        calculated = true;

        // The previous choice is kept while its latch is still set, even if a higher-priority
        // exception has been raised since. -1 is tested first, so latches is never indexed with
        // it.
        if (exception == -1 || latches[exception] == null || latches[exception].get() == 0) {
            exception = calc_exception();
        }
        excepdone = control.get(25) != 0;
    }

    public void update() {
        calculated = false;
        // Clears only the latch of the exception chosen this cycle; the others stay pending for
        // the next write().
        if (excepdone) {
            if (exception >= 0 && latches[exception] != null) {
                latches[exception].reset();
            }
        }
    }

}
