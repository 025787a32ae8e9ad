/*
 * Models a text screen reached through a read-write slave bus. executeWriteCommand records the
 * written word and whether it went to the control address, then forwards it to the window if one
 * exists. executeReadCommand returns the character last stored with setLastReadChar. The
 * ModuleExtensionTextScreen and the bus interface are linked both ways, and update only runs the
 * bus interface's update.
 */
package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.EnPin;
import pins.InPin;
import pins.Pin;

import cynoTor.SimGuiScreen;

public class ModuleTextScreen extends ModuleWithSimGui {
	
	/****************************** Fields ******************************/
	
	private static final String MODULE_TEXT_SCREEN_NAME = "Text screen";

	/**
	 * Minimum width of a control-word part, passed to the text-screen extension.
	 */
	private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;
	
	
	/**
	 * JSON key of the enable pin, shared by savePersistentData and the parser constructor.
	 */
	private static final String FIELD_ENABLE_PIN = "enPin";
	
	
	/**
	 * Built as a one-bit EnPin named EN, and read back from JSON as an InPin.
	 */
	protected InPin enPin;
	protected ModuleExtensionSlaveBusReadWrite busInterface;
	protected ModuleExtensionTextScreen addressableControl;

	
	/**
	 * Flag indicating if the last character written
	 * into the control register was a control character.
	 */
	private boolean controlo;
	
	
	/**
	 * Value returned by executeReadCommand. It is -1 after transient init, 65535 after resetSim,
	 * and otherwise the last value given to setLastReadChar.
	 */
	private int lastReadChar;
	/**
	 * Last word passed to executeWriteCommand, or -1 before any write.
	 */
	private int lastCharToWrite;
	
	
	/****************************** Constructors ******************************/

	
	public ModuleTextScreen(String name, int dataNBits, int addrNBits, boolean swaSupport, int nParts, String endian) {
		super(name, dataNBits);
		enPin = new EnPin(this, "EN", 1);
		// The addressable control is built first because the bus interface constructor takes it;
		// setSlaveBus then completes the link.
		addressableControl = new ModuleExtensionTextScreen(this, null, "addressable data", dataNBits, addrNBits, swaSupport, nParts, MIN_CONTROL_WORD_PART_WIDTH, endian);
		// Without sub-word access the bus has one part.
		busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, "bus interface", dataNBits, addrNBits, swaSupport ? nParts : 1, Pin.Side.RIGHT);
		addressableControl.setSlaveBus(busInterface);
	}
	
	
	public ModuleTextScreen() {
		// Defaults are 16-bit words, one address bit (so addresses 0 and 1), no sub-word access,
		// one part, and big-endian order.
		this(MODULE_TEXT_SCREEN_NAME, 16, 1, false, 1, "Big-Endian");
	}
	
	
	public ModuleTextScreen(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		enPin = (InPin) createAndLoadComponent(this, jParser, FIELD_ENABLE_PIN);
		// Read in the order savePersistentData writes: enable pin, addressable control, then bus
		// interface.
		addressableControl = (ModuleExtensionTextScreen) createAndLoadComponent(this, jParser, "addressable control");
		busInterface = (ModuleExtensionSlaveBusReadWrite) createAndLoadComponent(this, jParser, "bus interface");
		// The loaded bus interface is pointed at the loaded control before the control is told its
		// bus.
		busInterface.setAddressableWords(addressableControl);
		addressableControl.setSlaveBus(busInterface);
	}

	
	/****************************** JSON support ******************************/

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		enPin.save(jGen, FIELD_ENABLE_PIN);
		addressableControl.save(jGen, "addressable control");
		busInterface.save(jGen, "bus interface");
	}

	
	
	
	
	/****************************** Gui access ******************************/

	@Override
	protected void initTransientData() {
		super.initTransientData();
		controlo = false;
		lastReadChar = -1;
		lastCharToWrite = -1;
	}
	
	
	@Override
	public void resetSim() {
		super.resetSim();
		controlo = false;
		lastReadChar=65535;
		lastCharToWrite = -1;
	}
	
	
	@Override
	protected SimGuiScreen  getNewSimGui() {
		return new SimGuiScreen(this);
	}

	
	@Override
	public SimGuiScreen  getSimGui() {
		return (SimGuiScreen) super.getSimGui();
	}

	
	/****************************** General functionality ******************************/
	
	@Override
	public boolean canChangeElementNBits() {
		return false;
	}

	
	public int getLastCharToWrite() {
		return lastCharToWrite;
	}
	
	
	public boolean lastCharIsControlo() {
		return controlo;
	}
	
	
	public int getLastReadChar() {
		return lastReadChar;
	}

	
	public void setLastReadChar(int lastReadChar) {
		this.lastReadChar = lastReadChar;
		// Marked modified so the module is updated after a new character is stored.
		setModified();
	}
	
	
	public int executeReadCommand(int commandIndex) {
		// The command index is not used, so every address reads back lastReadChar.
		return lastReadChar;
	}
	
	
	/**
	 * A word written at address 1 is a control word (cursor position); any other is a character.
	 */
	public void executeWriteCommand(int commandIndex, int value) {
		// Index 1 sets controlo to true; index 0 or any other index sets it to false. The value is
		// stored in either case.
		controlo = commandIndex == 1;
		lastCharToWrite = value;
		// The window message is built and executed only if a window exists. Either way,
		// getLastCharToWrite and lastCharIsControlo still report the write.
		if (getTrueSimGui() != null)
			getSimGui().getUpdateMsg(controlo, value).execute();
	}

	
	/****************************** Behaviour ******************************/

	@Override
	protected boolean getStabilityCondition() {
		// This component always presents its output immediately
		return true;
	}

	
	@Override
	public void update() throws SException {
		// An update consists only of the bus interface's update; the module adds no signal work of
		// its own.
		busInterface.update();
	}	

}
