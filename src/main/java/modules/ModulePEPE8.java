package modules;

import assembler.IParser;
import assembler.pepe8.Instruction;
import assembler.pepe8.pepas;

import com.fasterxml.jackson.core.JsonGenerator;

import core.IPinRun;
import core.ModuleWithExternalClock;
import core.RunningEvent;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;
import pins.Pin;

import cynoTor.SimGuiPEPE8;

/**
 * Simulated 8-bit CPU with a 12-bit instruction bus and a separate 8-bit data address bus. It
 * advances one state per rising clock edge while RESET is high: CLOCK_IN's, or those of its
 * internal clock, which runs while the module runs. writeThisCode reads program words back from
 * the instruction bus.
 */
public class ModulePEPE8 extends ModuleWithExternalClock implements IPepe
{
    protected final static int N_DATA_BITS = 8;
    /**
     * Mask for the accumulator and flags. Arithmetic wraps to 8 bits, e.g. 250 + 10 = 260 becomes
     * 4.
     */
    protected final static int MAX_DATA = (1 << N_DATA_BITS) - 1;
    protected final static int N_ADDRESS_BITS = 8;
    protected final static int MAX_ADDRESS = (1 << N_ADDRESS_BITS) - 1;
    /**
     * An instruction word is 12 bits. The top 4 bits (value >> 8) are the opcode and the low 8
     * bits are the operand or data address. For example, 0x2A5 is opcode 2 with operand 0xA5.
     */
    protected final static int N_INSTR_BITS = 12;
    
    /**
     * PUTADDRESS and EXECUTE are CPU states used by processState. GETDATA shares the value 1 with
     * EXECUTE and is only used for cod_state in writeCode, so the two sets must never be mixed in
     * one switch.
     */
    protected final static int PUTADDRESS = 0;
    protected final static int EXECUTE = 1;
    protected final static int GETDATA = 1;
    
    /**
     * Flag bit masks: fZ is bit 0 and fN is bit 1 of reg_flags.
     */
    public final static int fZ = 1; //Cero
    public final static int fN = 2; //Negativo

    private final static String FIELD_RESET_PIN = "resetPin";
    private final static String FIELD_CLOCK_PIN = "clockPin";
    private final static String FIELD_DATA_IN_PIN = "dataInPin";
    private final static String FIELD_DATA_OUT_PIN = "dataOutPin";
    private final static String FIELD_ADDRESS_DATA_PIN = "addrDataPin";
    private final static String FIELD_INSTRUCTIONS_PIN = "instrPin";
    private final static String FIELD_ADDRESS_INSTRUCTIONS_PIN = "addrInstPin";
    private final static String FIELD_WR_PIN = "wrPin";
    
    private final static String MODULE_PEPE_8_NAME = "PEPE-8";
    
    private final static String RESET_PIN_NAME = "RESET";
    private final static String CLOCK_IN_PIN_NAME = "CLOCK_IN";
    private final static String DATA_IN_PIN_NAME = "DATA_IN";
    private final static String DATA_OUT_PIN_NAME = "DATA_OUT";
    private final static String ADDRESS_DATA_PIN_NAME = "ADDRESS_DATA";
    private final static String INSTR_IN_PIN_NAME = "INSTR_IN";
    private final static String ADDRESS_INSTR_PIN_NAME = "ADDRESS_INSTR";
    private final static String WRITE_PIN_NAME = "WR";
    
    private final static int DEFAULT_PEPE8_CLOCK_PERIOD = 200; //In simulation time units
    /**
     * 100 simulation time units, half the default period.
     */
    private final static int MIN_PEPE8_CLOCK_PERIOD = DEFAULT_PEPE8_CLOCK_PERIOD / 2;//In simulation time units
    
    protected InPin resetPin;
    protected InPin clockPin;
    protected InPin dataInPin;
    protected OutPin dataOutPin;
    protected OutPin addrDataPin;
    protected InPin instrPin;
    protected OutPin addrInstPin;
    protected OutPin wrPin;
    
