/*
 * Drives the external memory bus of the MicroPepe core with a state machine that serves one data
 * access, one instruction fetch or one bus request at a time. calculate() latches requests from
 * the core's IValues, advances the state and sets one-shot flags. update() and
 * update_second_clk_fase() then turn those flags into delayed pin changes in the two clock phases.
 * The core sees completion through the I_MEM_ESPERA and D_MEM_ESPERA values, which stay nonzero
 * until pWait reads 0, and it reads loaded or fetched words through MEM_ENTR. setValues must
 * supply every signal and pin before the first calculation.
 */
package modules.MicroPepe;

import core.SException;
import core.Simulator;

import pins.InOutPin;
import pins.InPin;
import pins.OutPin;
import pins.TristateOutPin;

public class PepeMemInterf {

    // These are (re)set by our clients    
    protected IValue d_acesso;
    protected IValue d_mem_ba;
    protected IValue d_mem_le;
    protected IValue d_mem_escr;
    protected IValue d_mem_barr_end;
    protected IValue d_mem_saida;
    protected IValue i_mem_le;
    protected IValue i_mem_barr_end;
    protected IValue i_acesso;
    protected IValue i_mem_espera;
    protected IValue mem_entr;
    protected IValue d_mem_espera;
    //fsm
    protected TristateOutPin pAddress;
    protected TristateOutPin pSWA;
    protected TristateOutPin pRead;
    protected TristateOutPin pWrite;
    protected InOutPin pData;
    protected InPin pBrq;
    protected InPin pWait;
    protected OutPin pBgrt;
    /**
     * Wait values exposed to the core. Each is nonzero while its request is latched and not yet
     * completed, and calculate() takes a new request only while it is 0.
     */
    int v_i_mem_espera;
    int v_d_mem_espera;
    int v_mem_entr;
    /**
     * address, byteAdd and data are what the bus is driven with. The i_ and d_ fields hold the
     * latched requests until the state machine serves them.
     */
    int address;
    int i_address;
    int d_address;
    int byteAdd;
    int d_byteAdd;
    int data;
    int d_data;
    int d_le;
    boolean calculated;
    /**
     * Holds one of the constants below, and is REST after reset().
     */
    int state;
    protected static final int REST = 1;
    protected static final int READING = 2;
    protected static final int WRITING = 3;
    protected static final int FETCH = 4;
    protected static final int DMA_SEQUENCE = 5;
    /**
     * One-shot flags: calculate() sets them, and the two clock-phase update methods act on them
     * and then clear them.
     */
    protected boolean v_put_address;
    protected boolean v_activate_read;
    protected boolean v_deactivate_read;
    protected boolean v_activate_write;
    protected boolean v_deactivate_write;
    //fsm - DMA
    protected boolean v_activate_bus;
    protected boolean v_deactivate_bus;
    /**
     * Delays passed to the delayed pin setters, in order: address and SWA, read strobe, write
     * strobe, write data and bus grant.
     */
    public int delay_Ta = 4;
    public int delay_Tr = 3;
    public int delay_Tw = 3;
    public int delay_Twd = 3;
    public int delay_Tgr = 3;
    public int delay_Td = 3;
    protected Simulator fsim;

    public PepeMemInterf() {
        i_mem_espera = new I_MEM_ESPERA();
        mem_entr = new MEM_ENTR();
        d_mem_espera = new D_MEM_ESPERA();

        v_i_mem_espera = 0;
        reset();
    }

    public void reset() {
        v_d_mem_espera = 0;
        v_mem_entr = 0;
        byteAdd = 0;
        data = 0;

        calculated = false;
        state = REST;

        v_put_address = false;
        v_activate_read = false;
        v_deactivate_read = false;
        v_activate_write = false;
        v_deactivate_write = false;
        v_activate_bus = false;
        v_deactivate_bus = false;
    }

