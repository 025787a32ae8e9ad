package modules;

import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.Pin;

/**
 * This module represents a NOR gate. It just
 * inverts the output of the OR gate.
 *
 */
public class ModuleNOR extends ModuleOR {

	/**
	 * Name of the module.
	 */
	private static final String MODULE_NOR_NAME = "NOR";

	/**
	 * Construct a new instance.
	 *
	 * @param name Just the name to give to this instance.
	 * @param nBits Number of bits for inputs/output/elements pins.
	 * @param defaultNInputs The default number of inputs for this module.
	 */
	public ModuleNOR(String name, int nBits, int defaultNInputs) {
		super(name, nBits, defaultNInputs);

		// The shape for the output pin
		outPin.setShape(Pin.Shape.CIRCLE);
	}

	/**
	 * Construct a new instance with default parameters.
	 */
	public ModuleNOR() {
		this(MODULE_NOR_NAME, 1, 2);
	}

	/**
	 * Constructor used when loading a new NOR.
	 * @throws IOException
	 * @throws SJsonParserException
	 */
	public ModuleNOR(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
	}

	@Override
	public void update() throws SSignalConflictException {
		// Computes the inherited OR, then inverts it.
		result = getInitialValue();
		for (int i = 0; i < getNInputs(); i++) {
			result = operation(result, nInputPinsArray[i].getSignalValue());
		}

		// The mask trims the 32-bit inversion to nBits. For 4 bits: 0101 | 0010 = 0111, which
		// inverts to 1000.
		outPin.setDelayedSignalValue(~result & maxValueNBits(), moduleDelay);
	}
}
