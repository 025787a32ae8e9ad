package modules;

import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.Pin;

/**
 * Module that represents a NAND gate.
 * This is just an AND gate with an inverted output.
 *
 */
public class ModuleNAND extends ModuleAND {

	/**
	 * Name of the module.
	 */
	private static final String MODULE_NAND_NAME = "NAND";

	/**
	 * Constructor.
	 *
	 * @param name Instance name.
	 * @param nBits NBits for input and output.
	 * @param defaultNInputs Default number of inputs.
	 */
	public ModuleNAND(String name, int nBits, int defaultNInputs) {
		super(name, nBits, defaultNInputs);

		// The shape for the output pin
		outPin.setShape(Pin.Shape.CIRCLE);
	}

	/**
	 * Constructor with default parameters:
	 * 1 bit input and 2 inputs.
	 */
	public ModuleNAND() {
		this(MODULE_NAND_NAME, 1, 2);
	}

	/**
	 * Constructor used when loading circuit data from a JSON file.
	 *
	 * @param jParser JsonParser from where data is loaded.
	 * @throws IOException
	 * @throws SJsonParserException
	 */
	public ModuleNAND(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
	}

	@Override
	public void update() throws SSignalConflictException {
		// Computes the inherited AND, then inverts it.
		result = getInitialValue();
		for (int i = 0; i < getNInputs(); i++) {
			result = operation(result, nInputPinsArray[i].getSignalValue());
		}

		// Java's ~ flips all 32 bits, so the mask keeps the result within nBits. For 1 bit with
		// inputs 1 and 1: ~1 & 1 = 0.
		outPin.setDelayedSignalValue(~result & maxValueNBits(), moduleDelay);
	}
}
