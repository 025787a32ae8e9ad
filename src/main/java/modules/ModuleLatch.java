package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.InPin;
import pins.Pin;
import pins.TristateOutPin;

/**
 * Level-sensitive latch with an active-low clear, an enable gate and a tristate output controlled
 * by OUT_ENABLE.
 */
public class ModuleLatch extends Module {

	// Keys of the loaded JSON objects
	private static final String FIELD_CLOCK_IN_PIN = "clockInPin";
	/**
	 * These keys are stored in saved files, so renaming one breaks loading of existing circuits.
	 */
	private static final String FIELD_OUTPU_ENABLE_PIN = "oePin";
	private static final String FIELD_CLEAR_PIN = "clearPin";
	private static final String FIELD_ENABLE_PIN = "enablePin";

	private static final String MODULE_LATCH_NAME = "Latch";
	private static final String CLOCK_IN_PIN_NAME = "CLOCK_IN";
	private static final String OUTPUT_ENABLE_PIN_NAME = "OUT_ENABLE";
	private static final String CLEAR_PIN_NAME = "CLEAR";
	private static final String ENABLE_PIN_NAME = "ENABLE";

	// ---------------------------- Attributes -----------------------------

	// Pins
	protected InPin clockInPin;
	protected InPin inPin;
	protected TristateOutPin outPin;
	protected InPin oePin;
	protected InPin clearPin;
	protected InPin enablePin;

	// Module own
	protected int lastValue;	// Last clocked value

	// -------------------------- Constructors -----------------------------

	/**
	 * Create a new Latch module
	 *
	 * @param name    Name of the module
	 * @param nBits   Number of bits of the module
	 */
	public ModuleLatch(String name, int nBits) {
		super(name, nBits);

		// Pins initialization
		clockInPin = new InPin(this, CLOCK_IN_PIN_NAME, 1);
		inPin = new InPin(this, "IN", nBits);
		outPin = new TristateOutPin(this, "OUT", nBits);
		oePin = new InPin(this, OUTPUT_ENABLE_PIN_NAME, 1);
		// CLEAR is active low, which the circle shape marks; update clears the stored value while
		// this pin reads 0.
		clearPin = new InPin(this, CLEAR_PIN_NAME, 1, Pin.Shape.CIRCLE);
		enablePin = new InPin(this, ENABLE_PIN_NAME, 1);
	}

	/**
	 * Create default Latch module
	 */
	public ModuleLatch() {
		// The default latch is 1 bit wide.
		this(MODULE_LATCH_NAME, 1);
	}

	/**
	 * Create a Latch module and load its data from a JParser
	 *
	 * @param jParser JParser where the JSON Object is parsed
	 * @throws IOException IO operations failed or were interrupted
	 * @throws SJsonParserException JSON exception
	 */
	public ModuleLatch(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);

		// Read pins from the jParser
		clockInPin = (InPin) createAndLoadComponent(this, jParser, FIELD_CLOCK_IN_PIN);
		inPin = (InPin) createAndLoadComponent(this, jParser, "inPin");
		outPin = (TristateOutPin) createAndLoadComponent(this, jParser, "outPin");
		oePin = (InPin) createAndLoadComponent(this, jParser, FIELD_OUTPU_ENABLE_PIN);
		clearPin = (InPin) createAndLoadComponent(this, jParser, FIELD_CLEAR_PIN);
		enablePin = (InPin) createAndLoadComponent(this, jParser, FIELD_ENABLE_PIN);
	}

	// ----------------------------- Methods -------------------------------

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);

		// Save pins
		clockInPin.save(jGen, FIELD_CLOCK_IN_PIN);
		inPin.save(jGen, "inPin");
		outPin.save(jGen, "outPin");
		oePin.save(jGen, FIELD_OUTPU_ENABLE_PIN);
		clearPin.save(jGen, FIELD_CLEAR_PIN);
		enablePin.save(jGen, FIELD_ENABLE_PIN);
	}

	// ------------------------------ Simulation methods ---------------------------

	@Override
	protected void initTransientData() {
		super.initTransientData();
		lastValue = 0;
	}

	@Override
	public void resetSim() {
		super.resetSim();
		// OUT may have been left tristate by the last update, so reset returns it to driving mode.
		outPin.setModeActive();
		lastValue = 0;
	}

	/**
	 * CLEAR is tested first, so it overrides clock and enable. While clock and enable are both 1,
	 * the latch follows IN; otherwise it holds lastValue.
	 */
	@Override
	public void update() throws SSignalConflictException {
		//In case the CLEAR pin is LOW, the value saved is reset.
		if (clearPin.getSignalValue() == 0)
			lastValue = 0;
		//If the clock in pin is HIGH and the ENABLE pin is HIGH, it takes the input value as its own.
		else if (clockInPin.getSignalValue() == 1 && enablePin.getSignalValue() == 1)
			lastValue = inPin.getSignalValue();

		//Draw the last value in case the OUT ENABLE is HIGH, else it goes tristate
		if (oePin.getSignalValue() == 1) {
			// The pin must leave tristate before a value can be driven onto it.
			if (outPin.isTristate())
				outPin.setModeActive();
			outPin.setDelayedSignalValue(lastValue, moduleDelay);
		}else {
			// The stored value is kept while the output floats and reappears once OUT_ENABLE
			// returns to 1.
			outPin.setTristate(moduleDelay);
		}
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		inPin.changeElementNBits(nBits);
		// Clock, enable, clear and output-enable stay 1 bit wide; only data width changes.
		outPin.changeElementNBits(nBits);
	}
}
