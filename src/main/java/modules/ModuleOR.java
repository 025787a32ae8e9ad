package modules;

import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

/**
 * A module that represents an OR gate.
 * This is a gate with N input pins
 * and 1 output pin.
 *
 */

public class ModuleOR extends ModuleGate {

	// Module names

	/**
	 * OR gate instance name.
	 */
	private static final String MODULE_OR_NAME = "OR";

	/**
	 * Constructor.
	 *
	 * @param name The instance name for this module.
	 * @param nBits Number of bits in input and output pins.
	 * @param defaultNInputs Default number of inputs.
	 */
	public ModuleOR(String name, int nBits, int defaultNInputs) {
		super(name, nBits, defaultNInputs);
	}

	/**
	 * Constructor with default parameters.
	 */
	public ModuleOR() {
		this(MODULE_OR_NAME, 1, 2);
	}

	/**
	 * Constructor used when loading an existing circuit.
	 *
	 * @param jParser JsonParser from where data is loaded.
	 * @throws IOException
	 * @throws SJsonParserException
	 */
	public ModuleOR(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
	}

	@Override
	protected int operation(int a, int b) {
		// OR is applied pairwise across the inputs, starting from getInitialValue().
		return a | b;
	}

	@Override
	protected int getInitialValue() throws SSignalConflictException {
		// 0 is the identity for OR, so a single input passes through unchanged.
		return 0;
	}
}
