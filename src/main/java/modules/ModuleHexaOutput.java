package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.InPin;

import cynoTor.SimGuiOutput;

/**
 * ModuleHexaOutput displays the input value as hexadecimal digits.
 */
public class ModuleHexaOutput extends ModuleHexaDigits {
	/* Module configurable parts names */
	private static final String	MODULE_HEXA_OUTPUT_NAME = "Hexadecimal output";
	
	/** The input pin where the displayed value is read. */
	protected InPin inPin;
	
	/**
	 * Initializes a new <code>ModuleHexaOutput</code> with the given parameters.
	 * 
	 * @param name the name of the specific module
	 * @param nHexaDigits the number of hexadecimal digits
	 */
	public ModuleHexaOutput(String name, int nHexaDigits) {
		super(name, nHexaDigits, N_BITS_HEXA_DIGIT);
		// The input pin has 4 bits per digit. For example, 2 digits give 8 bits.
		inPin = new InPin(this, "IN", nHexaDigits * N_BITS_HEXA_DIGIT);
	}
	
	/**
	 * Initializes a new <code>ModuleHexaOutput</code> with the default values.
	 * 
	 * @see modules.ModuleHexaOutput#ModuleHexaOutput(java.lang.String, int)
	 */
	public ModuleHexaOutput() {
		this(MODULE_HEXA_OUTPUT_NAME, 1);
	}
	
	/**
	 * Initializes the <code>ModuleHexaOutput</code> from a JSON parser. It assumes
	 * jParser points to the start object of a JSON object.
	 * 
	 * @param jParser the JSON parser for the modules being created
	 * 
	 * @throws IOException if there is an error reading the JSON parser
	 * @throws SJsonParserException if the JSON data is not correctly formatted
	 */
	public ModuleHexaOutput(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		// The key "inPin" must match the one written in savePersistentData.
		inPin = (InPin)createAndLoadComponent(this, jParser, "inPin");
	}
	
	/**
	 * @see modules.ModuleHexaDigits#savePersistentData(JsonGenerator jGen)
	 */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		inPin.save(jGen, "inPin");
	}
	
	/**
	 * @see modules.ModuleWithSimGuiValue#getNewSimGui()
	 */
	@Override
	protected SimGuiOutput getNewSimGui() { return new SimGuiOutput(this); }

	/**
	 * @see modules.ModuleWithSimGuiValue#getSimGui()
	 */
	@Override
	public SimGuiOutput getSimGui() { return (SimGuiOutput)super.getSimGui(); }
	
	/**
	 * The pin is read on every update, even without a GUI. An SException from that read propagates
	 * to the caller.
	 */
	@Override
	public void update()
	throws SException {
		/* Read the input pin */
		value = inPin.getSignalValue();
		
		// The GUI is refreshed only when getTrueSimGui returns one.
		if (getTrueSimGui() != null)
			getSimGui().updateGui();
	}
	
	/**
	 * Changes the number of hex digits.
	 */
	@Override
	public void changeNHexaDigits(int nDigits) {
		super.changeNHexaDigits(nDigits);
		// The width changes first, then the input pin is resized to match.
		inPin.changeElementNBits(nDigits * getNBitsPerDigit());
	}
	
}
