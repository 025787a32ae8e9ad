/*
 * Output pin that drives its connection and ignores signals coming back. getSignal maps
 * fSignalValue through getPinToConnValue and emits it at strength 2 on getPinToConnMask(), or
 * emits a default SSignal when the value is -1.
 */
package pins;

import core.IPinRun;
import core.InsufficientPrecedenceException;
import core.Module;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignal;

import java.io.IOException;

public class OutPin extends Pin {

	public OutPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
	}

	/**
	 * Shorter constructors default to RIGHT, RECT and a null run hook.
	 */
	public OutPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.RIGHT, Pin.Shape.RECT, null);
	}

	public OutPin(Module container, String name, int nbits,
			Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}

	public OutPin(Module container, String name, int nbits,
			Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.RIGHT, shape, null);
	}

	public OutPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}

	public OutPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.RIGHT, Pin.Shape.RECT, pRun);
	}

	public OutPin(Module container, SJsonParser jParser)
			throws IOException, SJsonParserException {
		super(container, jParser);
	}

	/**
	 * Reports 1 as the minimum number of link bits, which OpenCollectorOutPin inherits.
	 */
	@Override
	public int getMinLinkBits() {
		return 1;
	}

	@Override
	public SSignal getSignal() {
		if (fSignalValue == -1) {
			return new SSignal();
		}
		int value = getPinToConnValue(fSignalValue);
		return new SSignal(2, value, getPinToConnMask());
	}

	/**
	 * The body is empty, so incoming signals never change an output pin's value.
	 */
	@Override
	public void updateSignal(SSignal signal)
			throws InsufficientPrecedenceException {
	}
}
