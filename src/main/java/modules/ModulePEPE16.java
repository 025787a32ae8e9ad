/*
 * Simulates a 16-bit processor as a circuit module that drives address, data and control pins and
 * runs a program one bus phase per clock edge. On each rising clock edge, update advances a state
 * machine. It uses processState, or writeCode while a loaded program is being stored into memory
 * over the bus. On each falling edge, processClockDown applies the RD and WR strobes that the
 * previous rising edge scheduled through three pending-action flags. A fetched word goes through
 * execute to a handler per instruction group; the handler changes registers and the flags in RE in
 * place and returns the next state. That state is usually CHKEXCEPTIONS, which enters an exception
 * handler or lets another device take the bus. Delays, cache size, clock period and the pins are
 * saved to JSON and read back in the same field order.
 */
package modules;

import application.Globals;

import assembler.IParser;
import assembler.pepe.Instruction;
import assembler.pepe.pepas;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiPEPE16;

import core.IPinRun;
import core.Module;
import core.ModuleWithExternalClock;
import core.ModuleWithToolBar;
import core.RunningEvent;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import pins.InOutPin;
import pins.InPin;
import pins.OutPin;
import pins.Pin;
import pins.TristateOutPin;

import cynoTor.SimGuiPEPE16;

public class ModulePEPE16 extends ModuleWithExternalClock implements IPepe, IPepeCfg {

    /**
     * Data words are 16 bits wide, so MAX_DATA is 0xFFFF; setREG, setAuxReg and the flag setters
     * mask every stored value to this width.
     */
    protected static final int N_DATA_BITS = 16;
    protected static final int MAX_DATA = (1 << N_DATA_BITS) - 1;
    /**
     * Addresses are 16 bits; setIP, the stack pointer setters and the relative jumps mask with
     * 0xffff, so address arithmetic wraps around, for example 0xFFFE + 2 gives 0.
     */
    protected static final int N_ADDRESS_BITS = 16;
    protected static final int MAX_ADDRESS = (1 << N_ADDRESS_BITS) - 1;

    /**
     * Sixteen general registers and sixteen auxiliary registers. getREG and setREG route index SP
     * to ssp or usp instead of reg[SP], so reg[SP] itself is never read or written through them.
     */
    protected static final int NREGS = 16;
    protected static final int NAREGS = 16;

    /**
     * RE holds the flag bits defined by fZ to fR; BTE is the base address of the vector table read
     * by JUMPTOEXCEPTION; TEMP is scratch storage used by swap, exchange, trap and
     * return-from-exception.
     */
    protected static final int RL = 11;
    protected static final int SP = 12;
    protected static final int RE = 13;
    protected static final int BTE = 14;
    protected static final int TEMP = 15;
    
    /**
     * Indices into auxreg. Of these, this class reads only RCN, whose bits 2n and 2n+1 set the
     * active level and the trigger kind of interrupt pin n (see isActive and isFlanc).
     */
    public static final int RCN = 0;
    public static final int RCCD = 1;
    public static final int RCCI = 2;
    public static final int RCMV = 3;
    public static final int RTP = 4;
    public static final int RPID = 5;
    public static final int RGCD = 6;
    public static final int RGCI = 7;
    public static final int RGTD = 8;
    public static final int RGTI = 9;
    public static final int RP1 = 10;
    public static final int RP2 = 11;
    public static final int FR = 0x100;

    /**
     * States of the bus-cycle state machine. The value held in state is the phase that
     * processState or writeCode runs on the next rising clock edge.
     */
    protected static final int RESET = 0;
    protected static final int JUMPTOEXCEPTION = 1;
    protected static final int CHKEXCEPTIONS = 2;
    protected static final int PUTADDRESS = 3;
    protected static final int JUMPTODATAONBUS = 4;
    protected static final int FETCH = 5;
    protected static final int READDATAFROMMEM = 6;
    protected static final int WRITEDATAONMEM = 7;
    protected static final int READODDBYTE = 8;
    protected static final int READEVENBYTE = 9;
    protected static final int SWAPDATAWITHMEM = 10;
    protected static final int WRITEEXCEPTION = 11;
    protected static final int WRITESECOND = 12;
    protected static final int WRITESECONDONMEM = 13;
    protected static final int READEXCEPTION = 14;
    protected static final int READSECOND = 15;
    protected static final int PUTDATA = 16;
    protected static final int REMOVEDATA = 17;
    protected static final int REMOVEDATAWRTSECOND = 18;
    protected static final int REMOVEDATAJMPEXCEPT = 19;
    protected static final int DECODE = 20;
    protected static final int PUSHNEXTREG = 21;
    protected static final int POPNEXTREG = 22;
    protected static final int READPC = 23;
    
    /**
     * Bits of register RE. Entering an exception through CHKEXCEPTIONS clears mask 0x7F00, which
     * covers fIE through fNP, so the handler runs on the system stack with interrupts disabled.
     */
    public static final int fZ = 0x0001;  /* zero result */
    public static final int fN = 0x0002;  /* negative result */
    public static final int fC = 0x0004;  /* carry out */
    public static final int fV = 0x0008;  /* arithmetic overflow */
    public static final int fA = 0x0010;  /* auxiliary flag */
    public static final int fB = 0x0020;
    public static final int fTV = 0x0040; /* trap when V */
    public static final int fTD = 0x0080; /* trace mode */
    public static final int fIE = 0x0100; /* global interrupt enable */
    public static final int fIE0 = 0x0200; /* interrupt enable mask */
    public static final int fIE1 = 0x0400; /* interrupt enable mask */
    public static final int fIE2 = 0x0800; /* interrupt enable mask */
    public static final int fIE3 = 0x1000; /* interrupt enable mask */
    public static final int fDE = 0x2000; /* dual bus enable */
    public static final int fNP = 0x4000; /* user mode (!system mode) */
    public static final int fR = 0x8000; /* reserved */
    
    public static final int MASK_IE_NP = 0xffff80ff;
    
    protected static final int NEXCEPTIONS = 20;

    /**
     * Pending-exception bits kept in the exceptions field. The bit index is both the priority,
     * lowest wins in enabled, and the slot in the vector table: fDIV0 is bit 5, so it jumps
     * through the word at BTE + 10.
     */
    public static final int fINT0=1;
    public static final int fINT1=2;
    public static final int fINT2=4;
    public static final int fINT3=8;
    public static final int fEXCESSO=0x10;
    public static final int fDIV0=0x20;
    public static final int fCOD_INV=0x40;
    public static final int fD_DESALINHADO=0x80;
    public static final int fI_DESALINHADO=0x100;
    public static final int fD_FALTA_PAG=0x200;
    public static final int fI_FALTA_PAG=0x400;
    public static final int fD_PROT=0x800;
    public static final int fI_PROT=0x1000;
    public static final int fSO_LEITURA=0x2000;
    public static final int fSISTEMA=0x4000;
    public static final int fD_FALHA=0x8000;
    public static final int fI_FALHA=0x10000;
    public static final int fD_TLB_FALHA=0x20000;
    public static final int fI_TLB_FALHA=0x40000;

    /**
     * Selectors for extendsConst: S4, S8 and S12 sign-extend a 4, 8 or 12 bit field to 16 bits, F8
     * forces the high byte to ones, and UN returns the value unchanged.
     */
    protected static final int S4 = 1;
    protected static final int S8 = 4;
    protected static final int F8 = 3;
    protected static final int S12 = 5;
    protected static final int UN = 0;

    /**
     * JSON field names. The JSON constructor reads fields in exactly the order savePersistentData
     * writes them, so adding or moving a field means changing both places together.
     */
    private static final String FIELD_DELAY_TW = "delay_Tw";
    private static final String FIELD_DELAY_TWD = "delay_Twd";
    private static final String FIELD_DELAY_TR = "delay_Tr";
    private static final String FIELD_DELAY_TA = "delay_Ta";
    private static final String FIELD_CACHE_SIZE = "cacheSize";
    private static final String FIELD_INTERNAL_PERIOD = "internalPeriod";
    private static final String FIELD_ASSEMBLY_FILE_PATH_NAME = "assemblyFilePathName";
    private static final String FIELD_RESET_PIN = "resetPin";
    private static final String FIELD_INTERRUPT_PINS_ARRAY = "interruptPinsArray";
    private static final String FIELD_INT_ACK_PIN = "intAckPin";
    private static final String FIELD_CLOCK_IN_PIN = "clockInPin";
    private static final String FIELD_DATA_BUS_PIN = "dataBusPin";
    private static final String FIELD_ADDRESS_BUS_PIN = "addressBusPin";
    private static final String FIELD_SUB_WORD_ADDRESSING_PIN = "swaPin";
    private static final String FIELD_RD_PIN = "rdPin";
    private static final String FIELD_WR_PIN = "wrPin";
    private static final String FIELD_WAIT_PIN = "waitPin";
    private static final String FIELD_BUS_GRANT_PIN = "busGrantPin";
    private static final String FIELD_BUS_REQ_PIN = "busReqPin";

    private static final String MODULE_PEPE_16_NAME = "PEPE-16";

    /**
     * Pin labels; the four interrupt pins are labelled by appending their index, INT0 to INT3.
     */
    private static final String RESET_PIN_NAME = "RESET";
    private static final String INTERRUPT_PIN_NAME = "INT";
    private static final String INT_ACK_PIN_NAME = "INT_ACK";
    private static final String CLOCK_IN_PIN_NAME = "CLOCK_IN";
    private static final String DATA_BUS_PIN_NAME = "DATA";
    private static final String ADDRESS_BUS_PIN_NAME = "ADDRESS";
    private static final String SUB_WORD_ADDRESSING_PIN_NAME = "SWA";
    private static final String READ_PIN_NAME = "RD";
    private static final String WRITE_PIN_NAME = "WR";
    private static final String WAIT_PIN_NAME = "WAIT";
    private static final String BUS_GRANT_PIN_NAME = "BUS_GRANT";
    private static final String BUS_REQUEST_PIN_NAME = "BUS_REQ";

    /**
     * Clock periods are in simulation time units. The internal clock toggles every half period, so
     * the default 200 toggles every 100 units and gives one rising edge every 200.
     */
    protected static final int DEFAULT_PEPE_CLOCK_PERIOD = 200;
    protected static final int MIN_PEPE_CLOCK_PERIOD = 100;
    protected static final int MAX_CACHE_SIZE = 4096;

    /**
     * wrPin carries a dataBusControl handler, so the direction of dataBusPin follows the WR level.
     * Each interruptPinsArray entry carries its own interruptControl, which sets the matching bit
     * in exceptions.
     */
    protected InPin resetPin;
    protected InPin[] interruptPinsArray;
    protected OutPin intAckPin;
    protected InPin clockInPin;
    protected InOutPin dataBusPin;
    protected TristateOutPin addressBusPin;
    protected TristateOutPin swaPin;
    protected TristateOutPin rdPin;
    protected TristateOutPin wrPin;
    protected InPin waitPin;
    protected OutPin busGrantPin;
    protected InPin busReqPin;
    // -------------------------------------------------
    // signal delays

    protected int delay_Tw;
    /**
     * Pin delays used when scheduling changes: delay_Tw for WR, delay_Twd for the data word driven
     * during a write, delay_Tr for RD and delay_Ta for ADDRESS, SWA and BUS_GRANT.
     */
    protected int delay_Twd;
    protected int delay_Tr;
    protected int delay_Ta;
    
    /**
     * Mirrors the size last accepted by setCacheSize; when it is 0, cache is null and every fetch
     * goes out on the bus.
     */
    protected int cacheSize;

    /**
     * Clock period used by startClock to schedule each half-period toggle of the internal clock.
     */
    protected int internalPeriod;
    protected String assemblyFilePathName;

    /**
     * While writingCode is true, update runs writeCode instead of processState. blocksToWrite
     * queues the memory images to store and blockIdx points at the block being written.
     */
    protected boolean writingCode;
    public Vector<memBlock> blocksToWrite;
    protected int blockIdx;

    /**
     * Register files, each NREGS or NAREGS long and recreated by initTransientData.
     */
    protected int[] reg;
    protected int[] auxreg;
    