    /**
     * While true, update, isOn and Echo ignore the buses so code loading can drive the instruction
     * address bus alone.
     */
    protected boolean writingCode;
    protected int addressToRead;
    protected int indice;
    protected int mem[];
    protected int reg_a;
    protected int pc;
    protected int reg_flags;
    protected int value;
    protected int state;
    protected int cod_state;
    protected int opcode;
    
    /**
     * One event serves code loading and the internal clock, so at most one is pending: while
     * code is loading it runs writeCode, otherwise it toggles the internal clock.
     */
    protected ClockEvent clockEvent;
    /**
     * Internal clock: its level, the time of its last toggle, and whether it keeps running. A clock
     * left at 1 always comes back to 0.
     */
    protected int clockValue;
    protected long clockTime;
    protected boolean clockActive;
    /**
     * WR level driven on the falling clock edge: 0 for a store (write), 1 otherwise (read). It is
     * set by Echo when an instruction arrives.
     */
    protected int wrValue;
    
    /*
     * Constructores.
     */
    
    public ModulePEPE8(String name, int nBits, boolean autoStart, int internalPeriod, boolean clockIsExternal)
    {
        super(name, nBits, autoStart, internalPeriod, clockIsExternal);
        
        resetPin = new InPin(this, RESET_PIN_NAME, 1, Pin.Shape.CIRCLE);
        clockPin = new InPin(this, CLOCK_IN_PIN_NAME, 1);
        dataInPin = new InPin(this, DATA_IN_PIN_NAME, nBits, Pin.Side.RIGHT);
        dataOutPin = new OutPin(this, DATA_OUT_PIN_NAME, nBits);
        addrDataPin = new OutPin(this, ADDRESS_DATA_PIN_NAME, N_ADDRESS_BITS);
        // Echo runs whenever the instruction bus value changes, so the data address and WR are
        // prepared before the next rising edge executes the word.
        instrPin = new InPin(this, INSTR_IN_PIN_NAME, N_INSTR_BITS, new Echo());
        addrInstPin = new OutPin(this, ADDRESS_INSTR_PIN_NAME, N_ADDRESS_BITS, Pin.Side.LEFT);
        wrPin = new OutPin(this, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);
    }
    
    public ModulePEPE8()
    {
        this(MODULE_PEPE_8_NAME, N_DATA_BITS, false, DEFAULT_PEPE8_CLOCK_PERIOD, false);
    }
    
    /**
     * Keys must match those written by savePersistentData. The casts rely on each key holding the
     * pin type saved under it.
     */
    public ModulePEPE8(SJsonParser jParser) throws IOException, SJsonParserException
    {
        super(jParser);
        
        resetPin = (InPin) createAndLoadComponent(this, jParser, FIELD_RESET_PIN);
        clockPin = (InPin) createAndLoadComponent(this, jParser, FIELD_CLOCK_PIN);
        dataInPin = (InPin) createAndLoadComponent(this, jParser, FIELD_DATA_IN_PIN);
        dataOutPin = (OutPin) createAndLoadComponent(this, jParser, FIELD_DATA_OUT_PIN);
        addrDataPin = (OutPin) createAndLoadComponent(this, jParser, FIELD_ADDRESS_DATA_PIN);
        instrPin = (InPin) createAndLoadComponent(this, jParser, FIELD_INSTRUCTIONS_PIN);
        addrInstPin = (OutPin) createAndLoadComponent(this, jParser, FIELD_ADDRESS_INSTRUCTIONS_PIN);
        wrPin = (OutPin) createAndLoadComponent(this, jParser, FIELD_WR_PIN);
    }
    
