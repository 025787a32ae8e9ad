/*
 * Models a microprogrammed 16-bit processor as a network of blocks (mpAlu, mpCtl, mpExp, mpRB,
 * mpBusca, mpDC, mpCC, mpMI, mpWR) joined by pipeline registers whose names carry the stage
 * prefixes rmi_, rop_ and rsa_. buildArch creates every block and register, then wires their
 * inputs through setValues, so every object exists before any reference between them is handed
 * out. Time moves only through update(): a RESET low pulse resets everything, the first call
 * starts the clock, and each later clock edge runs either one step of a code-loading bus cycle
 * (writeCode) or one of the two clock phases of the datapath. The clock is either an internal
 * MicroClockEvent that toggles clockValue and re-arms itself, or the external clock pin when
 * clockIsExternal was chosen. Register and flag accessors read and write mpRB's arrays directly,
 * masking most values to 16 bits.
 */
package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.IPinRun;
import core.RunningEvent;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;
import core.SParserException;
import core.SSignalConflictException;

import guis.MicroPepe.GuiMicroPepe;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.Vector;

import modules.MicroPepe.ILatch;
import modules.MicroPepe.IValue;
import modules.MicroPepe.PepeAlu;
import modules.MicroPepe.PepeBusca;
import modules.MicroPepe.PepeCodeCache;
import modules.MicroPepe.PepeControlo;
import modules.MicroPepe.PepeDataCache;
import modules.MicroPepe.PepeExceptions;
import modules.MicroPepe.PepeMappingMem;
import modules.MicroPepe.PepeMemInterf;
import modules.MicroPepe.PepeMicroCode;
import modules.MicroPepe.PepeMicroPipelineRegister;
import modules.MicroPepe.PepeMicroPipelineRegisterCtrl;
import modules.MicroPepe.PepePipelineRegister;
import modules.MicroPepe.PepeRegisterBank;
import modules.MicroPepe.PepeWriteResult;

public class ModuleMicroPEPE extends ModulePEPE16 {
	private static final String MODULE_MICROPEPE_16_NAME = "MicroPEPE-16";
	private static final String FIELD_DELAY_TGR = "delay_Tgr";
	private static final String FIELD_DELAY_TD = "delay_Td";


	/******************************** Model elements   *************************************************/
	/***************** included devices ******************/
    /* CPU Blocks */
	public PepeAlu mpAlu;
	public PepeControlo mpCtl;		// Control
	public PepeExceptions mpExp;
	public PepeRegisterBank mpRB;
	public PepeBusca mpBusca;
	public PepeDataCache mpDC;
	public PepeCodeCache mpCC;
	public PepeMemInterf mpMI;
	public PepeWriteResult mpWR;

    /* Pipeline Registers */
	public PepePipelineRegister rmi_ri, rmi_add;
	/**
	 * The rmi_valid, rop_valid and rsa_valid chain starts at mpCtl.getValidInstr(); rsa_valid, its
	 * last stage, is what processStateFase2 reads for breakpoints in pipeline mode.
	 */
	public PepeMicroPipelineRegister rmi_valid;
	public PepeMicroPipelineRegister rop_barr_a, rop_barr_b, rop_ind_c, rop_add;
	public PepeMicroPipelineRegister rop_c_re;
	public PepeMicroPipelineRegister rop_valid;
	public PepeMicroPipelineRegister rsa_saida_alu, rsa_flags, rsa_ind_c, rsa_add;
	public PepeMicroPipelineRegister rsa_valid;
	public PepeMicroPipelineRegister rop_mpc, rsa_mpc;
	public PepeMicroPipelineRegisterCtrl rop_control, rsa_control;

	// RESET pin value source
	protected IValue resetObj;


	/********************************** Fields ********************************************/
	/* model properties */
	int delay_Tgr;
	/**
	 * delay_Tgr and delay_Td reach mpMI only through the copy in buildArch, so changing them later
	 * has no effect on mpMI until buildArch runs again.
	 */
	int delay_Td;

	/* external interrupts control */
	protected ILatch[] interrs;		// 0..3
	/**
	 * Set on each falling edge by processStateFase2 and cleared by isOn when it reports a hit, so
	 * one edge yields at most one breakpoint report.
	 */
	protected boolean breakPointPlace;
	protected boolean _breakPointPlace;

	/* internal clock control */
	protected MicroClockEvent clockEvent;



