/*
 * Input pin that passes only nonzero values on to its module. changeValue drops zero, stamps the
 * simulator time for any other value, and calls modify on the container only while the pin is
 * active and the container reports itself enabled.
 */
package pins;

import core.IPinRun;
import core.InsufficientPrecedenceException;
import core.Module;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

public class EdgeTriggerPin extends InPin {

	public EdgeTriggerPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
	}

	/**
	 * Shorter constructors fill in LEFT, RECT and a null run hook and delegate to the full
	 * constructor.
	 */
	public EdgeTriggerPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, null);
	}

	public EdgeTriggerPin(Module container, String name, int nbits,
			Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}

	public EdgeTriggerPin(Module container, String name, int nbits,
			Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.LEFT, shape, null);
	}

	public EdgeTriggerPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}

	public EdgeTriggerPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, pRun);
	}

	public EdgeTriggerPin(Module container, SJsonParser jParser)
			throws IOException, SJsonParserException {
		super(container, jParser);
	}

	@Override
	protected void changeValue(int v) throws InsufficientPrecedenceException {
		// A zero value returns before fTime is set, so fTime keeps the time of the last nonzero
		// value.
		if (v == 0) return;

		fTime = fSimulator.getTime();
		Module mod = getContainerModule();
		if (fActive && mod != null && mod.isEnable()) {
			modify(mod, v);
		}
	}
}