    /**
     * Bitmask of pending exceptions. Interrupt pin handlers and instruction handlers OR bits into
     * it, and enabled takes out one bit at a time.
     */
    protected int exceptions;
    /**
     * Index of the exception or trap number being served; JUMPTOEXCEPTION reads the vector at BTE
     * + 2 * exceptionHandled.
     */
    protected int exceptionHandled;
    /**
     * Holds RE as it was before exception or trap entry until WRITESECOND pushes it. CALL
     * instructions also use it to keep the return address while pc changes.
     */
    protected int temp;
    protected int pc;
    /**
     * Address of the instruction being executed. After a fetch, pc already points 2 bytes past it,
     * and the instruction cache is keyed by it.
     */
    protected int eis;
    /**
     * The two stack pointers. The fNP bit in RE picks which one getSP, setSP, incSP and decSP use:
     * clear means ssp, set means usp.
     */
    protected int ssp;
    protected int usp;
    protected int InstructionRegister;
    /**
     * Destination of the next READDATAFROMMEM or byte read; -1 makes READDATAFROMMEM load pc
     * instead of a register, as RTS and return-from-exception need.
     */
    protected int registerToWrite;
    /**
     * Word latched on a rising edge and driven onto the data bus by processClockDown on the next
     * falling edge.
     */
    protected int dataToPutOnBus;
    protected int state;
    /**
     * Cursor for multi-register push and pop. Outside those sequences it stays at -1 or SP, which
     * keeps WRITEDATAONMEM and READDATAFROMMEM from continuing a sequence after a single push or
     * pop.
     */
    protected int regToPush;
    /**
     * Set by the sign-extending byte load so that READODDBYTE or READEVENBYTE widens the loaded
     * byte with S8.
     */
    protected boolean extendSign;
    protected int opcode;
    /**
     * False after BUS_REQ was granted; CHKEXCEPTIONS then checks for BUS_REQ falling to take the
     * bus back.
     */
    protected boolean hasBus;

    protected Cache cache;
	
    /**
     * clockValue is the current clock level, 0 or 1; clockActive says whether the internal clock
     * should keep toggling; hardwareResetMode is true once a low RESET level has been handled, so
     * resetCpu runs once per RESET pulse.
     */
    protected ClockEvent clockEvent;
    protected int clockValue;
    protected boolean clockActive;
    protected boolean hardwareResetMode;
    // variaveis auxiliares interpretacao de sinais
    protected boolean putDataOnBusState = false;
    /**
     * Falling-edge actions requested on a rising edge. processClockDown handles at most one per
     * falling edge and checks them in this order: start write, start read, end write.
     */
    protected boolean activateReadState = false;
    protected boolean deactivateWriteState = false;

    /**
     * Constructor for Module PEPE.
     *
     * @param name module name
     * @param nBits module number of bits for data bus
     * @param delay_Tw na simulacao, Tw = delay_Tw
     * @param delay_Twd na simulacao, Twd = delay_Twd
     * @param delay_Tr na simulacao, Tr = delay_Tr
     * @param delay_Ta na simulacao, Ta = delay_Ta
     * @param cacheSize the cache size
     * @param autoStart passed on to the superclass
     * @param internalPeriod the period, according to period units
     * @param clockIsExternal whether the clock comes from the CLOCK_IN pin
     */
    public ModulePEPE16(String name, int nBits, int delay_Tw, int delay_Twd, int delay_Tr, int delay_Ta, int cacheSize,
            boolean autoStart, int internalPeriod, boolean clockIsExternal) {

        // setCacheSize runs after the superclass is built: a nonzero size creates the Cache, while
        // 0 finds cacheSize already 0 and returns early, leaving cache null.
        super(name, nBits, autoStart, internalPeriod, clockIsExternal);

        this.delay_Tw = delay_Tw;
        this.delay_Twd = delay_Twd;
        this.delay_Tr = delay_Tr;
        this.delay_Ta = delay_Ta;
        this.setCacheSize(cacheSize);

        this.internalPeriod = internalPeriod;
        assemblyFilePathName = "";

        this.resetPin = new InPin(this, RESET_PIN_NAME, 1, Pin.Side.LEFT, Pin.Shape.CIRCLE );
        this.interruptPinsArray = new InPin[4];
        // Each interrupt pin gets a handler bound to its own index, so a change on INTn can set
        // only exception bit n.
        this.interruptPinsArray[0] = new InPin(this, INTERRUPT_PIN_NAME + "0", 1, new interruptControl(0));
        this.interruptPinsArray[1] = new InPin(this, INTERRUPT_PIN_NAME + "1", 1, new interruptControl(1));
        this.interruptPinsArray[2] = new InPin(this, INTERRUPT_PIN_NAME + "2", 1, new interruptControl(2));
        this.interruptPinsArray[3] = new InPin(this, INTERRUPT_PIN_NAME + "3", 1, new interruptControl(3));
        this.intAckPin = new OutPin(this, INT_ACK_PIN_NAME, 1);
        this.clockInPin = new InPin(this, CLOCK_IN_PIN_NAME, 1, Pin.Side.LEFT);
        this.dataBusPin = new InOutPin(this, DATA_BUS_PIN_NAME, nBits);
        this.addressBusPin = new TristateOutPin(this, ADDRESS_BUS_PIN_NAME, N_ADDRESS_BITS);
        this.swaPin = new TristateOutPin(this, SUB_WORD_ADDRESSING_PIN_NAME, 1);
        this.rdPin = new TristateOutPin(this, READ_PIN_NAME, 1, Pin.Shape.CIRCLE);
        // WR is built with dataBusControl, so the data bus switches to output while WR is low and
        // back to input mode when it is high.
        this.wrPin = new TristateOutPin(this, WRITE_PIN_NAME, 1, Pin.Side.RIGHT,Pin.Shape.CIRCLE, new dataBusControl());
        this.waitPin = new InPin(this, WAIT_PIN_NAME, 1);
        this.busGrantPin = new OutPin(this, BUS_GRANT_PIN_NAME, 1);
        this.busReqPin = new InPin(this, BUS_REQUEST_PIN_NAME, 1);
    }

    public ModulePEPE16() {
        // Defaults: 16 data bits, Tw 1, Twd 2, Tr 1, Ta 1, no cache, no auto start, period 200 and
        // the internal clock.
        this(MODULE_PEPE_16_NAME, N_DATA_BITS, 1, 2, 1, 1, 0, false, DEFAULT_PEPE_CLOCK_PERIOD, false);
    }

    public ModulePEPE16(SJsonParser jParser) throws IOException, SJsonParserException {
        // Rebuilds the module from JSON. Every read below must match the order of
        // savePersistentData exactly, because the parser consumes fields one after another.
        super(jParser);

        this.resetPin = (InPin) createAndLoadComponent(this, jParser, FIELD_RESET_PIN);
        this.interruptPinsArray = new InPin[4];
        jParser.consumeArrayHeader(FIELD_INTERRUPT_PINS_ARRAY);
        for (int i = 0; i < this.interruptPinsArray.length; i++) {
            this.interruptPinsArray[i] = (InPin) createAndLoadComponent(this, jParser);
            // Loaded interrupt pins get their interruptControl here, just as the first constructor
            // gives them to new pins, so their changes reach the exceptions mask.
            this.interruptPinsArray[i].setPinRun(new interruptControl(i));
        }
        jParser.consumeArrayTail();
        this.intAckPin = (OutPin) createAndLoadComponent(this, jParser, FIELD_INT_ACK_PIN);
        this.clockInPin = (InPin) createAndLoadComponent(this, jParser, FIELD_CLOCK_IN_PIN);

        this.dataBusPin = (InOutPin) Module.createAndLoadComponent(this, jParser, FIELD_DATA_BUS_PIN);
        this.addressBusPin = (TristateOutPin) createAndLoadComponent(this, jParser, FIELD_ADDRESS_BUS_PIN);
        this.swaPin = (TristateOutPin) createAndLoadComponent(this, jParser, FIELD_SUB_WORD_ADDRESSING_PIN);
        this.rdPin = (TristateOutPin) createAndLoadComponent(this, jParser, FIELD_RD_PIN);
        this.wrPin = (TristateOutPin) createAndLoadComponent(this, jParser, FIELD_WR_PIN);
        // WR gets its dataBusControl after loading for the same reason, so the data bus direction
        // keeps following WR.
        this.wrPin.setPinRun(new dataBusControl());
        this.waitPin = (InPin) createAndLoadComponent(this, jParser, FIELD_WAIT_PIN);
        this.busGrantPin = (OutPin) createAndLoadComponent(this, jParser, FIELD_BUS_GRANT_PIN);
        this.busReqPin = (InPin) createAndLoadComponent(this, jParser, FIELD_BUS_REQ_PIN);

        this.delay_Tw = jParser.readIntField(FIELD_DELAY_TW);
        this.delay_Twd = jParser.readIntField(FIELD_DELAY_TWD);
        this.delay_Tr = jParser.readIntField(FIELD_DELAY_TR);
        this.delay_Ta = jParser.readIntField(FIELD_DELAY_TA);
        this.setCacheSize(jParser.readIntField(FIELD_CACHE_SIZE));
        this.internalPeriod = jParser.readIntField(FIELD_INTERNAL_PERIOD);
        // The path field is optional and defaults to empty; only a non-empty path is expanded with
        // getFullFilePathName, and savePersistentData stores the portable form and leaves out an
        // empty one.
        this.assemblyFilePathName = jParser.readStringField(FIELD_ASSEMBLY_FILE_PATH_NAME, "");
        if (!this.assemblyFilePathName.isEmpty())
            this.assemblyFilePathName = getFullFilePathName(this.assemblyFilePathName);
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        // Writes in the same order the JSON constructor reads.
        super.savePersistentData(jGen);

        this.resetPin.save(jGen, FIELD_RESET_PIN);
        jGen.writeFieldName(FIELD_INTERRUPT_PINS_ARRAY);
        jGen.writeStartArray();
        for (int i = 0; i < this.interruptPinsArray.length; i++)
            this.interruptPinsArray[i].save(jGen);
        jGen.writeEndArray();
        this.intAckPin.save(jGen, FIELD_INT_ACK_PIN);
        this.clockInPin.save(jGen, FIELD_CLOCK_IN_PIN);
        this.dataBusPin.save(jGen, FIELD_DATA_BUS_PIN);
        this.addressBusPin.save(jGen, FIELD_ADDRESS_BUS_PIN);
        this.swaPin.save(jGen, FIELD_SUB_WORD_ADDRESSING_PIN);
        this.rdPin.save(jGen, FIELD_RD_PIN);
        this.wrPin.save(jGen, FIELD_WR_PIN);
        this.waitPin.save(jGen, FIELD_WAIT_PIN);
        this.busGrantPin.save(jGen, FIELD_BUS_GRANT_PIN);
        this.busReqPin.save(jGen, FIELD_BUS_REQ_PIN);
        jGen.writeNumberField(FIELD_DELAY_TW, delay_Tw);
        jGen.writeNumberField(FIELD_DELAY_TWD, delay_Twd);
        jGen.writeNumberField(FIELD_DELAY_TR, delay_Tr);
        jGen.writeNumberField(FIELD_DELAY_TA, delay_Ta);
        jGen.writeNumberField(FIELD_CACHE_SIZE, cacheSize);
        jGen.writeNumberField(FIELD_INTERNAL_PERIOD, internalPeriod);
        if (!this.assemblyFilePathName.isEmpty())
            jGen.writeStringField(FIELD_ASSEMBLY_FILE_PATH_NAME, getPortableFilePathName(assemblyFilePathName));
    }

