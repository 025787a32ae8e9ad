package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.TristateOutPin;

import cynoTor.SimGuiInput;

/**
 * ModuleHexaInput drives its value, given as hexadecimal digits, on a
 * tristate output pin.
 */
public class ModuleHexaInput extends ModuleHexaDigits {
	/* Module configurable parts names */
	private static final String	MODULE_HEXA_INPUT_NAME = "Hexadecimal input";

	/** The output pin where the value is driven. */
	private TristateOutPin outPin;

	/**
	 * Initializes a new <code>ModuleHexaInput</code> with the given parameters.
	 * 
	 * @param name the name of the specific module
	 * @param nHexaDigits the number of hexadecimal digits
	 */
	public ModuleHexaInput(String name, int nHexaDigits) {
		super(name, nHexaDigits, N_BITS_HEXA_DIGIT);
		// The output width always uses 4 bits per digit here. For example, 2 digits give an 8-bit
		// output.
		outPin = new TristateOutPin(this, "OUT", nHexaDigits * N_BITS_HEXA_DIGIT);
	}

	/**
	 * Initializes a new <code>ModuleHexaInput</code> with the default values.
	 * 
	 * @see modules.ModuleHexaInput#ModuleHexaInput(java.lang.String, int)
	 */
	public ModuleHexaInput() {
		this(MODULE_HEXA_INPUT_NAME, 1);
	}

	/**
	 * Initializes the <code>ModuleHexaInput</code> from a JSON parser. It assumes
	 * jParser points to the start object of a JSON object.
	 * 
	 * @param jParser the JSON parser for the modules being created
	 * 
	 * @throws IOException if there is an error reading the JSON parser
	 * @throws SJsonParserException if the JSON data is not correctly formatted
	 */
	public ModuleHexaInput(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		// The key "outPin" must match the one written in savePersistentData.
		outPin = (TristateOutPin)createAndLoadComponent(this, jParser, "outPin");
	}

	/**
	 * @see modules.ModuleHexaDigits#savePersistentData(JsonGenerator jGen)
	 */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		outPin.save(jGen, "outPin");
	}

	/**
	 * @see modules.ModuleHexaDigits#resetSim()
	 */
	@Override
	public void resetSim() {
		// The superclass reset runs first. setTristate then makes the output active and marks the
		// module modified.
		super.resetSim();
		/* The output starts active */
		setTristate(false);
	}

	/**
	 * @see modules.ModuleWithSimGuiValue#getNewSimGui()
	 */
	@Override
	protected SimGuiInput getNewSimGui() { return new SimGuiInput(this); }

	/**
	 * @see modules.ModuleWithSimGuiValue#getSimGui()
	 */
	@Override
	public SimGuiInput getSimGui() {return (SimGuiInput)super.getSimGui(); }
	
	/**
	 * Updates tristate mode.
	 * 
	 * @param tristate the new tristate mode
	 */
	public void setTristate(boolean tristate) {
		// Entering tristate uses moduleDelay, while returning to active mode takes no delay
		// argument.
		if (tristate)
			outPin.setTristate(moduleDelay);
		else
			outPin.setModeActive();
		
		// The module is marked modified on every call, even when the mode did not change.
		this.setModified();
	}
	
	/**
	 * Returns the tristate mode value.
	 * 
	 * @return tristate mode value
	 */
	public boolean isTristate() { return outPin.isTristate(); }

	@Override
	public void update() {
		/* Update the output pin signal */
		if (!outPin.isTristate())
			try {
				// value is driven without masking to the pin width.
				outPin.setDelayedSignalValue(value, moduleDelay);
			} catch (SException ex) {
				// An SException is printed and swallowed, so update never throws.
				System.err.println("ModuleHexaInput: " + ex.toString());
			}
	}
	
	/**
	 * Changes the number of hex digits.
	 */
	@Override
	public void changeNHexaDigits(int nDigits) {
		super.changeNHexaDigits(nDigits);
		// The width changes first, then the output pin is resized to match.
		outPin.changeElementNBits(nDigits * getNBitsPerDigit());
	}
	
}
