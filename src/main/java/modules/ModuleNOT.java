package modules;

import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.Pin;

/**
 * This module represents a NOT gate. It just
 * inverts its input.
 *
 */
public class ModuleNOT extends ModuleBuffer {

	/**
	 * Module name.
	 */
	private static final String MODULE_NOT_NAME = "NOT";

	/**
	 * Constructor.
	 *
	 * @param name Instance name.
	 * @param nBits Number of bits for this module,
	 *        it affects input pin and output pin.
	 */
	public ModuleNOT(String name, int nBits) {
		super(name, nBits);

		// The shape for the output pin
		outPin.setShape(Pin.Shape.CIRCLE);
	}

	/**
	 * Constructor with default parameters:
	 * {@link #MODULE_NOT_NAME} name and 1 bit.
	 */
	public ModuleNOT() {
		this(MODULE_NOT_NAME, 1);
	}

	/**
	 * Constructor used when loading a new NOT.
	 * @throws IOException
	 * @throws SJsonParserException
	 */
	public ModuleNOT(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
	}

	@Override
	public void update() throws SException {
		// ~ flips all 32 bits, and the mask keeps only nBits. For 1 bit, an input of 0 gives ~0 =
		// -1, and -1 & 1 = 1.
		outPin.setDelayedSignalValue(~inPin.getSignalValue() & maxValueNBits(), moduleDelay);
	}
}