    @Override
    protected void initTransientData() {

        // Rebuilds all run-time state, registers, clock event and write queue, for a fresh
        // simulation.
        super.initTransientData();

        // The old event is disabled before being replaced, so a toggle it had scheduled cannot
        // change clockValue in the new run.
        if( this.clockEvent != null )
            this.clockEvent.disable();

        this.clockEvent = new ClockEvent();
        this.clockValue = 0;
        
        this.blockIdx=0;
        this.blocksToWrite = new Vector<memBlock>();

        reg=new int[NREGS];
        auxreg=new int[NAREGS];
        
        writingCode = false;
        
        exceptions = 0;
        
        state = PUTADDRESS;
        
        regToPush = -1;
        extendSign = false;

        cacheSize = 0;
        
        clockActive = true;

        // hardwareResetMode starts true, so a RESET pin that is already low when the run begins
        // does not call resetCpu again.
        this.hardwareResetMode = true;
        this.hasBus = true;
        // In RESET, the first rising edge sets pc to 0 and goes straight into fetching from there.
        this.state = RESET;
        // variaveis auxiliares interpretacao de sinais
        this.putDataOnBusState = false;
        this.activateReadState = false;
        this.deactivateWriteState = false;
        
        for(int i=0;i<NREGS;i++) reg[i]=0;
        for(int i=0;i<NAREGS;i++) auxreg[i]=0;
        
        this.ssp = 0;
        this.pc = 0;
        this.eis = 0;
        this.usp = 0;
        
        // Clearing the cache stops instructions cached from an earlier program from being executed
        // without a bus fetch.
        if( cache != null )
            cache.reset();
    }

    @Override
    public void resetSim() {
        super.resetSim();
        // resetCpu puts the pins back to idle and zeroes the registers; the clock event and the
        // code queue are then rebuilt as in initTransientData.
        resetCpu();
        if( this.clockEvent != null )
            this.clockEvent.disable();
        this.clockEvent = new ClockEvent();
        this.clockValue = 0;
        
        this.blockIdx=0;
        // Blocks still waiting to be written from an earlier load are dropped.
        this.blocksToWrite = new Vector<memBlock>();
    }
    
    @Override
    protected ConfGuiPEPE16 getNewConfigGui() {
        return new ConfGuiPEPE16(this);
    }
    
    @Override
    public ConfGuiPEPE16 getConfigGui() {
        return (ConfGuiPEPE16) super.getConfigGui();
    }

    @Override
    protected SimGuiPEPE16 getNewSimGui() {
        return new SimGuiPEPE16(this);
    }

    @Override
    public SimGuiPEPE16 getSimGui(){
        return (SimGuiPEPE16) super.getSimGui();
    }
    
    @Override
    public int getMinimumPeriod() {
        return MIN_PEPE_CLOCK_PERIOD;
    }

    @Override
    public String getPeriodUnits() {
        return "simulation time units";
    }

    public int getMaxCacheSize(){
        return MAX_CACHE_SIZE;
    }
    
    @Override
    public void run() {
        // Starts the whole application simulation before the module's own run handling.
        getSimulatorController().getAppSimulator().runSimulation();
        super.run();
    }

    @Override
    public void pause() {
    }
    
    @Override
    public void step() {
    }
    
    @Override
    public void terminate() {
    }

    /**
     * The simulation drives the CPU's clock, so a loaded program runs, pauses and ends with it.
     */
    @Override
    public void simulationHasStarted() {
        // Moves a paused module back to RUNNING when the simulation starts; the pause and
        // termination callbacks below move it to PAUSED and READY in the same way.
        if (isPaused())
            setModuleStatus(ModuleWithToolBar.ModuleStatus.RUNNING);
        super.simulationHasStarted();
    }

    @Override
    public void simulationHasPaused() {
        if (isRunning() || isReady())
            setModuleStatus(ModuleWithToolBar.ModuleStatus.PAUSED);
        super.simulationHasPaused();
    }

    @Override
    public void simulationHasTerminated() {
        if (!isNotReady())
            setModuleStatus(ModuleWithToolBar.ModuleStatus.READY);
        super.simulationHasTerminated();
    }
    
    @Override
    public void postApplicationModeChanged(Globals.ApplicationMode newApplicationMode) {
        super.postApplicationModeChanged(newApplicationMode);

        // When entering design or simulation mode while the module is NOT_READY, the saved
        // assembly file is compiled and loaded through the simulation GUI. If the file does not
        // exist, nothing happens.
        switch (newApplicationMode) {
            case DESIGN:
            case SIMULATION:
                if (getModuleStatus() == ModuleWithToolBar.ModuleStatus.NOT_READY) {
                    File file = new File(this.assemblyFilePathName);
                    if (file.exists()) 
                        getSimGui().compileAndLoad(file);
                }
                break;

            default:
                break;
        }
    }
    