    /**
     * Persistence method.
     * 
     * @param jGen
     * @throws IOException 
     */
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException
    {
        super.savePersistentData(jGen);
        
        // Same keys the JSON constructor reads back; renaming one breaks loading of saved
        // circuits.
        resetPin.save(jGen, FIELD_RESET_PIN);
        clockPin.save(jGen, FIELD_CLOCK_PIN);
        dataInPin.save(jGen, FIELD_DATA_IN_PIN);
        dataOutPin.save(jGen, FIELD_DATA_OUT_PIN);
        addrDataPin.save(jGen, FIELD_ADDRESS_DATA_PIN);
        instrPin.save(jGen, FIELD_INSTRUCTIONS_PIN);
        addrInstPin.save(jGen, FIELD_ADDRESS_INSTRUCTIONS_PIN);
        wrPin.save(jGen, FIELD_WR_PIN);
    }
    
    @Override
    protected void initTransientData()
    {
        super.initTransientData();
        
        //Stop the pending event and create a new one...
        if(clockEvent != null)
            clockEvent.disable();
        
        clockEvent = new ClockEvent();
        clockValue = 0;
        clockTime = -1;
        clockActive = false;
        
        writingCode = false;
        state = 0;
        cod_state = 0;
    }
    
    @Override
    public void resetSim()
    {
        super.resetSim();
        
        // Drives the outputs to their reset levels before the event is replaced.
        resetCpu();
        
        //Stop the pending event and create a new one...
        if(clockEvent != null)
            clockEvent.disable();
        
        clockEvent = new ClockEvent();
        
        // The program is already in the ROM, so the CPU is ready at once, or running when it
        // starts automatically.
        clockValue = 0;
        clockTime = -1;
        clockActive = doesStartAutomatically();
        setModuleStatus(clockActive ? ModuleStatus.RUNNING : ModuleStatus.READY);
        startClock();
    }
    
    @Override
    protected SimGuiPEPE8 getNewSimGui()
    {
      return new SimGuiPEPE8(this);
    }
    
    @Override
    public SimGuiPEPE8 getSimGui()
    {
        return (SimGuiPEPE8) super.getSimGui();
    }
    
    @Override
    public int getMinimumPeriod(){
                return MIN_PEPE8_CLOCK_PERIOD;
    }
    
    @Override
    public String getPeriodUnits(){
                return "simulation time units";
    }
    
    /**
     * Starts the internal clock and the simulation.
     */
    @Override
    public void run()
    {
        clockActive = true;
        startClock();
        getSimulatorController().getAppSimulator().runSimulation();
        super.run();
    }
    
    /**
     * Stops the internal clock once it is back at 0.
     */
    @Override
    public void pause()
    {
        clockActive = false;
        super.pause();
    }
    
    /**
     * Runs the internal clock for one period.
     */
    @Override
    public void step()
    {
        clockActive = false;
        startClock();
        getSimulatorController().getAppSimulator().runSimulation();
        super.step();
    }
    
    /**
     * Stops the internal clock and resets the CPU, so the program starts again at pc 0.
     */
    @Override
    public void terminate()
    {
        clockActive = false;
        resetCpu();
        super.terminate();
    }
    
    /**
     * Called when a simulation has started.
     */
    @Override
    public void simulationHasStarted()
    {
        // Going on after a pause: a CPU that starts automatically runs again.
        if(doesStartAutomatically() && isPaused())
        {
            clockActive = true;
            startClock();
            setModuleStatus(ModuleStatus.RUNNING);
        }
        super.simulationHasStarted();
    }
    
    /**
     * Called when a simulation has paused.
     */
    @Override
    public void simulationHasPaused()
    {
        if(isRunning())
            pause();
        super.simulationHasPaused();
    }
    
    /**
     * Called when a simulation has finished.
     */
    @Override
    public void simulationHasTerminated()
    {
        clockActive = false;
        if(!isNotReady())
            setModuleStatus(ModuleStatus.READY);
        super.simulationHasTerminated();
    }
    
    @Override
    public void setClockState(boolean state)
    {
        clockActive = state;
        startClock();
    }
    
    @Override
    public void setStartClock()
    {
        startClock();
    }
    
    /**
     * Schedules the next internal clock toggle half a period away, unless the clock is external
     * or an event is already pending.
     */
    protected void startClock()
    {
        if(!isClockExternal() && !clockEvent.armed)
            schedule(getClockPeriod() / 2);
    }
    
