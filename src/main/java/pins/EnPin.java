/*
 * Input pin that forwards every value change to its module, zero included. changeValue stamps the
 * simulator time and calls modify on the container whenever the pin is active and the container
 * exists, without consulting the container's enable state.
 */
package pins;

import core.IPinRun;
import core.InsufficientPrecedenceException;
import core.Module;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

public class EnPin extends InPin {

	public EnPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
	}

	/**
	 * Shorter constructors default to LEFT, RECT and a null run hook.
	 */
	public EnPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, null);
	}

	public EnPin(Module container, String name, int nbits,
			Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}

	public EnPin(Module container, String name, int nbits,
			Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.LEFT, shape, null);
	}

	public EnPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}

	public EnPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, pRun);
	}

	public EnPin(Module container, SJsonParser jParser)
			throws IOException, SJsonParserException {
		super(container, jParser);
	}

	@Override
	protected void changeValue(int v) throws InsufficientPrecedenceException {
		// Unlike the edge-trigger pins there is no zero filter, so v = 0 also updates fTime and
		// reaches modify.
		fTime = fSimulator.getTime();
		Module mod = getContainerModule();
		if (fActive && mod != null) {
			modify(mod, v);
		}
	}
}