    /**
     * Returns true when bit 2n+1 of RCN is 0, the interrupt that enabled treats as not
     * level-triggered; a set bit makes enabled re-check the pin level. For interrupt 2 the tested
     * bit is 0x20.
     */
    protected boolean isFlanc(int intNumber) {
     
        if ((this.auxreg[RCN]&(2 << 2*intNumber)) == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Bit 2n of RCN picks the active level: clear means the pin is active at 1, set means active
     * at 0. With RCN = 0x0C, interrupt 1 is level-triggered and active when its pin reads 0.
     */
    protected boolean isActive(int intNumber) throws SSignalConflictException {
        // verifica se a interrupcao intNumber esta ativa
        if ( this.interruptPinsArray[intNumber].getSignalValue() == ((this.auxreg[RCN] & (1 << 2*intNumber)) ==0?1:0)) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as above, applied to a level that is passed in rather than read from the pin, as
     * the pin handler needs.
     */
    protected boolean isActive(int intNumber, int signalValue) {
        // verifica se a interrupcao intNumber esta ativa
        if (signalValue == ((this.auxreg[RCN] & (1 << 2*intNumber)) ==0?1:0)) {
            return true;
        }
        return false;
    }

    /**
     * Marks the event armed and schedules its perform half a period from now; with internalPeriod
     * 200 the level toggles 100 units later.
     */
    protected void startClock() {
        this.clockEvent.setArmed();
        onTime(this.clockEvent, this.internalPeriod/2);
    } 

    /**
     * Tells whether the clock level changed at the current simulation time. An external clock is
     * read from CLOCK_IN and its level stored in clockValue; the internal clock counts as changed
     * when the event fired or was armed at this instant and the clock is active.
     */
    public boolean hasClockChanged() {
        try {
            if (this.isClockExternal()) {
                if (this.clockInPin.isChanged()) {
                    this.clockValue = this.clockInPin.getSignalValue();
                    return true;
                } else {
                    return false;
                }
            } else {
                if (!this.clockActive)
                    return false;
                if (this.clockEvent.isOn())
                    return true;
                else
                    return false;
            }
        } catch (SException ex) {
            // Signal errors are printed and reported as no change.
            System.out.println("pepe : "+ex.toString());
        }
        return false;
    }

    public void restartClock() {
        // An external clock needs no scheduling; its edges arrive on CLOCK_IN.
        if (this.isClockExternal())
           return;
        // Re-arms only once, at the instant the event fired. The clock keeps running while active,
        // or to bring a high level back to 0 after deactivation, or while code is being written.
        if (this.clockEvent.isOn() && !this.clockEvent.isArmed() && (this.clockActive || this.clockValue == 1 || this.writingCode) ) {
            this.startClock();
        }
    }

    @Override
    public void setClockState(boolean active) {
        if (this.isClockExternal())
           return;
        else {
            // Starts the internal clock only on a change from inactive to active, when no toggle
            // is already pending and getFModified is false; otherwise it only records the new
            // state.
            if(active && !this.clockActive && this.clockEvent != null && !this.clockEvent.isArmed() && !this.getFModified())
                this.startClock();
            this.clockActive=active;
        }
    }
    
    @Override
    public void setStartClock() {
        if (this.isClockExternal())
           return;
        else {
            // Same start conditions as setClockState, without changing clockActive.
            if(!this.clockActive && this.clockEvent != null && !this.clockEvent.isArmed() && !this.getFModified())
                this.startClock();
        }
    }
   
    /**
     * Puts the pins in their idle levels: INT_ACK 1, data bus as input, address 0, SWA 1, RD and
     * WR high, BUS_GRANT 0. It then zeroes registers and stack pointers and returns to RESET, so
     * the next rising edge fetches from address 0.
     */
    public void resetCpu() {
        intAckPin.forceDelayedSignalValue(1, 0);
        this.dataBusPin.setActive(true); 
        this.dataBusPin.setModeInput(0);
        this.addressBusPin.setActive(true);
        this.addressBusPin.setModeActive();
        this.addressBusPin.forceDelayedSignalValue(0, 0); 
        this.swaPin.setModeActive();
        this.swaPin.forceDelayedSignalValue(1, 0);
        this.rdPin.setActive(false);
        this.rdPin.setModeActive();
        this.rdPin.forceDelayedSignalValue(1, 0);
        this.wrPin.setStrongAwarness(true);
        this.wrPin.setActive(false);
        this.wrPin.setModeActive();
        this.wrPin.forceDelayedSignalValue(1, 0);
        busGrantPin.forceDelayedSignalValue(0, 0);
        
        // The CPU owns the bus again after a reset, whatever was granted before.
        this.hasBus = true; 
        this.state = RESET; // like reset to start up the processor
        // variaveis auxiliares interpretacao de sinais
        this.putDataOnBusState = false;
        this.activateReadState = false;
        this.deactivateWriteState = false;
        
        for(int i=0;i<NREGS;i++) reg[i]=0;
        for(int i=0;i<NAREGS;i++) auxreg[i]=0;
        
        this.ssp = 0;
        this.pc = 0;
        this.eis = 0;
        this.usp = 0;
        
        if( cache != null )
            cache.reset();
    }
    
    @Override
    public IParser getParser() {
        return new pepas();
    }

    @Override
    public int getIP() {
        return pc;
    }

    @Override
    public int getEIS() {
        return eis;
    }

    @Override
    public int getPointer() {
        return getIP(); 
    }

    @Override
    public int getSP() {
        // Reads the stack pointer of the current mode: with fNP clear in RE it returns ssp,
        // otherwise usp.
        return ((this.reg[RE] & fNP) == 0 ? this.ssp : this.usp); 
    }

    @Override
    public int getSSP() {
        return ssp; 
    }

    @Override
    public int getUSP() {
        return usp; 
    }

    /**
     * Out-of-range indices read as 0, and index SP gives the active stack pointer rather than
     * reg[SP].
     */
    @Override
    public int getREG(int i) {
        if (i >= NREGS)
            return 0;
        if (i == SP) {
            return getSP();
        }
        return reg[i]; 
    }

    @Override
    public int getAuxReg(int i) {
        // Indices of 16 and above read as 0.
        if (i >= NREGS)
            return 0;
        return auxreg[i]; 
    }

    @Override
    public void setIP(int value) {
        this.pc = value & 0xffff; 
    }

    @Override
    public void setSP(int value) {
        // Writes whichever stack pointer fNP selects, masked to 16 bits.
        if ((this.reg[RE] & fNP) == 0) {
            this.ssp = value & 0xffff; 
        } else {
            this.usp = value & 0xffff; 
        }
    }
    
    /**
     * Moves the active stack pointer up one word with wraparound: 0xFFFE becomes 0.
     */
    public void incSP(){
        if ((this.reg[RE] & fNP) == 0) {
            this.ssp = (this.ssp+2) & 0xffff; 
        } else {
            this.usp = (this.usp+2) & 0xffff; 
        }
    }
    
    /**
     * Moves the active stack pointer down one word with wraparound: 0 becomes 0xFFFE.
     */
    public void decSP(){
        if ((this.reg[RE] & fNP) == 0) {
            this.ssp = (this.ssp-2) & 0xffff; 
        } else {
            this.usp = (this.usp-2) & 0xffff; 
        }
    }
    
    @Override
    public void setSSP(int value) {
        this.ssp = value & 0xffff; 
    }

    @Override
    public void setUSP(int value) {
        this.usp = value & 0xffff; 
    }

    @Override
    public void setREG(int i, int value) {
        // Writes outside 0..15 are ignored, and index SP is routed to the active stack pointer.
        if (i < 0 || i >= NREGS)
            return;
        if (i == SP)
            setSP(value);
        else
            reg[i] = value&0xffff; 
    }
    
    /**
     * Register write as seen by instructions. In user mode (fNP set), writing RE raises fSISTEMA
     * and returns -1 without changing it. Callers such as the byte loads check the -1 to skip
     * their follow-up step.
     */
    public int intSetReg(int r, int value){
        if( ((reg[RE] & fNP) != 0) && (r == RE) ){
            exceptions |= fSISTEMA;
            return(-1);
        }
        setREG(r, value);
        return(0);
    }
    

    @Override
    public void setAuxReg(int i, int value) {
        if (i < 0 || i >= NAREGS)
            return;
        else
            auxreg[i] = value&0xffff; 
    }

    /**
     * Instruction-level aux write: in user mode any auxiliary register write raises fSISTEMA and
     * returns -1.
     */
    public int intSetAuxReg(int i, int value){
        if ((reg[RE] & fNP) != 0) {
            this.exceptions |= fSISTEMA;
            return(-1);
        }
        setAuxReg(i, value);
        return(0);
    }
    
    @Override
    public int getFlags() {
        return reg[RE]; 
    }

    @Override
    public void setFlags(int flags) {
        reg[RE] = flags&0xffff; 
    }

    @Override
    public void setFlag(int flag) {
        // ORs flag bits into RE; resetFlag below clears them, and neither reaches above bit 15.
        reg[RE] |= (flag&0xffff); 
    }

    @Override
    public void resetFlag(int flag) {
        reg[RE] &= ~(flag&0xffff); 
    }

    @Override
    public boolean isFetching() {
        // The CPU counts as fetching while its next phase is PUTADDRESS, the point just before the
        // next instruction is read.
        if( this.state == PUTADDRESS )
            return true;
        else    
            return false;
    }

    @Override
    public boolean isOn(int address) {
        // True only at the instant of a rising clock edge while the CPU is about to fetch at
        // address, or at any address when address is -1.
        if( (this.state == PUTADDRESS) && ((address == -1) || this.pc == address) && this.hasClockChanged() && (clockValue == 1) )
            return true;
        else    
            return false;
    }

    @Override
    public InPin getClock() {
        return this.clockInPin;
    }

    @Override
    public int getStartAddress() {
        return(0);
    }

    @Override
    public int getIntBase() {
        return(0);
    }

    @Override
    public boolean hasDebgInterface() {
        return(true);
    }

    @Override
    public void writeThisCode(int mem[], int address) {
        writingCode = true;
        blocksToWrite.add(new memBlock(address,mem));
        state = PUTADDRESS;
    }
    
    @Override
    public boolean isWritingCode() {
        return(writingCode);
    }
    
    @Override
    public int getAddressNBits() {
        return N_ADDRESS_BITS;
    }
    
    @Override
    protected boolean getStabilityCondition() {
        return(true);
    }
    
    /**
     * Called on each simulation step. RESET low holds the CPU; otherwise each clock change runs
     * one rising-edge phase or one falling-edge action.
     */
    @Override
    public void update() {
        try {
            // RESET is active low. On the first update that sees it low, resetCpu runs once; while
            // it stays low, only the clock keeps running.
            if (this.resetPin.getSignalValue() == 0) {
                // The internal clock keeps running while RESET holds the CPU.
                this.restartClock();
                if (this.hardwareResetMode)
                    return;     
                this.hardwareResetMode = true;
                resetCpu();
            } else {
                this.hardwareResetMode = false;
                // When the clock event has never been armed or fired, this update only schedules
                // the first toggle and returns without running a phase.
                if (this.clockEvent.firstTime()) {
                    this.startClock();
                    return;
                }

                if (this.hasClockChanged()) {
                    this.restartClock();
                    // RESET is checked again, so a low level seen at the same instant stops the
                    // phase from running.
                    if(this.resetPin.getSignalValue() != 0) {
                        // A rising edge runs one state-machine phase and stores the returned
                        // state; a falling edge only applies the strobes requested by the previous
                        // phase.
                        if( this.clockValue == 1)
                            if (this.writingCode) 
                                this.state = writeCode(state);
                            else
                                this.state = processState(state);
                        else {
                            processClockDown();
                        }
                    }
                }
            }
        } catch (SException ex) {
            System.out.println("pepe : "+ex.toString());
        }       
    }
    
    protected void processClockDown() {
       // Only one branch runs per falling edge. For a write, WR goes low after Tw and the latched
       // word goes out after Twd; for a read, RD goes low after Tr; ending a write raises WR.
       if (this.putDataOnBusState) {
          this.wrPin.forceDelayedSignalValue(0, this.delay_Tw);
          this.dataBusPin.forceDelayedSignalValue(dataToPutOnBus & 0xffff, this.delay_Twd); 
          this.putDataOnBusState = false;
       } else if (this.activateReadState) {
          this.rdPin.forceDelayedSignalValue(0, this.delay_Tr);
          this.activateReadState = false;
       } else if (this.deactivateWriteState) {
          this.wrPin.forceDelayedSignalValue(1, this.delay_Tw);
          this.deactivateWriteState = false;
       }
    }

    protected void putAddressOnBus(int address) throws SException {
        // Starts a word read: SWA 1 and the address go out after Ta, and RD is lowered at the next
        // falling edge through activateReadState.
        this.swaPin.setDelayedSignalValue(1, this.delay_Ta);
        this.addressBusPin.forceDelayedSignalValue(address, this.delay_Ta); 
        this.activateReadState = true;
    }

    /**
     * Starts a word write: WR is forced high before the address changes, then the address and SWA
     * are driven. The data waits in dataToPutOnBus for the next falling edge, when
     * processClockDown lowers WR and drives it.
     */
    protected void putDataOnBus(int address, int data) throws SException {
        // ponho o wrPin a 1 antes de alterar a palavra a enviar
        this.wrPin.forceDelayedSignalValue(1, this.delay_Tw); 
        address = address & 0xffff;
        this.swaPin.setDelayedSignalValue(1, this.delay_Ta);
        this.addressBusPin.forceDelayedSignalValue(address, this.delay_Ta);
        this.putDataOnBusState = true;
        this.dataToPutOnBus = data & 0xffff;  
    }

    protected int getDataFromBus() throws SException {
        // Reads the word now on the data bus and ends the read cycle by raising RD after Tr; the
        // caller has already waited for WAIT to drop.
        this.dataBusPin.isOutput();
        int value = this.dataBusPin.getSignalValue();
        this.rdPin.forceDelayedSignalValue(1, this.delay_Tr);
        return value;
    }

    protected void putByteAddressOnBus(int address) throws SException {
        // Byte read: like putAddressOnBus but with SWA 0, so the byte is selected by the full
        // address rather than a word.
        this.swaPin.setDelayedSignalValue(0, this.delay_Ta);
        this.addressBusPin.forceDelayedSignalValue(address, this.delay_Ta);
        this.activateReadState = true;
    }

    protected void putByteOnBus(int address, int data) throws SException {
        this.swaPin.setDelayedSignalValue(0, this.delay_Ta);
        this.addressBusPin.forceDelayedSignalValue(address, this.delay_Ta);
        this.putDataOnBusState = true;
        // The byte goes into the high half for an even address and the low half for an odd one:
        // address 0x1001 with data 0x1234 sends 0x34, and address 0x1000 with data 0x12 sends
        // 0x1200. processClockDown masks the word to 16 bits.
        this.dataToPutOnBus = ((address & 0x1) == 0 ? (data << 8) : (data & 0xff)); // se par envio byte mais significativo, se impar menos
    }

    /**
     * Stores queued blocks into memory with ordinary bus write cycles, one word per pass through
     * PUTADDRESS and REMOVEDATA.
     */
    protected int writeCode(int state) throws SException {

        // After the last block, writing mode ends and RESET is returned, so the next rising edge
        // starts the program from pc 0.
        if (this.blockIdx >= this.blocksToWrite.size()){
            this.writingCode = false;
            return RESET;
        }
        
        // A finished block moves the index forward and spends this rising edge without bus
        // activity.
        if (this.blocksToWrite.elementAt(this.blockIdx).written()) {
            this.blockIdx++;
            return state;
        }

        switch (state) {
            case PUTADDRESS:
                // a read left in flight by a load into a running CPU ends before the write
                this.rdPin.forceDelayedSignalValue(1, this.delay_Tr);
                // Words go to consecutive even addresses: a 3-word block at 0x200 is written to
                // 0x200, 0x202 and 0x204.
                putDataOnBus(this.blocksToWrite.elementAt(this.blockIdx).nextAdd(),
                        this.blocksToWrite.elementAt(this.blockIdx).nextData());
                return REMOVEDATA;
                
            case REMOVEDATA:
                // WAIT at 1 keeps the write open for another edge.
                if( this.waitPin.getSignalValue() == 1 )
                    return state;
                else{
                    // WR is raised at the next falling edge, and the block's counter moves to the
                    // next word.
                    this.deactivateWriteState = true;
                    this.blocksToWrite.elementAt(this.blockIdx).inc();
                    return PUTADDRESS;
                }
                
            default:
                // Any state left over from program execution is replaced by PUTADDRESS, so writing
                // always starts with an address phase.
                return PUTADDRESS;
            }
    }
    
    /**
     * Runs one rising-edge phase and returns the phase for the next edge. Every phase that reads
     * or writes memory returns its own state while WAIT is 1, which adds wait cycles.
     */
    protected int processState(int state) throws SException {

        switch (state) {

            case RESET:
                // Break, like PUTADDRESS below, falls through to the fetch code after the switch.
                this.pc = 0;
                break;

            case JUMPTOEXCEPTION:
                // Reads the vector word for the exception being served: with BTE = 0x100 and
                // exceptionHandled 5 the address is 0x10A.
                putAddressOnBus(reg[BTE] + (this.exceptionHandled << 1));
                return(JUMPTODATAONBUS);

            case CHKEXCEPTIONS:
                // Takes at most one pending exception per pass. It saves RE in temp, clears fIE
                // through fNP, and pushes pc; WRITEEXCEPTION and WRITESECOND then push the saved
                // RE and the vector is read.
                if (enabled(this.exceptions)) {
                    temp = reg[RE];
                    // fNP is cleared before the stack pointer moves, so both pushes go to ssp even
                    // when the exception came from user mode.
                    reg[RE] &= ~0x7F00;
                    setSP(getSP()-2);
                    this.putDataOnBus(getSP(), pc);
                    return WRITEEXCEPTION;
                } else {
                    // With nothing to take, bus requests are served. When ownership changes on
                    // this edge, the state repeats so the new ownership is settled before the next
                    // fetch.
                    if( this.hasBus ) {
                        if( this.busReqPin.getSignalValue() == 1 ) {
                           // The CPU gives the bus away: BUS_GRANT rises after Ta, and ADDRESS,
                           // SWA and the data bus stop driving.
                           this.hasBus = false;
                           this.busGrantPin.setDelayedSignalValue(1, this.delay_Ta);
                           this.addressBusPin.setTristate(2);
                           this.swaPin.setTristate(2);
                           this.dataBusPin.setModeInput(2);
                           return (state);
                        }
                    } else {
                        if( this.busReqPin.getSignalValue() == 0 ) {
                           // BUS_REQ has dropped: BUS_GRANT falls and ADDRESS and SWA are driven
                           // again.
                           this.hasBus = true;
                           this.busGrantPin.setDelayedSignalValue(0, this.delay_Ta);
                           this.addressBusPin.setModeActive();
                           this.swaPin.setModeActive();
                           return (state);
                        }
                    }
                    return PUTADDRESS;
                }

            case PUTADDRESS:
                break;

            case JUMPTODATAONBUS:
                // Loads pc from the vector word once WAIT drops; the next edge fetches the
                // handler's first instruction.
                if( this.waitPin.getSignalValue() == 1 )
                    return state;
                else{
                    this.setIP(getDataFromBus());
                    return(PUTADDRESS);
                }

            case FETCH:
                if( this.waitPin.getSignalValue() == 1 )
                    return state;
                else{
                    // The fetched word is also stored in the cache under eis, so later fetches of
                    // this address skip the bus.
                    this.InstructionRegister = getDataFromBus();
                    if( this.cache != null )
                        this.cache.set(this.eis, this.InstructionRegister);
                    return(DECODE);
                }

            case READDATAFROMMEM: // by example a read of ldo, ldr...
                if( this.waitPin.getSignalValue() == 1 )
                    return state;
                // registerToWrite -1 loads pc instead of a register, which ends RTS and
                // return-from-exception.
                if(this.registerToWrite==-1){ // RTS
                    this.pc = getDataFromBus();
                }else{
                    intSetReg(this.registerToWrite, getDataFromBus());
                    // While popping several registers, regToPush in 0..11 means more remain, so
                    // the next edge pops the next one.
                    if( (regToPush>=0) && (regToPush<SP) )
                        return(POPNEXTREG);
                }
                return CHKEXCEPTIONS;

            case WRITEDATAONMEM:
                if( this.waitPin.getSignalValue() == 1 )
                    return state;
                else{
                    // WR rises at the next falling edge. During a multi-register push, regToPush
                    // in 1..11 continues with the next register.
                    this.deactivateWriteState = true; // PEPE WRITE OK
                    if( (regToPush>0) && (regToPush<SP) )
                        return(PUSHNEXTREG); 
                    else
                        return(CHKEXCEPTIONS);
                }

            case READODDBYTE:
                if( this.waitPin.getSignalValue() == 1 )
                    return state;
                else{
                    // The odd byte is the low half of the bus word. If the register write is
                    // refused, no sign extension happens; otherwise S8 turns 0x80 into 0xFF80.
                    if(intSetReg(this.registerToWrite, (getDataFromBus() & 0xff)) == 0)
                        if( this.extendSign ) {
                            setREG(this.registerToWrite, extendsConst(getREG(this.registerToWrite), S8));
                            this.extendSign = false;
                        }
                    return CHKEXCEPTIONS;
                }

            case READEVENBYTE:
                if( this.waitPin.getSignalValue() == 1 )
                    return state;
                else{
                    // The even byte is the high half of the bus word, for example 0x12F0 gives
                    // 0x12.
                    if(intSetReg(this.registerToWrite, (getDataFromBus() >> 8)) == 0)
                        if( this.extendSign ) {
                            setREG(this.registerToWrite, extendsConst(getREG(this.registerToWrite), S8));
                            this.extendSign = false;
                        }
                    return CHKEXCEPTIONS;
                }

            case SWAPDATAWITHMEM:
                if( this.waitPin.getSignalValue() == 1 )
                    return state;
                else{
                    // First half of a swap: memory goes into the register. A refused write ends
                    // the swap, without the second half.
                    if(intSetReg(this.registerToWrite , getDataFromBus())!=0)
                        return(CHKEXCEPTIONS);
                    else {
                        reg[TEMP] = getREG(this.registerToWrite);
    
                        // For the second half, the old register value is already in dataToPutOnBus
                        // and the address is still on the bus. Setting the flag makes the next
                        // falling edge start the write, and WRITEDATAONMEM then waits for it to
                        // finish.
                        this.putDataOnBusState = true;
                        return WRITEDATAONMEM; // segunda parte do SWAP
                    }
                }

            case WRITEEXCEPTION:
                if( this.waitPin.getSignalValue() == 1 )
                    return state;
                else{
                    // The saved pc is written; WR rises at the next falling edge and the next
                    // phase pushes the saved RE.
                    this.deactivateWriteState = true; // PEPE WRITE OK
                    return WRITESECOND;
                }

            case WRITESECOND:
                // Pushes the RE saved at entry one word below the pc, so return-from-exception
                // pops RE first and the return address second.
                decSP();
                this.putDataOnBus(getSP(), this.temp);
                return WRITESECONDONMEM;

            case WRITESECONDONMEM:
                if( this.waitPin.getSignalValue() == 1 )
                    return state;
                else{
                    this.deactivateWriteState = true;
                    // Both words are on the stack, so the next phase reads the vector.
                    return(JUMPTOEXCEPTION);
                }

            case READEXCEPTION:
                if( this.waitPin.getSignalValue() == 1 )
                    return state;
                else{
                    // Return-from-exception: the first popped word is the saved RE, held in
                    // reg[TEMP] until READSECOND restores it.
                    reg[TEMP] = getDataFromBus();
                    return READSECOND;
                }

            case READSECOND:
                // Starts reading the return address, then restores RE. If the restore is refused
                // in user mode, the pop of pc is abandoned and CHKEXCEPTIONS follows.
                putAddressOnBus(getSP());
                incSP();
                if(intSetReg(RE,reg[TEMP])!=0)
                    return CHKEXCEPTIONS;
                this.registerToWrite = -1;
                return(READDATAFROMMEM);

            case DECODE:
                // Runs the instruction latched by FETCH.
                return(execute(this.InstructionRegister));

            case PUSHNEXTREG:
                decSP();
                // The stack pointer is checked after moving down a word; if it is odd, no write
                // happens and fD_DESALINHADO is raised.
                if( (getSP() & 0x1) != 0 ){
                    this.exceptions |= fD_DESALINHADO;
                    return(CHKEXCEPTIONS);
                }
                // Registers are pushed in rising index order, so r0 ends at the highest address
                // and RL at the lowest.
                putDataOnBus(getSP(), reg[regToPush++]);
                return(WRITEDATAONMEM);

            case POPNEXTREG:
                if( (getSP() & 0x1) != 0 ){
                    this.exceptions |= fD_DESALINHADO;
                    return(CHKEXCEPTIONS);
                }
                // Pops go down from the current index; after r0 regToPush becomes -1 and
                // READDATAFROMMEM ends the sequence.
                this.registerToWrite = this.regToPush--;
                putAddressOnBus(getSP());
                incSP();
                return(READDATAFROMMEM);

            case READPC:
                if( this.waitPin.getSignalValue() == 1 )
                    return state;
                else{
                    // Loads pc from the bus, restores RE from reg[TEMP], and continues with the
                    // vector read; a refused RE write goes to CHKEXCEPTIONS instead.
                    this.pc = getDataFromBus();
                    if(intSetReg(RE,reg[TEMP]) != 0)
                        return(CHKEXCEPTIONS);
                    else    
                        return JUMPTOEXCEPTION;                    
                }

            default:
                // An unknown state is reported and -1 is returned, which no case handles, so later
                // edges keep reporting it.
                fSimulator.dbgMsg("CPU: Unknown state "+state);
                return -1;
        }

        // fetch the next instruction
        if ((this.pc & 0x1) != 0){
            // An odd pc cannot be fetched: fI_DESALINHADO is raised and CHKEXCEPTIONS runs
            // instead, leaving pc and eis unchanged.
            this.exceptions |= fI_DESALINHADO;
            return(CHKEXCEPTIONS);
        }
        // pc moves past the instruction before it runs, so relative jumps and saved return
        // addresses are measured from the next instruction.
        this.eis = this.pc;
        this.pc = (this.pc + 2) & 0xffff;
        // A cache hit runs the instruction on this same edge with no bus cycle.
        if( (this.cache != null) && (this.cache.contains(this.eis)) ) {
            InstructionRegister = this.cache.get(this.eis);
            return (execute(InstructionRegister));
        }
        putAddressOnBus(this.eis);
        return (FETCH);      // load of instruction
    }

    /**
     * Chooses the pending exception to serve, removes it from the mask unless it is a
     * level-triggered interrupt that is still active, and says whether a handler should be
     * entered.
     */
    protected boolean enabled(int exceptions) throws SException {
        int mask;

        if ((reg[RE] & fIE) == 0) { // masked global interrupts silence external interrupts
            exceptions &= ~((1 << 4) - 1);
        } else {
            // Interrupt bits 0..3 are kept only when their enable bit, fIE0 to fIE3 (RE bits 9 to
            // 12), is set; higher exception bits always pass. With RE = 0x0300 and pending 0x3,
            // only 0x1 stays.
            exceptions &= (reg[RE] >> 9) | ~((1 << 4) - 1);
        }

        // Only the 20 exception bits are considered.
        if ((exceptions & 0xfffff) != 0) {
            // search exception with higher priority
            mask = 1;
            // Scans from bit 0 upward, so the lowest pending index wins: pending 0x24 selects
            // index 2.
            this.exceptionHandled = 0;
            while ((exceptions & mask) == 0) {
                this.exceptionHandled++;
                mask <<= 1;
            }
            // A level-triggered interrupt stays pending while its pin is active, so after
            // return-from-exception it is taken again if the pin is still active. If its pin has
            // gone inactive, it is dropped without entering a handler.
            if( (this.exceptionHandled<4) && (!this.isFlanc(this.exceptionHandled)))
                if( this.isActive(this.exceptionHandled)) {
                    // level-triggered interrupt still active
                    return true;                    
                }
                else {
                    // inhibits this exception
                    this.exceptions ^= mask;
                    return false;
                }
            // not a level-triggered external interrupt: clear it
            this.exceptions ^= mask;
            // Every other exception is cleared here before its handler starts. XOR clears the bit
            // because the scan found it set.
            return true;
        }

        return false;
    }

    protected int execute(int opcode) throws SException {

        // The top opcode field picks the instruction group; the values 14 and 15 fall to the
        // invalid-code exception.
        switch ( Instruction.codop1(opcode) ) {

            case 0: return(this.codef(opcode));

            case 1: return(this.condf(opcode));

            case 2:
            case 3:
            case 4: return(this.jmpcallf(opcode));

            case 5: return(this.aritopf(opcode));

            case 6: return(this.bitopf(opcode));

            case 7: return(this.ldof(opcode));

            case 8: return(this.ldrf(opcode));

            case 9: return(this.stof(opcode));

            case 10: return(this.strf(opcode));

            case 11: return(this.xferf(opcode));

            case 12: 
            case 13: return(this.movif(opcode));

            default: {
                this.exceptions |= fCOD_INV;  // Invalid cod operation
            }
        }
        return (CHKEXCEPTIONS);
    }

    /**
     * Arithmetic group: results go through intSetReg, so a user-mode write to RE raises fSISTEMA
     * instead of changing it.
     */
    protected int aritopf(int opcode) {

        switch ( Instruction.codop2(opcode) ) {

            case 0: // re = re + rs
                // The last argument is false when the destination is RE, so the sum is written
                // without first setting the flags it is about to replace.
                intSetReg(Instruction.oper1(opcode), sum(getREG(Instruction.oper1(opcode)), getREG(Instruction.oper2(opcode)), 0, (Instruction.oper1(opcode) != RE)));
                break;

            case 1: // re = re + cst
                // The 4-bit constant is sign-extended: 0xF becomes 0xFFFF, so this adds -1.
                intSetReg(Instruction.oper1(opcode), sum(getREG(Instruction.oper1(opcode)), extendsConst(Instruction.oper2(opcode), S4), 0, (Instruction.oper1(opcode) != RE)));
                break;

            case 2: // re = re + rs + carry
                // Carry in is 1 when fC is set, which lets multi-word additions chain.
                intSetReg(Instruction.oper1(opcode), sum(getREG(Instruction.oper1(opcode)), getREG(Instruction.oper2(opcode)), ((this.reg[RE] & fC) == 0 ? 0 : 1), (Instruction.oper1(opcode) != RE)));
                break;

            case 3: // re = re - rs
                intSetReg(Instruction.oper1(opcode), sub(getREG(Instruction.oper1(opcode)), getREG(Instruction.oper2(opcode)), 0, (Instruction.oper1(opcode) != RE)));
                break;

            case 4: // re = re - cst
                intSetReg(Instruction.oper1(opcode), sub(getREG(Instruction.oper1(opcode)), extendsConst(Instruction.oper2(opcode), S4), 0, (Instruction.oper1(opcode) != RE)));
                break;

            case 5: // re = re - rs - borrow
                // The incoming fC acts as the borrow, so 0x0000 - 0x0001 - 1 gives 0xFFFE.
                intSetReg(Instruction.oper1(opcode), sub(getREG(Instruction.oper1(opcode)), getREG(Instruction.oper2(opcode)), ((this.reg[RE] & fC) == 0 ? 0 : 1), (Instruction.oper1(opcode) != RE)));
                break;

            case 6: // re - rs, flags can be set
                // Compare: flags are always updated and the result is discarded, even when the
                // first operand is RE.
                sub(getREG(Instruction.oper1(opcode)), getREG(Instruction.oper2(opcode)), 0, true);
                break;

            case 7: // re - cst, flags can be set
                sub(getREG(Instruction.oper1(opcode)), extendsConst(Instruction.oper2(opcode), S4), 0, true);
                break;

            case 8: // re = low 16 bits of re * rs
                // Both operands are sign-extended before multiplying, and only the low 16 bits of
                // the product are kept.
                int result=mul(signed(getREG(Instruction.oper1(opcode))), signed(getREG(Instruction.oper2(opcode))));
                intSetReg(Instruction.oper1(opcode),result & 0xffff);
                break;

            case 9: // re = re / rs
                // A zero divisor raises fDIV0 and leaves the register unchanged.
                if (getREG(Instruction.oper2(opcode)) == 0)
                    this.exceptions |= fDIV0;
                else {
                    // Operands are the 16-bit values as read, 0..0xFFFF: 7 / 2 gives 3 and 0xFFFE
                    // / 2 gives 0x7FFF.
                    result=div(getREG(Instruction.oper1(opcode)), getREG(Instruction.oper2(opcode)));
                    intSetReg(Instruction.oper1(opcode), result);
                }
                break;

            case 10: // re = re % rs
                if (getREG(Instruction.oper2(opcode)) == 0)
                    this.exceptions |= fDIV0;
                else
                    intSetReg(Instruction.oper1(opcode), remain(getREG(Instruction.oper1(opcode)), getREG(Instruction.oper2(opcode))));
                break;

            case 11: // re = -re
                // Computed as 0 - re with flags, so 0x0001 becomes 0xFFFF with N set.
                intSetReg(Instruction.oper1(opcode), sub(0, getREG(Instruction.oper1(opcode)), 0, (Instruction.oper1(opcode) != RE)));
                break;

            case 12: // re = re >> cst
                // The original value is kept in a so the last bit shifted out can go to carry. For
                // 0x8003 shifted by 2 the result is 0xE000 and bit 1 of a sets fC.
                int a = getREG(Instruction.oper1(opcode));
                intSetReg(Instruction.oper1(opcode), logicalFlags(signed(getREG(Instruction.oper1(opcode)))>>Instruction.oper2(opcode)& 0xffff));
                if( Instruction.oper2(opcode) > 0 )
                    // guarda ultimo bit deitado fora da palavra no flag de carry
                    if( (a & (1 << (Instruction.oper2(opcode)-1))) != 0 ) 
                        this.reg[RE] |= fC;
                    else
                        this.reg[RE] &= ~fC;
                break;

            case 13: // re = re << cst
                // The full product is kept, so bit 16 is the last bit shifted out; a is a mask of
                // as many ones as the shift count.
                result=getREG(Instruction.oper1(opcode)) << Instruction.oper2(opcode);
                a = (1 << Instruction.oper2(opcode)) - 1;
                intSetReg(Instruction.oper1(opcode), logicalFlags(result & 0xffff));
                if( Instruction.oper2(opcode) > 0 ) {
                    // guarda ultimo bit deitado fora da palavra no flag de carry
                    if( (result & 0x10000) != 0 )
                        this.reg[RE] |= fC;
                    else
                        this.reg[RE] &= ~fC;
                }
                // V is set when the bits shifted out do not all match the new sign bit. For 0x4000
                // shifted by 1, the result 0x8000 is negative while the shifted-out bit is 0, so
                // fV is set.
                if( (result & 0x8000) != 0 ) {
                    if( ((result >> 16) & a) == a )
                        this.reg[RE] &= ~fV;
                    else
                        this.reg[RE] |= fV;
                }
                else {
                    if( (result >> 16) != 0 ) 
                        this.reg[RE] |= fV;
                    else
                        this.reg[RE] &= ~fV;
                }
                break;

            default:
                this.exceptions |= fCOD_INV;  // Invalid operations code
        }

        return (CHKEXCEPTIONS);
    }

    // logical operations may set N and Z flags, but should not change C or V flags
    protected int logicalFlags(int result) {
        // Sets Z when the 16-bit result is 0 and N from bit 15, and returns the value unchanged; C
        // and V are left as they were.
        if (result == 0) {
            this.reg[RE] |= fZ;
            this.reg[RE] &= ~fN;
        } else {
            this.reg[RE] &= ~fZ;
        }
        if ((result & 0x8000) > 0) {
            this.reg[RE] |= fN;
        } else {
            this.reg[RE] &= ~fN;
        }
        return (result);
    }
    
    // arithmetic operations change flags C and V
    protected void aritmeticFlags(int a, int b, int result) {
        // C is bit 16 of the unmasked result. V is set when both operands share a sign that bit 15
        // of the result lacks. 0x7FFF + 1 sets V and clears C; 0xFFFF + 1 sets C and clears V.
        if ((result & 0x10000) > 0)
            this.reg[RE] |= fC;
        else
            this.reg[RE] &= ~fC;
        if ((((a & b & ~result) | (~a & ~b & result)) & 0x8000) > 0)
            this.reg[RE] |= fV;
        else
            this.reg[RE] &= ~fV;
    }
    
    protected int sum(int a, int b, int carry, boolean uflags) {
        // With flags on, C and V come from the full result and Z and N from its low 16 bits:
        // 0xFFFF + 0x0001 gives 0 with Z and C set.
        int result = a + b + carry;
        if (uflags) {
            aritmeticFlags(a, b, result);
            return logicalFlags(result & 0xffff);
        } else {
            return result&0xffff;
        }
    }

    protected int mul(int a, int b) {

        // For 0x0100 * 0x0100 = 0x10000 the stored low half is 0, so Z is set, and bit 16 of the
        // product sets C.
        int result = a * b; // product of two 16-bits can be at most 30 bits, 
        // cannot cause overflow in a 32-bit signed
        aritmeticFlags(a, b, result);
        // negative depends of the 32-bit signal; so we need
        logicalFlags(result & 0xffff); // to mask before
        return result;

    }
    
    protected int div(int a, int b) {

        // C and V come from aritmeticFlags on the quotient, and Z and N from its low 16 bits.
        int result = a / b;
        aritmeticFlags(a, b, result);
        return logicalFlags(result & 0xffff);

    }
    
    protected int remain(int a, int b) {

        // Only Z and N are updated: 7 % 2 gives 1 with both clear.
        int result = a % b;
        return logicalFlags(result & 0xffff);
    
    }
    
    protected int sub(int a, int b, int carry, boolean uflags) {
        // C is the borrow out of bit 15: 0 - 1 gives 0xFFFF with C and N set, while 5 - 3 gives 2
        // with C clear. V is set when operands of different sign give a result whose sign differs
        // from a.
        int result = a - b - carry;
        if (uflags) {
            if ((((~a & b) | ((~a | b) & result)) & 0x8000) > 0) {
                this.reg[RE] |= fC;
            } else {
                this.reg[RE] &= ~fC;
            }
            if ((((a & ~b & ~result) | (~a & b & result)) & 0x8000) > 0) {
                this.reg[RE] |= fV;
            } else {
                this.reg[RE] &= ~fV;
            }
            return logicalFlags(result & 0xffff);
        }
        return result&0xffff;
    }
    
    protected int extendsConst(int cst, int sel_const) {
        // Widens a short immediate to 16 bits by the selector: S4 turns 0x8 into 0xFFF8, S8 turns
        // 0x80 into 0xFF80, S12 turns 0x800 into 0xF800, and F8 turns 0x12 into 0xFF12. Unknown
        // selectors return the value as is.
        switch (sel_const) {
            default:
            case UN:
                return (cst);
            case S4: // extends signal of cst
                if ((cst & 0x8) != 0) {
                    return (0xFFF0 | cst);
                }
                return (cst);
            case F8:
                return (0xFF00 | cst);
            case S8: // extends signal of cst
                if ((cst & 0x80) != 0) {
                    return (0xFF00 | cst);
                }
                return (cst);
            case S12: // extends signal of cst
                if ((cst & 0x800) != 0) {
                    return (0xF000 | cst);
                }
                return (cst);
        }
    }

    protected int lowByte(int a) {
        return a&0xff;
    }

    protected int signed(int a) {
        // Sign-extends a 16-bit value to a Java int: 0x8000 becomes 0xFFFF8000, that is -32768.
        if ((a & 0x8000) != 0) {return(a | 0xffff0000);}
            return(a);
    }
    
    protected int highByte(int a) {
        return a>>8&0xff;
    }

    /**
     * Bit and shift group. When the destination is RE, the result becomes the new RE and no flags
     * are derived from it. The test forms update flags without writing any register.
     */
    protected int bitopf(int opcode) {

        switch ( Instruction.codop2(opcode) ) {

            case 0: // re = re and rs
                intSetReg(Instruction.oper1(opcode), getREG(Instruction.oper1(opcode)) & getREG(Instruction.oper2(opcode)));
                if(Instruction.oper1(opcode) != RE)
                    logicalFlags(getREG(Instruction.oper1(opcode)));
                break;

            case 1: // re = re or rs
                intSetReg(Instruction.oper1(opcode), getREG(Instruction.oper1(opcode)) | getREG(Instruction.oper2(opcode)));
                if(Instruction.oper1(opcode) != RE)
                    logicalFlags(getREG(Instruction.oper1(opcode)));
                break;

            case 2: // re = ~re
                intSetReg(Instruction.oper1(opcode), (~getREG(Instruction.oper1(opcode))) & 0xffff);
                if(Instruction.oper1(opcode) != RE)
                    logicalFlags(getREG(Instruction.oper1(opcode)));
                break;

            case 3: // re = re xor rs
                intSetReg(Instruction.oper1(opcode), getREG(Instruction.oper1(opcode)) ^ getREG(Instruction.oper2(opcode)));
                if(Instruction.oper1(opcode) != RE)
                    logicalFlags(getREG(Instruction.oper1(opcode)));
                break;

            case 4: // re and rs, no change to re
                // AND used only for its flags; no register changes.
                logicalFlags(getREG(Instruction.oper1(opcode)) & getREG(Instruction.oper2(opcode)));
                break;

            case 5: // test bit
                // Z tells whether the chosen bit is 0: with re = 0x0004 and bit 2 the result is
                // 0x0004, so Z is cleared.
                logicalFlags(getREG(Instruction.oper1(opcode)) & (1 << Instruction.oper2(opcode)));
                break;

            case 6: // set bit Instruction.oper2(opcode) of re
                intSetReg(Instruction.oper1(opcode), getREG(Instruction.oper1(opcode)) | (1 << Instruction.oper2(opcode)));
                if(Instruction.oper1(opcode) != RE)
                    logicalFlags(getREG(Instruction.oper1(opcode)));
                break;

            case 7: // clear bit Instruction.oper2(opcode) of re
                intSetReg(Instruction.oper1(opcode), (getREG(Instruction.oper1(opcode)) & ~(1 << Instruction.oper2(opcode)))&0xffff);
                if(Instruction.oper1(opcode) != RE)
                    logicalFlags(getREG(Instruction.oper1(opcode)));
                break;

            case 8: // complement bit Instruction.oper2(opcode) of re
                intSetReg(Instruction.oper1(opcode), getREG(Instruction.oper1(opcode)) ^ (1 << Instruction.oper2(opcode)));
                if(Instruction.oper1(opcode) != RE)
                    logicalFlags(getREG(Instruction.oper1(opcode)));
                break;

            case 9: // right shift arithmetic re >> cst
                // The value goes into bits 16..31 of a long, so after the arithmetic shift the
                // bits that fell off sit in bits 0..15. For 0x0003 shifted by 1 the register
                // becomes 0x0001 and bit 15 of the long, the lost bit, sets fC.
                long a1 = (long) signed(getREG(Instruction.oper1(opcode))) << 16;
                long result1 = a1 >> Instruction.oper2(opcode);
                intSetReg(Instruction.oper1(opcode), (int) (result1>>16));
                if(Instruction.oper1(opcode) != RE) {
                    logicalFlags(getREG(Instruction.oper1(opcode)));
                    if( Instruction.oper2(opcode) > 0 )
                        // guarda ultimo bit deitado fora da palavra no flag de carry
                        if( (result1 & 0x8000L) != 0 )
                            this.reg[RE] |= fC;
                        else
                            this.reg[RE] &= ~fC;
                }
                break;

            case 10: // left shift logic re << cst
                // The long keeps the bits pushed out, so bit 16 is the last bit lost and goes into
                // fC.
                result1=(long) getREG(Instruction.oper1(opcode)) << Instruction.oper2(opcode);
                intSetReg(Instruction.oper1(opcode), (int)(result1 & 0xffffL));
                if(Instruction.oper1(opcode) != RE) {
                    logicalFlags(getREG(Instruction.oper1(opcode)));
                    if( Instruction.oper2(opcode) > 0 ) {
                        // guarda ultimo bit deitado fora da palavra no flag de carry
                        if( (result1 & 0x10000L) != 0 )
                            this.reg[RE] |= fC;
                        else
                            this.reg[RE] &= ~fC;
                    }
                }
                break;

            case 12: // right shift cyclic re >> cst
                // Two copies of the word side by side make the bits shifted out of the bottom
                // reappear at the top. 0x0001 rotated right by 1 gives 0x8000, and fC copies the
                // new bit 15.
                a1 = (long) getREG(Instruction.oper1(opcode)) << 16;
                a1 += getREG(Instruction.oper1(opcode));
                result1 = a1 >> Instruction.oper2(opcode);
                intSetReg(Instruction.oper1(opcode), (int) (result1 & 0xffffL));
                if(Instruction.oper1(opcode) != RE) {
                    logicalFlags(getREG(Instruction.oper1(opcode)));
                    if( Instruction.oper2(opcode) > 0 )
                        // guarda ultimo bit deitado fora da palavra no flag de carry
                        if( (result1 & 0x8000L) != 0 )
                            this.reg[RE] |= fC;
                        else
                            this.reg[RE] &= ~fC;
                }
                break;

            case 13: // left shift cyclic re << cst
                // Shifting the doubled word right by 16 - n gives a left rotation: 0x8000 rotated
                // by 1 gives 0x0001, and fC copies the new bit 0.
                a1 = (long) getREG(Instruction.oper1(opcode)) << 16;
                a1 += getREG(Instruction.oper1(opcode));
                result1 = a1 >> (16 - Instruction.oper2(opcode));
                intSetReg(Instruction.oper1(opcode), (int) (result1 & 0xffffL));
                if(Instruction.oper1(opcode) != RE) {
                    logicalFlags(getREG(Instruction.oper1(opcode)));
                    if( Instruction.oper2(opcode) > 0 ) {
                        // guarda ultimo bit deitado fora da palavra no flag de carry
                        if( (result1 & 0x1L) != 0 )
                            this.reg[RE] |= fC;
                        else
                            this.reg[RE] &= ~fC;
                    }
                }
                break;

            case 14: // right shift cyclic with carry
                // Builds a 17-bit rotation with the carry at bit 16. With 0x0001 and C clear,
                // rotating by 1 gives 0x0000 and moves the old bit 0 into fC.
                a1 = (long) getREG(Instruction.oper1(opcode)) << 17;
                a1 += getREG(Instruction.oper1(opcode));
                if( (this.reg[RE] & fC) != 0 )
                    a1 |= 0x10000L;
                result1 = a1 >> Instruction.oper2(opcode);
                intSetReg(Instruction.oper1(opcode), (int) (result1 & 0xffffL));
                if(Instruction.oper1(opcode) != RE) {
                    logicalFlags(getREG(Instruction.oper1(opcode)));
                    if( Instruction.oper2(opcode) > 0 ) {
                        // guarda ultimo bit deitado fora da palavra no flag de carry
                        if( (result1 & 0x10000L) != 0 )
                            this.reg[RE] |= fC;
                        else
                            this.reg[RE] &= ~fC;
                    }
                }
                break;

            case 15: // left shift cyclic with carry
                // The carry sits at bit 15 of the long, just below the word, which holds the value
                // shifted right by one. With 0x0001 and C set, rotating by 1 gives 0x0003. With
                // 0x8000 and C clear it gives 0, and bit 32 carries the old bit 15 into fC.
                a1 = (long) getREG(Instruction.oper1(opcode)) << 16;
                a1 += (getREG(Instruction.oper1(opcode)) >> 1);
                if( (this.reg[RE] & fC) != 0 )
                    a1 |= 0x8000L;
                result1 = a1 << Instruction.oper2(opcode);
                intSetReg(Instruction.oper1(opcode), (int) (result1 >> 16 & 0xffffL));
                if(Instruction.oper1(opcode) != RE) {
                    logicalFlags(getREG(Instruction.oper1(opcode)));
                    if( Instruction.oper2(opcode) > 0 ) {
                        // guarda ultimo bit deitado fora da palavra no flag de carry
                        if( (result1 & 0x100000000L) != 0 )
                            this.reg[RE] |= fC;
                        else
                            this.reg[RE] &= ~fC;
                    }
                }
                break;
            // codop2 value 11 falls here along with any other value not listed.
            default:
                this.exceptions |= fCOD_INV;  // Invalid operation code
        }
        return (CHKEXCEPTIONS);
    }

    protected int ldof(int opcode) throws SException {
        // ler palavra
        int address = ((getREG(Instruction.oper1(opcode)) + (extendsConst(Instruction.oper2(opcode), S4) << 1)) & 0xffff);
        if( (address & 0x1) != 0 ){
            this.exceptions |= fD_DESALINHADO;
            return(CHKEXCEPTIONS);
        }
        // The destination register comes from the codop2 field, not from the operand fields.
        registerToWrite = Instruction.codop2(opcode);
        putAddressOnBus(address);
        return READDATAFROMMEM;
    }

    protected int ldrf(int opcode) throws SException {
        // ler palavra
        int address = (getREG(Instruction.oper1(opcode)) + getREG(Instruction.oper2(opcode))) & 0xffff;
        if( (address & 0x1) != 0 ){
            this.exceptions |= fD_DESALINHADO;
            return(CHKEXCEPTIONS);
        }
        registerToWrite = Instruction.codop2(opcode);
        putAddressOnBus(address);
        return READDATAFROMMEM;
    }

    protected int stof(int opcode) throws SException {
        // Same word-offset addressing as the load with offset; the register named by codop2 is
        // written there.
        int address = (getREG(Instruction.oper1(opcode)) + (extendsConst(Instruction.oper2(opcode), S4) << 1));
        if( (address & 0x1) != 0 ){
            this.exceptions |= fD_DESALINHADO;
            return(CHKEXCEPTIONS);
        }
        putDataOnBus(address, getREG(Instruction.codop2(opcode)));
        return WRITEDATAONMEM;
    }

    protected int strf(int opcode) throws SException {
        // escrever palavra
        int address = (getREG(Instruction.oper1(opcode)) + getREG(Instruction.oper2(opcode)));
        if( (address & 0x1) != 0 ){
            this.exceptions |= fD_DESALINHADO;
            return(CHKEXCEPTIONS);
        }
        this.putDataOnBus(address, getREG(Instruction.codop2(opcode)));
        return WRITEDATAONMEM;
    }

    /**
     * Transfer group: byte memory access, register and auxiliary moves, the user stack pointer,
     * swap, and stack push and pop.
     */
    protected int xferf(int opcode) throws SException {

        switch ( Instruction.codop2(opcode) ) {

            case 0: // load byte, zero extended
                registerToWrite = Instruction.oper1(opcode);
                putByteAddressOnBus(getREG(Instruction.oper2(opcode)));
                this.extendSign=false;
                // The address parity decides which half of the bus word holds the byte, and so
                // which read state follows.
                return  ((getREG(Instruction.oper2(opcode)) & 0x1) != 0 ?  READODDBYTE : READEVENBYTE);

            case 1: // store byte
                // The address comes from the first operand and the byte value from the second;
                // putByteOnBus places it in the matching half of the word.
                putByteOnBus(this.getREG(Instruction.oper1(opcode)), this.getREG(Instruction.oper2(opcode)));
                return WRITEDATAONMEM;

            case 2: // load byte, sign extended
                registerToWrite = Instruction.oper1(opcode);
                putByteAddressOnBus(getREG(Instruction.oper2(opcode)));
                this.extendSign=true;
                return  ((getREG(Instruction.oper2(opcode)) & 0x1) != 0 ?  READODDBYTE : READEVENBYTE);

            case 3: // re = rs
                this.intSetReg(Instruction.oper1(opcode), getREG(Instruction.oper2(opcode)));
                return(CHKEXCEPTIONS);

            case 4: // aux = rs
                // A refused auxiliary write in user mode skips the interrupt re-check below.
                if( this.intSetAuxReg(Instruction.oper1(opcode), getREG(Instruction.oper2(opcode)))< 0 )
                    return(CHKEXCEPTIONS);
                // After writing RCN with any level-trigger bit set, each level-triggered interrupt
                // that is already active is marked pending, since no new pin change will report
                // it.
                if( (Instruction.oper1(opcode)==0)&&((this.auxreg[0]&0xaa) != 0) )
                    // mudou condicoes de interrupcao e ja havia interrupcoes, podem ser geradas excecoes!
                    for( int i=0; i<4; i++ )
                        if( ((this.auxreg[0] & (2 << 2*i)) != 0) && this.isActive(i) )
                            this.exceptions |= (1 << i);
                return(CHKEXCEPTIONS);

            case 5: // re = aux
                intSetReg(Instruction.oper1(opcode), getAuxReg(Instruction.oper2(opcode)));
                return CHKEXCEPTIONS;

            case 6: // re = usp
                // Reads usp whatever mode is active; the write below sets usp directly without
                // going through intSetReg.
                intSetReg(Instruction.oper1(opcode), this.usp);
                return CHKEXCEPTIONS;

            case 7: // usp = rs
                usp = getREG(Instruction.oper2(opcode));
                return CHKEXCEPTIONS;

            case 8: // exchange re and rs
                // Exchange goes through reg[TEMP], so TEMP keeps the first register's old value
                // afterwards.
                reg[TEMP] = getREG(Instruction.oper1(opcode));
                intSetReg(Instruction.oper1(opcode), getREG(Instruction.oper2(opcode)));
                intSetReg(Instruction.oper2(opcode), getREG(TEMP));
                return CHKEXCEPTIONS;

            case 9: // swap re with memory
                // Swap needs an even address; the old register value is latched now and written
                // back in the second half of SWAPDATAWITHMEM.
                if( (getREG(Instruction.oper2(opcode)) & 0x1) != 0 ){
                    this.exceptions |= fD_DESALINHADO;
                    return(CHKEXCEPTIONS);                    
                }
                dataToPutOnBus = getREG(Instruction.oper1(opcode));
                registerToWrite = Instruction.oper1(opcode);
                putAddressOnBus(getREG(Instruction.oper2(opcode)));
                return SWAPDATAWITHMEM;

            case 10: // push
                // The pointer moves down before the check and the write: with the stack pointer at
                // 0x1000, the word goes to 0x0FFE.
                decSP();
                if( (getSP() & 0x1) != 0 ){
                    this.exceptions |= fD_DESALINHADO;
                    return(CHKEXCEPTIONS);                    
                }
                this.putDataOnBus(getSP(), getREG(Instruction.oper1(opcode)));
                return(WRITEDATAONMEM);

            case 11: // pop
                // Pop reads at the current pointer and then moves it up a word, the opposite order
                // from push.
                if( (getSP() & 0x1) != 0 ){
                    this.exceptions |= fD_DESALINHADO;
                    return(CHKEXCEPTIONS);                    
                }
                registerToWrite = Instruction.oper1(opcode);
                putAddressOnBus(getSP());
                incSP();
                return(READDATAFROMMEM);

            case 12: // push registers
                decSP();
                if( (getSP() & 0x1) != 0 ){
                    this.exceptions |= fD_DESALINHADO;
                    return(CHKEXCEPTIONS);                    
                }
                // Starts the r0..RL push sequence. The post-increment leaves regToPush at 1, and
                // WRITEDATAONMEM continues through PUSHNEXTREG until it reaches SP.
                regToPush = 0;
                this.putDataOnBus(getSP(), getREG(regToPush++));
                return(WRITEDATAONMEM);

            case 13: // pop registers, from RL down to r0
                if( (getSP() & 0x1) != 0 ){
                    this.exceptions |= fD_DESALINHADO;
                    return(CHKEXCEPTIONS);                    
                }
                // Pops start with RL at the lowest address and go down to r0, the reverse of the
                // push order. regToPush holds the next register to pop.
                this.registerToWrite = RL;
                this.regToPush = registerToWrite-1;
                putAddressOnBus(getSP());
                incSP();
                return(READDATAFROMMEM);

            default:
                this.exceptions |= fCOD_INV;  // Invalid operation code
        }
        return(CHKEXCEPTIONS);
    }

    protected int movif(int opcode) {
        // Immediate moves, chosen by the top opcode field, with the 8-bit operand.
        switch ( Instruction.codop1(opcode) ) {

            case 12: // sign extended constant
                // Loads a sign-extended byte: operand 0x80 gives 0xFF80.
                intSetReg(Instruction.codop2(opcode), extendsConst((Instruction.oper(opcode)), S8));
                return CHKEXCEPTIONS;

            case 13: // high byte, keeping the low byte
                // Replaces only the high byte: a register at 0x1234 with operand 0xAB becomes
                // 0xAB34.
                intSetReg(Instruction.codop2(opcode), (Instruction.oper(opcode)<<8) | (getREG(Instruction.codop2(opcode)) & 0xff));
                return CHKEXCEPTIONS;

            default:
                exceptions |= fCOD_INV;
        }
        return CHKEXCEPTIONS;
    }

    /**
     * Conditional relative jumps. The 8-bit offset counts words from the already advanced pc and
     * is added with 16-bit wraparound.
     */
    protected int condf(int opcode) {
        int afN, afV, afZ;

        switch ( Instruction.codop2(opcode) ) {

            case 0: //jump if zero
                if ((reg[RE] & fZ) != 0) {
                    // With pc 0x0102 and offset 0xFE (-1 word), pc becomes 0x0100, the address of
                    // this instruction, so the jump targets itself.
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;
                
            case 1: //jump if not zero
                if ((reg[RE] & fZ) == 0) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;
                
            case 2: //jump if negative
                if ((reg[RE] & fN) != 0) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;
            
            case 3: //jump if not negative
                if ((reg[RE] & fN) == 0) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;
            
            case 4: //jump if positive (not negative and not zero)
                if (((reg[RE] & fZ)==0) && ((reg[RE] & fN)==0 )) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;
                
            case 5: //jump if not positive (negative or zero)
                if (((reg[RE] & fZ)!=0) || ((reg[RE] & fN)!=0 )) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;
                
            case 6: //jump if carry
                if ((reg[RE] & fC) != 0) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;
                
            case 7: //jump if no carry
                if ((reg[RE] & fC) == 0) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;
                
            case 8: //jump if integer overflow
                if ((reg[RE] & fV) != 0) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;
                
            case 9: //jump if not integer overflow
                if ((reg[RE] & fV) == 0) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;

            case 10: //jump if auxiliary flag
                if ((reg[RE] & fA) != 0) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;

            case 11: //jump if not auxiliary flag
                if ((reg[RE] & fA) == 0) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;
                
            case 12: //jump if less
                // Signed less than holds when N and V differ, as after a subtraction of signed
                // operands; the cases below add Z for less-or-equal and greater.
                afN = (reg[RE] & fN) != 0 ? 1 : 0;
                afV = (reg[RE] & fV) != 0 ? 1 : 0;
                if ((afN ^ afV) != 0) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;
                
            case 13: //jump if less or equal
                afN = (reg[RE] & fN) != 0 ? 1 : 0;
                afV = (reg[RE] & fV) != 0 ? 1 : 0;
                afZ = (reg[RE] & fZ) != 0 ? 1 : 0;
                if (((afN ^ afV) | afZ) != 0) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;
                
            case 14: //jump if greater
                afN = (reg[RE] & fN) != 0 ? 1 : 0;
                afV = (reg[RE] & fV) != 0 ? 1 : 0;
                afZ = (reg[RE] & fZ) != 0 ? 1 : 0;
                if (((afN ^ afV) | afZ) == 0) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;
                
            case 15: //jump if greater or equal
                afN = (reg[RE] & fN) != 0 ? 1 : 0;
                afV = (reg[RE] & fV) != 0 ? 1 : 0;
                if ((afN ^ afV) == 0) {
                    this.pc = ( this.pc + 2*(extendsConst((Instruction.oper(opcode)), S8)) )&0xffff;
                }
                break;
                
            default:
                exceptions |= fCOD_INV;
        }
        return CHKEXCEPTIONS;
    }

    /**
     * Relative jump, call and jump-with-link, each with a 12-bit word offset from the advanced pc.
     */
    protected int jmpcallf(int opcode) throws SException {
        
        switch ( Instruction.codop1(opcode) ) {

            case 2: // JMP
                // Offset 0xFFF sign-extends to -1 word, so the jump lands back on the same
                // instruction.
                this.pc = ( this.pc + 2*(extendsConst(Instruction.longOper(opcode), S12)) )&0xffff;
                break;

            case 3: // CALL
                // The return address, the next instruction, is saved in temp before pc changes,
                // then pushed on the active stack.
                this.temp = pc;
                this.pc = ( this.pc + 2*(extendsConst(Instruction.longOper(opcode), S12)) )&0xffff;
                decSP();
                // TODO: verify if there are situations where we could jump to an odd address from which we would have to send halfdata
                this.putDataOnBus(getSP(), this.temp);
                return WRITEDATAONMEM;

            case 4: // jump saving the return address in RL
                // The link register takes the return address instead of the stack, so no bus cycle
                // is needed.
                reg[RL] = this.pc;
                this.pc = ( this.pc + 2*(extendsConst(Instruction.longOper(opcode), S12)) )&0xffff;
                break;

            default:
                exceptions |= fCOD_INV;
        }
        return CHKEXCEPTIONS;
    }

    /**
     * Control group: no-op, trap, register calls and jumps, and the returns.
     */
    protected int codef(int opcode) throws SException {
        
        switch ( Instruction.codop2(opcode)  ) {

            case 0: // nop
                break;
            
            case 1: // trap
                // In user mode, trap numbers below 32 raise fSISTEMA instead of trapping; higher
                // numbers trap in any mode.
                if ((reg[RE] & fNP) != 0){
                    if( Instruction.oper(opcode) < 32 ) {
                        this.exceptions |= fSISTEMA;
                        return CHKEXCEPTIONS;
                    }
                }
                // Unlike exception entry, a trap clears all of RE; the old RE is kept in temp and
                // reg[TEMP] and pushed after pc through WRITEEXCEPTION.
                reg[TEMP] = this.temp = reg[RE];
                reg[RE] = 0;
                decSP();
                this.putDataOnBus(getSP(), pc);
                // The trap number selects the vector: trap 40 reads BTE + 80.
                this.exceptionHandled = Instruction.oper(opcode);
                return WRITEEXCEPTION;

            case 2: // call to register address
                this.temp = pc;
                pc=getREG(Instruction.oper2(opcode));
                decSP();
                // TODO: verify if there are situations where we could jump to an odd address from which we would have to send halfdata
                this.putDataOnBus(getSP(), this.temp);
                return WRITEDATAONMEM;

            case 3: // jump to register address saving the return address in RL
                reg[RL] = pc;
                pc=getREG(Instruction.oper2(opcode));
                break;
                
            case 4: // rts
                // Pops the return address straight into pc through READDATAFROMMEM.
                this.registerToWrite = -1;
                this.putAddressOnBus(getSP());
                incSP();
                return READDATAFROMMEM;

            case 5: // return to the address in RL
                this.pc = this.reg[RL];
                return CHKEXCEPTIONS;

            case 6: // return from exception: pops RE, then the return address
                // Pops the saved RE first and then the return address, matching the push order of
                // exception entry.
                this.putAddressOnBus(getSP());
                incSP();
                return READEXCEPTION;

            case 7: // jump to register address
                this.pc = getREG(Instruction.oper2(opcode));
                return(CHKEXCEPTIONS);

            default:
                exceptions |= fCOD_INV;
        }

        return(CHKEXCEPTIONS);
    }
    
    @Override
    public void setPeriod(int period) {
        // Only the internal period is changed; setClockPeriod below also passes the value to the
        // superclass.
        this.internalPeriod = period;
    }

    /**
     * The configuration dialog sets the clock period here; the internal clock times itself from
     * internalPeriod, so both follow it.
     */
    @Override
    public void setClockPeriod(int period) {
        super.setClockPeriod(period);
        this.internalPeriod = period;
    }

    @Override
    public void setCacheSize(int _cachesize) {
        // An unchanged size keeps the current cache and its contents. 0 removes the cache, and any
        // other size builds an empty one.
        if( _cachesize == this.cacheSize )
            return;
        if( _cachesize == 0 )
            this.cache = null;
        else 
            this.cache=new Cache(_cachesize, -1);
        this.cacheSize = _cachesize;
    }

    @Override
    public void setTw(int tw) {
        this.delay_Tw = tw;
    }
    
    @Override
    public void setTwd(int twd) {
        this.delay_Twd = twd;
    }
    
    @Override
    public void setTr(int tr) {
        this.delay_Tr = tr;
    }
    
    @Override
    public void setTa(int ta) {
        this.delay_Ta = ta;
    }

    public void setAssemblyFilePathName(String str){
        this.assemblyFilePathName = str;
    }
    
    @Override
    public int getPeriod() {
        return this.internalPeriod;
    }

    @Override
    public int getCacheSize() {
        return this.cacheSize;
    }

    @Override
    public int getTw() {
        return this.delay_Tw;
    }
    
    @Override
    public int getTwd() {
        return this.delay_Twd;
    }
    
    @Override
    public int getTr() {
        return this.delay_Tr;
    }
    
    @Override
    public int getTa() {
        return this.delay_Ta;
    }

    public String getAssemblyFilePathName(){
        return this.assemblyFilePathName;
    }

    /**
     * Internal clock toggle. Each perform flips clockValue and records the time; update,
     * hasClockChanged and restartClock compare that time with the simulator time.
     */
    class ClockEvent extends RunningEvent {

        /**
         * time stays -1 until the event is first armed, which is what firstTime reports; armed is
         * true between scheduling and firing.
         */
        long time = -1;
        boolean armed=false;
        
        @Override
        protected void perform() {
            // Marks the module modified so it is updated at this instant, clears armed so
            // restartClock can schedule the next half period, and toggles the level between 0 and
            // 1.
            ModulePEPE16.this.setModified();
            this.armed=false;
            this.time = fSimulator.getTime();
            ModulePEPE16.this.clockValue = ~ModulePEPE16.this.clockValue & 0x1;
        }
        
        public void setArmed(){
            this.armed=true;
            // Arming also records the current time, so isOn is true at the instant of scheduling
            // as well as at the instant of firing.
            this.time = fSimulator.getTime();
        }
        
        public boolean isArmed(){
            return(this.armed);
        }
        
        public boolean isOn(){
            // True only when the last arm or fire happened at the current simulation time.
            if( this.time == fSimulator.getTime() )
                return(true);
            else
                return(false);
        }
        
        public boolean firstTime() {
            if( this.time == -1 )
                return true;
            return false;
        }
    }
    
    /**
     * Pin handler on WR: level 1 puts the data bus in input mode 2, and any other level makes the
     * CPU drive it.
     */
    protected class dataBusControl implements IPinRun {
        
        @Override
        public void run(int signalValue) {
            if (signalValue == 1)
                dataBusPin.setModeInput(2);
            else
                dataBusPin.setModeOutput();
        }
    
    }

    /**
     * Pin handler on INTn: a change to the active level set in RCN marks bit n in exceptions; a
     * change to the inactive level leaves pending bits as they are.
     */
    protected class interruptControl implements IPinRun {
    
        int maskInt;
        int intNumber;

        public interruptControl(int intNumber) {
            this.maskInt = (1 << intNumber);
            this.intNumber = intNumber;
        }
        
        @Override
        public void run(int signalValue) {
                if (isActive(intNumber, signalValue)) {
                    exceptions |= maskInt;
                }
        }
    }

    /**
     * One memory image waiting to be written: a start address, the words, and how many have been
     * written so far.
     */
    protected class memBlock {
        
        public int address;
        public int[] mem;
        public int wordsWritten;
        
        public memBlock(int address, int mem[]) {
            this.address=address;
            this.mem=mem;
            this.wordsWritten=0;
        }
        
        public boolean written(){
            // A block with an empty word array counts as written at once.
            if( this.wordsWritten>=this.mem.length )
                return(true);
            return(false);
        }
        
        public int nextAdd(){
            // Words are 2 bytes apart: with start 0x200, word 3 goes to 0x206.
            return( this.address + 2*this.wordsWritten);
        }
        
        public int nextData(){
            return(this.mem[this.wordsWritten]);
        }
        
        public void inc(){
            this.wordsWritten += 1;
        }
    }
}