	public ModuleMicroPEPE(String name,
				      int nBits,
				      int delay_Tw, int delay_Twd,
				      int delay_Tr, int delay_Ta,
					  int delay_Tgr,
					  int delay_Td,
					  int cacheSize, boolean autoStart,
					  int internalPeriod,
					  boolean clockIsExternal) {

		// buildArch uses pins inherited from ModulePEPE16, so it runs only after the base
		// constructor; delay_Tgr and delay_Td must be stored first because buildArch copies them
		// into mpMI.
		super(name, nBits, delay_Tw, delay_Twd, delay_Tr, delay_Ta, cacheSize,
				autoStart, internalPeriod, clockIsExternal);
		this.delay_Tgr = delay_Tgr;
		this.delay_Td = delay_Td;
		buildArch();
	}


	public ModuleMicroPEPE() {
		// Positional defaults: 16 bits, delay_Tw 1, delay_Twd 2, delay_Tr 1, delay_Ta 1, delay_Tgr
		// 3, delay_Td 3, cache size 0, no auto start, internal period 200, internal clock.
		this(MODULE_MICROPEPE_16_NAME, 16, 1, 2, 1, 1, 3, 3, 0, false, 
		200, false);

	}


	public ModuleMicroPEPE(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		// Read after the base fields and before buildArch, which copies both into mpMI.
		delay_Tgr = jParser.readIntField(FIELD_DELAY_TGR);
		delay_Td = jParser.readIntField(FIELD_DELAY_TD);
		buildArch();
	}