    protected void schedule(int delay)
    {
        if(fSimulator == null)
            return;
        clockEvent.armed = true;
        onTime(clockEvent, delay);
    }
    
    /**
     * True at the instant the clock changed: CLOCK_IN, or the internal clock's last toggle.
     */
    protected boolean hasClockChanged()
    {
        if(isClockExternal())
            return clockPin.isChanged();
        return clockTime == fSimulator.getTime();
    }
    
    protected int getClockValue() throws SSignalConflictException
    {
        return isClockExternal() ? clockPin.getSignalValue() : clockValue;
    }
    
    /*
     * Auxiliar classes.
     */
    
    /**
     * Reacts to a new instruction: drives the data address bus and prepares the write signal.
     */
    protected class Echo implements IPinRun
    {
        @Override
        public void run(int signalValue)
        {   
            try
            {
                if(!writingCode)
                {
                    //Mandar los 8 bits menos significativos del registro de instruccion al bus de direcciones de datos
                    addrDataPin.setDelayedSignalValue(signalValue & 0xFF, moduleDelay);
                    //Si OP CODE == 2, la instruccion es store, pongo el BUS_DE_CONTROL en modo write (0), caso contrario, read (1)
                    wrValue = (signalValue >> 8 == 2) ? 0 : 1;
                    //Si es write, poner el acumulador en el DATA_OUT para que pueda ser leido por la memoria...
                    if(wrValue == 0)
                        dataOutPin.forceDelayedSignalValue(reg_a, moduleDelay);
                }
            }catch(SException ex){System.out.println("pepe : " + ex.toString());}
        }
    }
    
    /**
     * All outputs change with no delay. WR is set to 1 because 0 means write. State returns to
     * PUTADDRESS so the first rising edge only puts pc 0 on the instruction bus before anything
     * executes.
     */
    protected void resetCpu()
    {
        dataOutPin.forceDelayedSignalValue(0, 0);
        addrDataPin.forceDelayedSignalValue(0, 0);
        addrInstPin.forceDelayedSignalValue(0, 0);
        wrPin.forceDelayedSignalValue(1, 0);
        
        state = PUTADDRESS;
        reg_a = reg_flags = pc = 0;
        wrValue = 1;
    }

    @Override
    public IParser getParser()
    {
        return new pepas();
    }

    @Override
    public int getIP()
    {
        return pc;
    }

    @Override
    public int getEIS()
    {
        return pc;
    }

    @Override
    public int getPointer()
    {
        return getIP();
    }

    @Override
    public int getSP()
    {
        return 0;
    }

    @Override
    public int getSSP()
    {
        return 0;
    }

    @Override
    public int getUSP()
    {
        return 0;
    }

    /**
     * There is a single accumulator, so the index is ignored.
     */
    @Override
    public int getREG(int i)
    {
        return reg_a;
    }

    @Override
    public int getAuxReg(int i)
    {
        return reg_a;
    }

    @Override
    public void setIP(int value)
    {
        // Keeps pc within 8 bits, e.g. 0x1FF -> 0xFF.
        pc = value & MAX_ADDRESS;
    }

    @Override
    public void setSP(int value)
    {
        
    }

    @Override
    public void setSSP(int value)
    {
        
    }

    @Override
    public void setUSP(int value)
    {
        
    }

    @Override
    public void setREG(int i, int value)
    {
        reg_a = value & MAX_DATA;
    }

    @Override
    public void setAuxReg(int i, int value)
    {
        
    }

    @Override
    public int getFlags()
    {
        return reg_flags;
    }

    @Override
    public void setFlags(int flags)
    {
        reg_flags = flags & MAX_DATA;
    }

    @Override
    public void setFlag(int flag)
    {
        // Sets only the given bits and leaves the others as they were.
        reg_flags |= (flag & MAX_DATA);
    }

