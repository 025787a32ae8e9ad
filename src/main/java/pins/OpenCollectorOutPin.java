/*
 * Output pin whose getSignal emits 0 at strength 2 and 1 at the weaker strength 1. Everything
 * else, including getMinLinkBits and the ignored updateSignal, comes from OutPin.
 */
package pins;

import core.IPinRun;
import core.Module;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignal;

import java.io.IOException;

public final class OpenCollectorOutPin extends OutPin {

	public OpenCollectorOutPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
	}

	/**
	 * Shorter constructors default to RIGHT, RECT and a null run hook.
	 */
	public OpenCollectorOutPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.RIGHT, Pin.Shape.RECT, null);
	}

	public OpenCollectorOutPin(Module container, String name, int nbits,
			Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}

	public OpenCollectorOutPin(Module container, String name, int nbits,
			Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.RIGHT, shape, null);
	}

	public OpenCollectorOutPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}

	public OpenCollectorOutPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.RIGHT, Pin.Shape.RECT, pRun);
	}

	public OpenCollectorOutPin(Module container, SJsonParser jParser)
			throws IOException, SJsonParserException {
		super(container, jParser);
	}

	/* inherit getMinLinkBits() from superclass */

	@Override
	public SSignal getSignal() {
		// low level is emitted with the stronger level, high with the weaker one
		if (fSignalValue == 0) {
			return new SSignal(2, 0, getPinToConnMask());
		}
		// Only the single value 1 counts as high; it is mapped through getPinToConnValue(1)
		// whatever the pin width.
		if (fSignalValue == 1) {
			int value = getPinToConnValue(1);
			return new SSignal(1, value, getPinToConnMask());
		}
		// An undriven -1 and any value above 1, such as 3 on a two-bit pin, fall through to a
		// default SSignal.
		return new SSignal();
	}

	/* inherit updateSignal(SSignal) from superclass */
}
