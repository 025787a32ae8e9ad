package modules;

import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.Pin;

/**
 * A module representing a NOT gate with an enable
 * input that puts its output in tristate when disabled.
 *
 */
public class ModuleNOTTri extends ModuleBufferTristate {

	/**
	 * Name of the module.
	 */
	private static final String MODULE_NOT_TRISTATE_NAME = "NOT tristate";

	/**
	 * Constructor.
	 *
	 * @param name The instance name.
	 * @param nBits Each pin and element bits.
	 */
	public ModuleNOTTri(String name, int nBits) {
		super(name, nBits);

		// The shape for the output pin
		outPin.setShape(Pin.Shape.CIRCLE);
	}

	/**
	 * Constructor with default parameters: 1 Bit width.
	 */
	public ModuleNOTTri() {
		this(MODULE_NOT_TRISTATE_NAME, 1);
	}

	/**
	 * Constructor used when loading form disk.
	 *
	 * @throws IOException
	 * @throws SJsonParserException
	 */
	public ModuleNOTTri(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
	}

	@Override
	public void update() throws SException {
		// Only an enable value of 1 drives the output; any other value tristates it.
		if (enablePin.getSignalValue() == 1) {
			// With enable, we do the NOT
			outPin.setModeActive();
			outPin.setDelayedSignalValue(~inPin.getSignalValue() & maxValueNBits(), moduleDelay);
		}
		else {
			outPin.setTristate(moduleDelay);
		}
	}
}
