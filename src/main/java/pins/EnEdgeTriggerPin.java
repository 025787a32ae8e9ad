/*
 * Input pin with the same zero filter as the edge-trigger pin, but it calls modify on its
 * container whatever the container's enable state. changeValue drops zero, records the simulator
 * time for other values, then needs only an active pin and a non-null container.
 */
package pins;

import core.IPinRun;
import core.InsufficientPrecedenceException;
import core.Module;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

public class EnEdgeTriggerPin extends InPin {

	public EnEdgeTriggerPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
	}

	/**
	 * Shorter constructors fill in LEFT, RECT and a null run hook.
	 */
	public EnEdgeTriggerPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, null);
	}

	public EnEdgeTriggerPin(Module container, String name, int nbits,
			Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}

	public EnEdgeTriggerPin(Module container, String name, int nbits,
			Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.LEFT, shape, null);
	}

	public EnEdgeTriggerPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}

	public EnEdgeTriggerPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, pRun);
	}

	public EnEdgeTriggerPin(Module container, SJsonParser jParser)
			throws IOException, SJsonParserException {
		super(container, jParser);
	}

	@Override
	protected void changeValue(int v) throws InsufficientPrecedenceException {
		// Returning here also skips the time stamp, so fTime reflects only nonzero values.
		if (v == 0) return;

		fTime = fSimulator.getTime();
		Module mod = getContainerModule();
		// There is no isEnable check here, so v = 1 reaches modify even while the container is
		// disabled.
		if (fActive && mod != null) {
			modify(mod, v);
		}
	}
}