    public void setValues(Simulator fsim,
            IValue i_mem_le, IValue i_mem_barr_end, IValue i_acesso, IValue d_acesso,
            IValue d_mem_ba, IValue d_mem_le, IValue d_mem_escr, IValue d_mem_barr_end,
            IValue d_mem_saida,
            TristateOutPin pAddress, InOutPin pData, TristateOutPin pSWA,
            TristateOutPin pRead, TristateOutPin pWrite, InPin pWait,
            OutPin pBgrt, InPin pBrq) {

        this.fsim = fsim;
        this.i_mem_le = i_mem_le;
        this.i_mem_barr_end = i_mem_barr_end;
        this.i_acesso = i_acesso;
        this.d_acesso = d_acesso;
        this.d_mem_ba = d_mem_ba;
        this.d_mem_le = d_mem_le;
        this.d_mem_escr = d_mem_escr;
        this.d_mem_barr_end = d_mem_barr_end;
        this.d_mem_saida = d_mem_saida;

        this.pAddress = pAddress;
        this.pData = pData;
        this.pSWA = pSWA;
        this.pRead = pRead;
        this.pWrite = pWrite;
        this.pWait = pWait;
        this.pBgrt = pBgrt;
        this.pBrq = pBrq;
    }

    public IValue getI_MEM_ESPERA() {
        return i_mem_espera;
    }

    protected class I_MEM_ESPERA implements IValue {

        public I_MEM_ESPERA() {
        }

        public int get() {
            if (!calculated) {
                calculate();
            }
            return v_i_mem_espera;
        }
    };

    public IValue getD_MEM_ESPERA() {
        return d_mem_espera;
    }

    protected class D_MEM_ESPERA implements IValue {

        public D_MEM_ESPERA() {
        }

        public int get() {
            if (!calculated) {
                calculate();
            }
            return v_d_mem_espera;
        }
    }

    public IValue getMEM_ENTR() {
        return mem_entr;
    }

    protected class MEM_ENTR implements IValue {

        public MEM_ENTR() {
        }

        public int get() {
            if (!calculated) {
                calculate();
            }
            return v_mem_entr;
        }
    }
    // ============================================
    // Interface for the main core

    public void write() {
        if (!calculated) {
            calculate();
        }
    }

    // Fase 1 do clock
    public void update() {
        try {
            if (v_put_address) {
                // SWA is driven with the inverse of byteAdd, so a word access (byteAdd 0) drives
                // 1. Instruction fetches always use byteAdd 0.
                pSWA.setDelayedSignalValue(1 - byteAdd, delay_Ta);
                pAddress.forceDelayedSignalValue(address, delay_Ta);
                v_put_address = false;
            }
            if (v_deactivate_read) {
                // The read and write strobes are active low, so driving 1 ends the read.
                pRead.forceDelayedSignalValue(1, delay_Tr);
                v_deactivate_read = false;
            }
            //fsm - DMA
            if (v_deactivate_bus) {
                // Releasing the bus puts address, SWA and both strobes in tristate. pBgrt goes to
                // 1 while the bus is released and back to 0 when it is taken again.
                pAddress.setTristate(2);
                pSWA.setTristate(2);
                pRead.setTristate(2);
                pWrite.setTristate(2);
                pBgrt.forceDelayedSignalValue(1, delay_Tgr);
                v_deactivate_bus = false;
            }
            if (v_activate_bus) {
                pAddress.setModeActive();
                pSWA.setModeActive();
                pRead.setModeActive();
                pWrite.setModeActive();
                pBgrt.forceDelayedSignalValue(0, delay_Tgr);
                v_activate_bus = false;
            }
            // Lets the next value read, or write(), start a fresh calculation for the new cycle.
            calculated = false;
        } catch (SException ex) {
            fsim.dbgErrorMsg("MemInterface:Fase1:" + ex.toString());
        }
    }