	/************** STORABLE INTERFACE ******************/
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		// Written after the base fields, in the same order the JSON constructor reads them back.
		jGen.writeNumberField(FIELD_DELAY_TGR, delay_Tgr);
		jGen.writeNumberField(FIELD_DELAY_TD, delay_Td);
	}

	/******************************************* Simulatable Interface *************************************************/
	@Override
	protected void initTransientData() {
		super.initTransientData();
		init();
		// The old event is disabled before it is replaced, so a firing it already scheduled can't
		// toggle clockValue in the new run; the fresh event reports firstTime(), so the next
		// update() starts the clock.
		if (clockEvent != null) 
			clockEvent.disable();
		clockEvent = new MicroClockEvent();
		clockValue = 0;
		blockIdx = 0;
		blocksToWrite = new Vector<>();
		// Clearing the flag keeps a breakpoint left from an earlier run from being reported by
		// isOn.
		breakPointPlace = false;
		_breakPointPlace = false;
	}

	@Override
	public void resetSim() {
		super.resetSim();
		resetCpu();
		// A RESET pulse leaves the clock running; a new simulation starts it again.
		if (clockEvent != null) clockEvent.disable();
		clockEvent = new MicroClockEvent();
		clockValue = 0;
	}

	@Override
	protected GuiMicroPepe getNewSimGui() {
		// getSimGui casts the inherited GUI back to this type, which holds because this factory is
		// what builds it.
		return new GuiMicroPepe(this);
	}

	@Override
	public GuiMicroPepe getSimGui() {
		return (GuiMicroPepe) super.getSimGui();
	}


	/**
	 * run, pause, step and terminate do nothing in this class; the CPU advances only when update()
	 * sees clock edges.
	 */
	@Override
	public void run() {}

	@Override
	public void pause() {}

	@Override
	public void step() {}

	@Override
	public void terminate() {}


	/****************************************** 'busrequest' and 'wait' signals ***********************************************/
	/*
		'busrequest' value changed
	*/
	protected class dataBusControl implements IPinRun {
		@Override
		public void run(int signalValue) {
			// A busrequest level of 1 switches the data bus pin to input; any other value,
			// including 0, makes it an output again.
			if (signalValue == 1) 
				dataBusPin.setModeInput(2);
			else
				dataBusPin.setModeOutput();
		}
	}

	/******************************************* RESET value ****************************************************/
	protected class RESET implements IValue {
		public RESET() {}

		@Override
		public int get() {
			// mpCtl reads this through resetObj; a signal error reads as 0, the same level that
			// update() treats as RESET asserted.
			try {
				return resetPin.getSignalValue();
			} catch (SException e) {
				return 0;
			}
		}
	}


	/******************************************* CHECK WHETHER AN INTERRUPTION IS ACTIVE ****************************************************/

	@Override
	protected boolean isActive(int intNumber, int signalValue) {
		// Bit 2*intNumber of auxRegs[0] picks each interrupt pin's active level: bit clear means
		// active at 1, bit set means active at 0. Example: intNumber 2 tests mask 1<<4 = 0x10, so
		// with auxRegs[0] = 0x10 the pin counts as active when its signal is 0.
		if (signalValue == ((mpRB.auxRegs[0] & (1 << 2*intNumber)) == 0 ? 1 : 0))
			return true;
		return false;
	}


	/******************************************* INTERRUPTION PROCESSING CLASS ****************************************************/
	/*
		to be used whenever a signal that identifies an interruption changes
	*/
	protected class interruptControl implements IPinRun {
		int intNumber;

		public interruptControl(int intNumber) {
			this.intNumber = intNumber;
		}

		@Override
		public void run(int signalValue) {
			// This handler only sets the latch and never clears it.
			if( isActive(intNumber, signalValue))
				interrs[intNumber].set();
		}
	}


	/******************************************* buildArch ****************************************************/
	protected void buildArch() {
		// resetObj has to exist before mpCtl.setValues receives it further down.
		resetObj = new RESET();

		/* CPU BLOCKS */
		mpAlu       = new PepeAlu();
		mpCtl      = new PepeControlo();
		mpExp 		= new PepeExceptions();
		mpRB       = new PepeRegisterBank(this);
		mpBusca 	= new PepeBusca();
		mpDC 		= new PepeDataCache();
		mpCC 		= new PepeCodeCache();
		mpMI 		= new PepeMemInterf();
		mpWR 		= new PepeWriteResult();

		/* PIPELINE REGISTERS */
		rmi_add 	= new PepePipelineRegister(mpBusca.getPC_RI(),  mpRB.getSALTO(), mpCtl.getEspera(), mpCtl, mpRB);
		rmi_ri 		= new PepePipelineRegister(mpBusca.getRI(),     mpRB.getSALTO(), mpCtl.getEspera(), mpCtl, mpRB);
		rmi_valid 	= new PepeMicroPipelineRegister(mpCtl.getValidInstr(),mpCtl.getLimpaROP(),mpDC.getD_ESPERA(),mpRB);

		rop_barr_a  = new PepeMicroPipelineRegister(mpRB.getBARR_A(),  mpCtl.getLimpaROP(), mpDC.getD_ESPERA(), mpRB);
		rop_barr_b  = new PepeMicroPipelineRegister(mpRB.getBARR_B(),  mpCtl.getLimpaROP(), mpDC.getD_ESPERA(), mpRB);
		rop_c_re	= new PepeMicroPipelineRegister(mpRB.getSAIDA_RE(), mpCtl.getLimpaROP(), mpDC.getD_ESPERA(), mpRB);
		rop_ind_c  	= new PepeMicroPipelineRegister(mpRB.getIND_C_BO(), mpCtl.getLimpaROP(), mpDC.getD_ESPERA(), mpRB);
		rop_add 	= new PepeMicroPipelineRegister(rmi_add, 			  mpCtl.getLimpaROP(), mpDC.getD_ESPERA(), mpRB);
		rop_mpc 	= new PepeMicroPipelineRegister(mpCtl.getMPCVal(), 	  mpCtl.getLimpaROP(), mpDC.getD_ESPERA(), mpRB);
		rop_valid 	= new PepeMicroPipelineRegister(rmi_valid,    		  mpCtl.getLimpaROP(), mpDC.getD_ESPERA(), mpRB);

		rsa_saida_alu = new PepeMicroPipelineRegister(mpAlu.getSAIDA_ALU(), mpCtl.getLimpaRSA(), mpDC.getD_ESPERA(), mpRB);
		rsa_flags 	  = new PepeMicroPipelineRegister(mpAlu.getENTR_RE(),   mpCtl.getLimpaRSA(), mpDC.getD_ESPERA(), mpRB);
		rsa_ind_c 	  = new PepeMicroPipelineRegister(rop_ind_c, 	  mpCtl.getLimpaRSA(), mpDC.getD_ESPERA(), mpRB);
		rsa_add 	  = new PepeMicroPipelineRegister(rop_add, 		  	  mpCtl.getLimpaRSA(), mpDC.getD_ESPERA(), mpRB);
		rsa_mpc 	  = new PepeMicroPipelineRegister(rop_mpc, 		  mpCtl.getLimpaRSA(), mpDC.getD_ESPERA(), mpRB);
		rsa_valid 	  = new PepeMicroPipelineRegister(rop_valid,      	  mpCtl.getLimpaRSA(), mpDC.getD_ESPERA(), mpRB);

		// rop_control takes mpCtl itself as its source and rsa_control takes rop_control; the two
		// feed mpAlu, mpExp, mpRB, mpWR and mpDC.
		rop_control = new PepeMicroPipelineRegisterCtrl(mpCtl, mpCtl.getLimpaROP(), mpDC.getD_ESPERA(), mpRB);
		rsa_control = new PepeMicroPipelineRegisterCtrl(rop_control, mpCtl.getLimpaRSA(), mpDC.getD_ESPERA(), mpRB);

		/* setting devices */
		interrs = new ILatch[4];
		// mpExp's latches 0..3 serve the four external interrupt pins and are the ones
		// interruptControl sets.
		interrs[0] = mpExp.get(0);
		interrs[1] = mpExp.get(1);
		interrs[2] = mpExp.get(2);
		interrs[3] = mpExp.get(3);
		// the pins were built with ModulePEPE16's handlers; these set the micro-machine's latches
		for (int i = 0; i < 4; i++) interruptPinsArray[i].setPinRun(new interruptControl(i));

		// Wiring waits until every block and register exists because the connections are cyclic:
		// mpRB is passed into mpCtl.setValues and mpCtl back into mpRB.setValues.
		mpAlu.setValues(rop_barr_a, rop_barr_b, rop_c_re, mpExp.get(4), mpExp.get(5), rop_control, mpRB);
		mpCtl.setValues(mpRB.getSALTO(),mpExp.getUE_EXC(), mpBusca.getI_OK_M(), mpRB.getSAIDA_RE(),
				rsa_flags, mpBusca.getRI(), mpDC.getD_ESPERA(), rsa_add, mpBusca.getPC_RI(), resetObj, mpRB);
		mpExp.setValues(rsa_flags, mpWR.getINT_OK(), rsa_control, mpRB,
				interruptPinsArray[0], interruptPinsArray[1],interruptPinsArray[2],interruptPinsArray[3] );
		mpRB.setValues(rmi_ri, rsa_flags, mpWR.getBARR_C(), rsa_ind_c, rmi_add, mpExp.getUE_EXC_NUM(), mpCtl, rsa_control);
		mpBusca.setValues(mpCC.getI_SAIDA(), mpCC.getI_OK(), mpWR.getBARR_C(), mpRB.getSALTO(),
					mpExp.getUE_EXC_B(),mpExp.getUE_EXC_NUM(), mpDC.getD_ESPERA(), mpCtl.getMAP(),
					mpCtl, mpCtl, mpRB);
		mpWR.setValues(rsa_saida_alu, mpDC.getD_SAIDA(), rsa_add, rop_add, rsa_control, mpRB);
		mpDC.setValues(rsa_control, mpWR.getREM(), rsa_saida_alu, mpMI.getD_MEM_ESPERA(),mpMI.getMEM_ENTR(),
			mpExp.get(13),mpExp.get(17),mpExp.get(15),
			mpExp.get(9),mpExp.get(11),mpExp.get(7),mpRB, mpRB);
		mpCC.setValues(mpBusca.getPC(), mpMI.getI_MEM_ESPERA(),mpMI.getMEM_ENTR(),
			mpExp.get(18), mpExp.get(16),mpExp.get(10),mpExp.get(12), mpRB, mpRB);

		// mpMI is the only block given the simulator and the address, data and bus-control pins;
		// it serves requests from both mpCC and mpDC.
		mpMI.setValues(getSimulator(),
				   mpCC.getI_MEM_LE(),mpCC.getI_MEM_BARR_END(),
				   mpCC.getI_ACESSO(), mpDC.getD_ACESSO(),
				   mpDC.getD_MEM_BA(), mpDC.getD_MEM_LE(), mpDC.getD_MEM_ESCR(),
				   mpDC.getD_MEM_BARR_END(), mpDC.getD_MEM_SAIDA(), addressBusPin,dataBusPin,swaPin,rdPin,wrPin,waitPin,
					busGrantPin,busReqPin);

		/* Initial properties */
		mpMI.delay_Ta = delay_Ta;
		// The memory timing delays are copied only here, after wiring, and mpDC and mpCC are then
		// reset before first use.
		mpMI.delay_Tr = delay_Tr;
		mpMI.delay_Tw = delay_Tw;
		mpMI.delay_Twd = delay_Twd;
		mpMI.delay_Tgr = delay_Tgr;
		mpMI.delay_Td = delay_Td;
		mpDC.reset();
		mpCC.reset();
	}


	/****************************************** INTERNAL CONSTRUCTION *******************************************/
	protected void init() {
		// Restarts the code-loading queue, so writeCode walks blocksToWrite again from blockIdx 0.
		blockIdx = 0;
		blocksToWrite = new Vector<>();
	}


	protected void resetMemory() {
		// Each block is skipped while it is still null.
		if(mpDC != null)
			mpDC.reset();
		if(mpCC != null)
			mpCC.reset();
		if(mpMI != null)
			mpMI.reset();
	}


	/******************************************** RESET *********************************************/
	@Override
	public void resetCpu() {
		// Every block and every pipeline register is reset, then the microcode, mapping and label
		// files are loaded again; any load failure is swallowed, so the reset itself always
		// completes.
		super.resetCpu();
		mpAlu.reset();
		mpCtl.reset();
		mpExp.reset();
		mpRB.reset();
		mpBusca.reset();
		mpDC.reset();
		mpCC.reset();
		mpMI.reset();
		mpWR.reset();
		rmi_add.reset();
		rmi_ri.reset();
		rmi_valid.reset();
		rop_barr_a.reset();
		rop_barr_b.reset();
		rop_c_re.reset();
		rop_ind_c.reset();
		rop_add.reset();
		rop_mpc.reset();
		rop_valid.reset();
		rsa_saida_alu.reset();
		rsa_flags.reset();
		rsa_ind_c.reset();
		rsa_add.reset();
		rop_control.reset();
		rsa_control.reset();
		rsa_mpc.reset();
		rsa_valid.reset();
		try {
			load();
		} catch(Exception ex) { }
	}


	/***************************************** REGISTERS ************************************************/
	@Override
	public int getIP() {
		// The fetch PC held by mpBusca, returned without masking.
		return mpBusca.getPC().get();
	}

	@Override
	public int getEIS() {
		// In pipeline mode the address is rsa_add minus 2, otherwise rsa_add as it is. Example:
		// rsa_add 0x0104 gives 0x0102 with the pipeline on and 0x0104 with it off.
		return (mpRB.pipeline() ? rsa_add.get() - 2 : rsa_add.get()); // get instruction address
	}

	@Override
	public int getPointer() {
		// Pipeline mode reports the getEIS address, otherwise the fetch PC.
		return (mpRB.pipeline() ? getEIS() : getIP());
	}

	@Override
	public int getSP() {
		// Bit 0x4000 of reg[13], the register getFlags returns, selects the stack pointer: clear
		// uses reg[12] (the SSP), set uses reg[16] (the USP). Example: flags 0x4001 selects
		// reg[16].
		return mpRB.reg[(mpRB.reg[13] & 0x4000) == 0 ? 12 :  16];
	}

	@Override
	public int getSSP() {
		return mpRB.reg[12];
	}

	@Override
	public int getUSP() {
		return mpRB.reg[16];
	}

	@Override
	public int getREG(int i) {
		// Indexes of 17 or more read as 0; indexes 12, 13 and 16 double as SSP, flags and USP.
		if(i >= 17) return 0;
		return mpRB.reg[i];
	}

	@Override
	public void setIP(int value) {
		// Masked to 16 bits, so 0x12345 is stored as 0x2345.
		mpBusca.setPC(value & 0xffff);
	}

	@Override
	public void setSP(int value) {
		// Tests the same flag bit as getSP, so the write lands in whichever pointer getSP would
		// return.
		if ((mpRB.reg[13] & 0x4000) == 0)
			setSSP(value);
		else
			setUSP(value);
	}

	@Override
	public void setSSP(int value) {
		mpRB.reg[12] = value & 0xffff;
	}


	@Override
	public void setUSP(int value) {
		mpRB.reg[16] = value & 0xffff;
	}

	@Override
	public void setREG(int i, int value) {
		// Out-of-range indexes are ignored instead of being written.
		if (i < 0 || i >= 17) return;
		mpRB.reg[i] = value & 0xffff;
	}

	@Override
	public int getFlags() {
		return mpRB.reg[13];
	}

	@Override
	public void setFlags(int flags) {
		mpRB.reg[13] = flags & 0xffff;
	}

	@Override
	public void setFlag(int flag) {
		// Example: flags 0x0003 and setFlag(0x4000) give 0x4003, switching getSP to reg[16];
		// resetFlag(0x4000) then returns the flags to 0x0003.
		mpRB.reg[13] |= (flag & 0xffff);
	}


	@Override
	public void resetFlag(int flag) {
		mpRB.reg[13] &= ~(flag & 0xffff);
	}

	@Override
	public boolean isFetching() {
		// Always true, whatever state mpBusca is in.
		return true;
	}

	@Override
	public boolean isOn(int address) {
		try {
			// The results of these reads are discarded; a signal conflict raised during them makes
			// the method return false.
			mpCtl.get(27);
			getEIS();
			clockInPin.getSignalValue();
			hasClockChanged();
			// A hit needs the flag set by processStateFase2 and either address -1, which matches
			// any address, or getEIS() equal to address; clearing the flag means the same edge is
			// reported only once.
			if (!(address == -1 || getEIS() == address) || !breakPointPlace) return false;

			breakPointPlace = false;

			return true;
		} catch (SSignalConflictException ex) {
			return false;
		}
	}

	/****************************************** MPC bases ********************************************/
	public int getMPC() {
		return mpCtl.getMPC();
	}

	public PepeMicroCode getMicrocode() {
		return mpCtl.mcode;
	}

	public PepeMappingMem getMappingRom() {
		return mpCtl.mmem;
	}

	/************************************************  DEBUGGER *******************************************************/
	@Override
	public int getAuxReg(int i) {
		return mpRB.auxRegs[i];
	}

	public int getLabelMem(int i) {
		return mpCtl.getLabelMem(i);
	}

	@Override
	public void setAuxReg(int i, int value) {
		// Stored without masking, unlike setREG; index 0 also changes the interrupt active levels
		// that isActive reads.
		mpRB.auxRegs[i] = value;
		// Reset Memory caso o indice seja 1,2,3 ou 4
		if (i > 0 && i < 5) resetMemory();
	}

	public int setLabelMem(int i, int value) {
		return mpCtl.setLabelMem(i, value);
	}


	/********************************************** LOAD / SAVE ***************************************************/
	protected void loadPrivateProperties(StreamTokenizer in) throws Exception {
		// All six names are cleared first, so a key that is missing from the input stays null and
		// savePrivateProperties later leaves it out.
		mpCtl.microcodeFilename_np = null;
		mpCtl.microcodeFilename_p = null;
		mpCtl.mappingRomFilename_np = null;
		mpCtl.mappingRomFilename_p = null;
		mpCtl.labelmemFilename_np = null;
		mpCtl.labelmemFilename_p = null;

		// Each key is tried once, in this fixed order; when getName fails, the token is pushed
		// back so the next key can try it, so the keys are found only when they appear in this
		// order.
		try { mpCtl.microcodeFilename_np = getName(in, "MICROCODE"); } catch(SParserException ex) { in.pushBack(); }
		try { mpCtl.mappingRomFilename_np = getName(in, "MAPROM"); } catch(SParserException ex) { in.pushBack(); }
		try { mpCtl.labelmemFilename_np = getName(in, "LABELMEM"); } catch(SParserException ex) { in.pushBack(); }
		try { mpCtl.microcodeFilename_p = getName(in, "MICROCODE_PIPELINE"); } catch(SParserException ex) { in.pushBack(); }
		try { mpCtl.mappingRomFilename_p = getName(in, "MAPROM_PIPELINE"); } catch(SParserException ex) { in.pushBack(); }
		try { mpCtl.labelmemFilename_p = getName(in, "LABELMEM_PIPELINE"); } catch(SParserException ex) { in.pushBack(); }
	}

	protected void savePrivateProperties(PrintWriter w) {
		// Written in the order loadPrivateProperties reads, with null names left out, so the
		// output loads back the same names.
		if (mpCtl.microcodeFilename_np != null) w.println(" MICROCODE= \"" + normalizeFilename(mpCtl.microcodeFilename_np) + "\"");
		if (mpCtl.mappingRomFilename_np != null) w.println(" MAPROM= \"" + normalizeFilename(mpCtl.mappingRomFilename_np) + "\"");
		if (mpCtl.labelmemFilename_np != null) w.println(" LABELMEM= \"" + normalizeFilename(mpCtl.labelmemFilename_np) + "\"");
		if (mpCtl.microcodeFilename_p != null) w.println(" MICROCODE_PIPELINE= \"" + normalizeFilename(mpCtl.microcodeFilename_p) + "\"");
		if (mpCtl.mappingRomFilename_p != null) w.println(" MAPROM_PIPELINE= \"" + normalizeFilename(mpCtl.mappingRomFilename_p) + "\"");
		if (mpCtl.labelmemFilename_p != null) w.println(" LABELMEM_PIPELINE= \"" + normalizeFilename(mpCtl.labelmemFilename_p) + "\"");
	}

	public void setMicroFileName(String fileName) {
		mpCtl.setMicroFileName(fileName);
	}

	public void setMappingFileName(String fileName) {
		mpCtl.setMappingFileName(fileName);
	}

	public void setLabelFileName(String fileName) {
		mpCtl.setLabelFileName(fileName);
	}

	public void loadMicro() throws Exception {
		mpCtl.loadMicro();
	}

	public void loadMap() throws Exception {
		mpCtl.loadMap();
	}

	public void loadLabel() throws Exception {
		mpCtl.loadLabel();
	}

	/**
	 * Stops at the first failure: a bad microcode file leaves the map and label files unloaded.
	 */
	public void load() throws Exception {
		loadMicro();
		loadMap();
		loadLabel();
	}

	public void saveMicro() throws Exception {
		mpCtl.saveMicro();
	}

	public void saveMap() throws Exception {
		mpCtl.saveMap();
	}

	public void saveLabel() throws Exception {
		mpCtl.saveLabel();
	}

	public void save() throws Exception {
		// Same order as load, and likewise stops at the first failure.
		saveMicro();
		saveMap();
		saveLabel();
	}


	/************************************************ CLOCK *********************************************/
	protected void writeCode() throws SException {
		// Runs only on rising edges while writingCode is set; each call performs one step of a bus
		// write cycle, so each word takes at least three rising edges: address, data, then release
		// of wait.
		System.out.println("Time = " + getSimulator().getTime() + " MICRO PEPE: writeCode()     writingCode=" + writingCode);
		// After the last block the load ends and state returns to 3; writingCode then no longer
		// keeps the internal clock re-arming, and later edges go to the datapath.
		if (blockIdx >= blocksToWrite.size()){      /* Ends writing code */
			writingCode = false;
			state = 3;
			return;
		}
		// Moving on to the next block takes a rising edge of its own.
		if (blocksToWrite.elementAt(blockIdx).written()) { /* Ends writing block */
			blockIdx++;
			return;

		}
		switch (state) {
			case 3:  /* write address */
				// a read left in flight by a load into a running CPU ends before the write
				rdPin.forceDelayedSignalValue(1, delay_Tr);
				putWriteAddressOnBus(blocksToWrite.elementAt(blockIdx).nextAdd());
				state = 16;
				return;
			case 16:   /* write data */
				putDataOnBus(blocksToWrite.elementAt(blockIdx).nextData());
				state = 17;
				return;
			case 17:  /* wait until the wait signal is released */
				// While waitPin is 1 this step repeats on every rising edge without changing
				// state.
				if (waitPin.getSignalValue() == 1) return;
				wrPin.forceDelayedSignalValue(1, delay_Tw);
				// Finishes the word and moves the block on; falling through to state = 3 starts
				// the next address step. Example: with wait never at 1, a two-word block whose
				// written() turns true after the second inc() takes 3 + 3 edges for the words plus
				// one edge to advance blockIdx.
				blocksToWrite.elementAt(blockIdx).inc();
				break;
			// Any other state value also restarts at the address step.
			default:
		}
		state = 3;
	}



	protected void putWriteAddressOnBus(int address) throws SException {
		swaPin.setDelayedSignalValue(1, delay_Ta);
		addressBusPin.forceDelayedSignalValue(address, delay_Ta);
	}

	protected void putDataOnBus(int data) throws SException
	{
		// With the default delays (delay_Tw 1, delay_Twd 2), WR drops one time unit before the
		// data appears; the data is masked to 16 bits.
		wrPin.forceDelayedSignalValue(0, delay_Tw);
		dataBusPin.forceDelayedSignalValue(data & 0xffff, delay_Twd);
	}

	/********************************************************* First Clock Detection Event **************************************************************************/
	class MicroClockEvent extends RunningEvent {
		/**
		 * time holds the simulator time of the last firing and stays -1 until the first; armed is
		 * true from startClock until the event fires.
		 */
		long time = -1;
		boolean armed;

		@Override
		protected void perform() {
			// Each firing flips clockValue between 0 and 1, so one full clock cycle takes two
			// firings.
			setModified();
			armed = false;
			time = fSimulator.getTime();
			clockValue = ~clockValue & 0X1;
		}

		public void setArmed() {
			armed = true;
		}

		public boolean isArmed() {
			return armed;
		}

		public boolean isOn() {
			// True only at the simulator instant the event last fired, which is how
			// hasClockChanged detects an internal edge.
			if (time == fSimulator.getTime()) return true;
			return false;
		}

		/**
		 * True until the event has been armed or has fired; a new event always starts this way.
		 */
		public boolean firstTime() {
			if (time == -1 && !armed) return true;
			return false;
		}
	}

	/********************************************************************** startClock **********************************************************************/
	@Override
	protected void startClock()  {
		// The event is armed before it is scheduled, so restartClock, setClockState and
		// setStartClock, which all check isArmed(), can't schedule a second firing on top of this
		// one.
		clockEvent.setArmed();
		onTime(clockEvent, internalPeriod);
	}

	/********************************************************************* hasClockChanged **********************************************************************/
	@Override
	public boolean hasClockChanged() {
		try {
			// With an external clock an edge is any change on clockInPin, and clockValue takes the
			// pin's value; with the internal clock an edge is a firing of clockEvent at the
			// current time.
			if(isClockExternal()) {
				if (clockInPin.isChanged()) {
					clockValue = clockInPin.getSignalValue();
					return true;
				} else
					return false;
			}else {
				if (!clockEvent.isOn())
					return false;
			}
			return true;
		} catch (SException ex) {
			// An error is treated as no edge.
			System.out.println("pepe : " + ex.toString());
			return false;
		}
	}

	/********************************************************************** restartClock **********************************************************************/
	@Override
	public void restartClock() {
		// With clockActive false the internal clock still finishes its cycle: a firing that drives
		// clockValue to 1 re-arms, and the next firing drives it to 0 and stops unless writingCode
		// is set, so a stopped internal clock always rests at 0.
		if(isClockExternal()) return;

		// Re-arms only once, at the instant the event fired.
		if (clockEvent.isOn() && !clockEvent.isArmed() &&
				(clockActive || clockValue == 1 || writingCode))
			startClock();
	}

	/********************************************************************** setClockState **********************************************************************/
	@Override
	public void setClockState(boolean active) {
		if(isClockExternal()) return;

		// The clock starts only on a change from inactive to active, and not while an event is
		// already armed or getFModified() is true; clockActive is stored in every case.
		if (active && !clockActive) {
			if (clockEvent != null && !clockEvent.isArmed() && !getFModified())
				startClock();
		}
		clockActive = active;
	}

	/********************************************************************** setStartClock **********************************************************************/
	@Override
	public void setStartClock() {
		if(isClockExternal()) return;

		// Starts the clock without setting clockActive, so restartClock lets it run a single cycle
		// (up to 1, re-armed, down to 0, then stopped) unless writingCode keeps it going.
		if (!clockActive) {
			if (clockEvent != null && !clockEvent.isArmed() && !getFModified())
				startClock();
		}
	}

	/********************************************************************** getStabilityCondition **********************************************************************/
	@Override
	protected boolean getStabilityCondition() {
		// Always true in this class.
		return true;
	}


	/*************************************************************************  UPDATES FLIP-FLOPS ***************************************************************************/
	@Override
	public void update() {
		try {
			// A change of RESET to 0 resets the CPU, drives RD and WR high after delay_Tw and
			// skips clock handling for this call.
			if (resetPin.isChanged() && resetPin.getSignalValue() == 0) {
				resetCpu();
				rdPin.forceDelayedSignalValue(1, delay_Tw);
				wrPin.forceDelayedSignalValue(1,delay_Tw);
				return;
			}

			// The first update() after a new event only schedules the first firing; no edge is
			// processed.
			if (clockEvent.firstTime()) {
				startClock();
				return;
			}

			if (hasClockChanged()) {
				// Re-arming happens before the edge is processed, even while RESET is held at 0,
				// so the clock keeps running during a reset.
				restartClock();
				if (resetPin.getSignalValue() == 0) return;
				if (clockValue == 1) { /* rising edge */
					if (writingCode) writeCode();
					else processStateFase1();
				} else { /* falling edge */
					// During a code load falling edges do nothing.
					if (!writingCode) processStateFase2();
				}
			}
		} catch (SException ex) {
			System.out.println("MicroPepe : " + ex.toString());
		}
	}


	/**
	 * Rising-edge phase: write() is called on every block and register first, then update() on
	 * each in the same order, so no update() runs until every write() for this edge has run.
	 */
	protected void processStateFase1() {
		/* update the controller and datapath */
		mpMI.write();
		mpCC.write();
		mpBusca.write();
		rmi_ri.write();
		rmi_add.write();
		rmi_valid.write();
		mpRB.write();
		mpCtl.write();
		rop_barr_a.write();
		rop_barr_b.write();
		rop_ind_c.write();
		rop_add.write();
		rop_control.write();
		rop_mpc.write();
		rop_valid.write();
		mpAlu.write();
		rsa_saida_alu.write();
		rsa_ind_c.write();
		rsa_add.write();
		rsa_control.write();
		rsa_mpc.write();
		rsa_flags.write();
		rsa_valid.write();
		mpWR.write();
		mpExp.write();
		mpDC.write();

		mpMI.update();
		mpCC.update();
		mpBusca.update();
		rmi_ri.update();
		rmi_add.update();
		rmi_valid.update();
		mpRB.update();
		mpCtl.update();
		rop_barr_a.update();
		rop_barr_b.update();
		rop_ind_c.update();
		rop_add.update();
		rop_control.update();
		rop_mpc.update();
		rop_valid.update();
		mpAlu.update();
		rsa_saida_alu.update();
		rsa_ind_c.update();
		rsa_add.update();
		rsa_control.update();
		rsa_mpc.update();
		rsa_flags.update();
		rsa_valid.update();
		mpWR.update();
		mpExp.update();
		mpDC.update();
	}

	/**
	 * Falling-edge phase: it only records the breakpoint flag and runs mpMI's second phase. In
	 * pipeline mode a breakpoint is marked when rsa_valid is 1; otherwise mpCtl.get(27) and
	 * mpBusca's I_OK_M must both be 1.
	 */
	protected void processStateFase2() {
		/* Break point on entering one state */
		if (mpRB.pipeline())
			breakPointPlace = rsa_valid.get() == 1;
		else breakPointPlace= (mpCtl.get(27) == 1 && mpBusca.getI_OK_M().get() == 1);

		mpMI.update_second_clk_fase();
	}
}