    @Override
    public void resetFlag(int flag)
    {
        // Clears only the given bits and keeps the others.
        reg_flags &= (~(flag & MAX_DATA));
    }

    @Override
    public boolean isFetching()
    {
        return true;
    }
    
    /**
     * True only at the instant of a clock change to 1 with RESET high and no code loading. An
     * address of -1 matches any pc. A signal conflict yields false.
     */
    @Override
    public boolean isOn(int address){
        
        try
        {
            if((address == -1 || pc == address) && resetPin.getSignalValue() != 0 && hasClockChanged() && getClockValue() == 1 && !writingCode)
            {
                return true;
            }

        }catch(SSignalConflictException e){}

        
        return false;
    }

    @Override
    public InPin getClock(){
        
        return clockPin;
    }
    
    @Override
    public int getStartAddress()
    {
        return 0;
    }

    @Override
    public int getIntBase()
    {
        return 0;
    }

    @Override
    public boolean hasDebgInterface()
    {
        return true;
    }

    /**
     * Fills the caller's array in place with words read from consecutive instruction addresses
     * starting at address. The first step runs 1 time unit later through clockEvent.
     */
    @Override
    public void writeThisCode(int[] mem, int address)
    {
        writingCode = true;
        this.mem = mem;
        this.addressToRead = address;
        indice = 0;
        cod_state = PUTADDRESS;
        // A pending clock toggle runs the first step instead.
        if(!clockEvent.armed)
            schedule(1);
    }

    public void writingCode(boolean status)
    {
        writingCode = status;
    }
    
    @Override
    public boolean isWritingCode()
    {
        return writingCode;
    }

    @Override
    public int getAddressNBits()
    {
        return N_ADDRESS_BITS;
    }
    
    @Override
    protected boolean getStabilityCondition()
    {
        return true;
    }

    @Override
    public void update()
    {
        try{
            //RESET is active low.
            if(resetPin.isChanged() && resetPin.getSignalValue() == 0)
            {
                resetCpu();
                return;
            }
            //Si esta en 0 el reset no hago nada...
            if(resetPin.getSignalValue() != 0)
            {
                if(hasClockChanged() && !writingCode)
                {
                    if(getClockValue() == 1)
                    {
                        // WR returns to read at the start of every cycle, before the next
                        // instruction is processed.
                        wrPin.setDelayedSignalValue(1, moduleDelay);
                        state = processState(state);
                    }
                    else
                        wrPin.setDelayedSignalValue(wrValue, moduleDelay);
                }
            }
        }catch(SException ex){System.out.println("pepe : " + ex.toString());}
    }
    
    protected void putAddressOnInstBus(int address) throws SException
    {
        addrInstPin.setDelayedSignalValue(address, moduleDelay);
    }
    
    protected void putAddressOnDataBus(int address) throws SException
    {
        addrDataPin.setDelayedSignalValue(address, moduleDelay);
    }
    
    protected int getDataFromDataBus() throws SException
    {
        if(wrPin.getSignalValue() == 0) 
            System.out.println("Oops!!"); 
    
        int value = dataInPin.getSignalValue();
        
        return value;
    }
    
    protected int getDataFromInstBus() throws SException
    {
        return instrPin.getSignalValue();
    }
    
    /**
     * Runs one code-loading step per perform, or one internal clock toggle when no code is
     * loading. isOn is true only during the same simulation time as the last perform, and
     * firstTime is true until the first perform.
     */
    class ClockEvent extends RunningEvent
    {
        long time = -1;
        boolean armed = false;
        
        @Override
        protected void perform()
        {
            armed = false;
            time = fSimulator.getTime();
            if(writingCode)
                writeCode();
            else
            {
                clockValue = ~clockValue & 0x1;
                clockTime = time;
                setModified();
                if(clockActive || clockValue == 1)
                    startClock();
            }
        }
        
        public boolean isOn()
        {
            if(time == fSimulator.getTime())
                return true;
            return false;
        }
        