    // Fase 2 do clock
    public void update_second_clk_fase() {
        if (v_activate_read) {
            // Strobes are asserted in the second phase, after the address was driven in the first.
            pRead.forceDelayedSignalValue(0, delay_Tr);
            v_activate_read = false;
        }
        if (v_activate_write) {
            pWrite.forceDelayedSignalValue(0, delay_Tw);
            // Only the low 16 bits go on the data pins.
            pData.forceDelayedSignalValue(data & 0xFFFF, delay_Twd);
            v_activate_write = false;
        }
        if (v_deactivate_write) {
            pWrite.forceDelayedSignalValue(1, delay_Tw);
            v_deactivate_write = false;
        }
    }

    protected void calculate() {
        // Set before reading the inputs, so any getter of this interface reached while they are
        // evaluated returns the current fields instead of calculating again. It also stays set if
        // an SException aborts the pass.
        calculated = true;

        try {
            // A data request is latched only when none is outstanding, and write data is sampled
            // only for writes (d_mem_le reads 0).
            if (v_d_mem_espera == 0 && (v_d_mem_espera = d_acesso.get()) != 0) {
                d_byteAdd = d_mem_ba.get();
                d_address = d_mem_barr_end.get();
                if ((d_le = d_mem_le.get()) == 0) {
                    d_data = d_mem_saida.get();
                }
            }
            if (v_i_mem_espera == 0 && (v_i_mem_espera = i_acesso.get()) != 0) {
                i_address = i_mem_barr_end.get();
            }
            // A transition reaches the pins only in the following update calls, so each access
            // waits at least one more calculate() before pWait is checked.
            switch (state) {
                case DMA_SEQUENCE:
                    // Requests raised during DMA are latched but not served. Once pBrq drops, the
                    // bus is taken back and service resumes from REST on the next pass.
                    if (pBrq.getSignalValue() == 0) {
                        state = REST;
                        v_activate_bus = true;
                    }
                    break;
                case REST:
                    // Priority in REST is data access, then instruction fetch, then bus request,
                    // so DMA is granted only when no access is pending.
                    if (v_d_mem_espera != 0) {
                        byteAdd = d_byteAdd;
                        address = d_address;
                        v_put_address = true;
                        if (d_le != 0) {
                            state = READING;
                            v_activate_read = true;
                        } else {
                            state = WRITING;
                            data = d_data;
                            v_activate_write = true;
                        }
                    } else if (v_i_mem_espera != 0) {
                        byteAdd = 0;
                        address = i_address;
                        v_put_address = true;
                        v_activate_read = true;
                        state = FETCH;
                    } else if (pBrq.getSignalValue() != 0) {
                        state = DMA_SEQUENCE;
                        v_deactivate_bus = true;
                    }
                    break;
                case READING:
                    // pWait at 0 ends the access: the data pins are sampled into MEM_ENTR, the
                    // wait is cleared and the strobe release is scheduled.
                    if (pWait.getSignalValue() == 0) {
                        if (pData.isOutput()) {
                            System.out.println("Oops!!"); // Should not happen
                        }
                        v_mem_entr = pData.getSignalValue();
                        v_d_mem_espera = 0;
                        v_deactivate_read = true;
                        state = REST;
                    }
                    break;
                case WRITING:
                    if (pWait.getSignalValue() == 0) {
                        // A write ends on pWait 0 without sampling the data pins, so MEM_ENTR
                        // keeps its previous value.
                        v_d_mem_espera = 0;
                        v_deactivate_write = true;
                        state = REST;
                    }
                    break;
                case FETCH:
                    if (pWait.getSignalValue() == 0) {
                        if (pData.isOutput()) {
                            System.out.println("Oops!!"); // Should not happen
                        }
                        v_mem_entr = pData.getSignalValue();
                        v_i_mem_espera = 0;
                        v_deactivate_read = true;
                        state = REST;
                    }
                    break;

            }
            calculated = true;
        } catch (SException ex) {
            fsim.dbgErrorMsg("MemInterface:Calculate:" + ex.toString());
        }
    }
}