        public boolean firstTime()
        {
            if(time == -1)
                return true;
            return false;
        }
    }
    
    
    /**
     * Alternates putting an address on the instruction bus and reading the word 100 time units
     * later. Loading stops once the word at 255 has been read or the array is full. It then clears
     * writingCode and restarts execution at pc 0.
     */
    protected void writeCode()
    {
        if((addressToRead <= MAX_ADDRESS || cod_state == GETDATA) && indice < mem.length)
        {
            try
            {
                switch(cod_state)
                {
                    case GETDATA:
                        // There is no break here. After storing a word, control falls into
                        // PUTADDRESS to issue the next address. With 3 words from address 0,
                        // addresses 0..3 are issued and the step after reading mem[2] ends the
                        // load.
                        mem[indice++] = getDataFromInstBus();

                    case PUTADDRESS:
                        putAddressOnInstBus(addressToRead++ & MAX_ADDRESS);
                        
                        cod_state = GETDATA;
                        
                        schedule(100);

                    break;
                }
            }catch(SException ex){System.out.println("pepe : " + ex.toString());}
        }
        else
        {
            writingCode = false;
            pc = 0;
            state = PUTADDRESS;
            cod_state = PUTADDRESS;
            if(clockActive || clockValue == 1)
                startClock();
        }
    }

    /**
     * Returns the next state. PUTADDRESS only issues pc. EXECUTE reads the word fetched at the
     * previous edge, advances pc, runs it, and then issues the new pc, which may be a jump target.
     * An unknown state returns -1.
     */
    protected int processState(int state) throws SException
    {
        switch(state)
        {
            case PUTADDRESS:
                break;
            case EXECUTE:
                opcode = getDataFromInstBus();
                pc = (pc + 1) & MAX_ADDRESS;
                // A store is not executed here. Echo already drove the accumulator and address,
                // and WR drops on the falling edge.
                if(opcode >> 8 != 0x0002)//STORE
                {
                    // If bracks marks the operation, the operand is read from the data bus at the
                    // address Echo drove. Otherwise the low 8 bits are used directly.
                    if(Instruction.bracks[Instruction.codop2(opcode)])//ARGUMENTO
                        value = getDataFromDataBus();
                    else
                        value = (opcode & 0x00FF);//OPRAND
                    execute(Instruction.codop2(opcode), value);
                }
                break;
            default:
                fSimulator.dbgMsg("CPU: Unknown state " + state);
                return -1;
        }

        putAddressOnInstBus(pc);//Pongo la siguiente direccion...
        return EXECUTE;
    }
    
    /**
     * Opcodes come in pairs sharing one operation (0/1, 3/4, 5/6, 7/8, 9/10). Jumps set pc
     * directly, and that value is issued by processState afterwards.
     */
    protected void execute(int opcode, int value)
    {
        switch(opcode)
        {
            case 11:        // jump
                pc = value;
                break;
            case 12:        // jump if zero
                if((reg_flags & fZ) != 0)
                    pc = value;
                break;
            case 13:        // jump if negative
                if((reg_flags & fN) != 0)
                    pc = value;
                break;
            case 3:         // add
            case 4:
                reg_a += value;
                reg_a &= MAX_DATA;
                break;
            case 5:         // sub
            case 6:
                // Wraps below zero, e.g. 5 - 10 -> 251, which also sets fN.
                reg_a -= value;
                reg_a &= MAX_DATA;
                break;
            case 0:         // load
            case 1:
                reg_a = value;
                break;
            case 7:         // and
            case 8:
                reg_a &= value;
                break;
            case 9:         // or
            case 10:
                reg_a |= value;
                break;
        }
        
        // Flags are recomputed from the accumulator after every opcode, including jumps.
        if(reg_a == 0)
            reg_flags |= fZ;
        else reg_flags &= ~fZ;
        // Bit 7 is the sign bit in 8-bit two's complement, so values 0x80 to 0xFF set fN.
        if((reg_a & 0x80) != 0)
            reg_flags |= fN;
        else reg_flags &= ~fN;
    }
}
