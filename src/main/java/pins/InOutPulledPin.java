/*
 * Bidirectional pin that adds a pull level for when nothing drives it. pulledValue is 1 for
 * pull-up, 0 for pull-down and -1 for open, and initTransientData and resetSim both reset it to
 * open. In input mode, reads fall back to it when the pin has no value and no connection. In
 * output mode it is emitted at the weaker strength 1 when fSignalValue is -1.
 */
package pins;

import core.IPinRun;
import core.Module;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignal;
import core.SSignalConflictException;

import java.io.IOException;

public class InOutPulledPin extends InOutPin {

	protected int pulledValue;

	public InOutPulledPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
	}

	public InOutPulledPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.RIGHT, Pin.Shape.RECT, null);
	}

	public InOutPulledPin(Module container, String name, int nbits,
			Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}

	public InOutPulledPin(Module container, String name, int nbits,
			Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.RIGHT, shape, null);
	}

	public InOutPulledPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}

	public InOutPulledPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.RIGHT, Pin.Shape.RECT, pRun);
	}

	public InOutPulledPin(Module container, SJsonParser jParser)
			throws IOException, SJsonParserException {
		super(container, jParser);
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
		setPullOpen();
	}

	@Override
	public void resetSim() {
		super.resetSim();
		setPullOpen();
	}

	public void setPullUp() {
		pulledValue = 1;
	}

	public void setPullDown() {
		pulledValue = 0;
	}

	public void setPullOpen() {
		pulledValue = -1;
	}

	@Override
	public int getSignalValue() throws SSignalConflictException {
		if (isOutput) {
			throw new SSignalConflictException();
		}
		if ((fSignalValue == -1) && (fConnection == null)) {
			// Returned as is, so an open pull gives -1 and a pull-up gives 1 even on a multi-bit
			// pin.
			return pulledValue;
		}
		return super.getSignalValue();
	}

	@Override
	public SSignal getSignal() {
		if (isOutput) {
			if (fSignalValue == -1) {
				// no driven value: fall back to the pull level
				switch (pulledValue) {
				case 0:
					return new SSignal(1, 0, getPinToConnMask());
				case 1:
					// Passing the mask as the value sets every bit the mask selects, at strength
					// 1.
					return new SSignal(1, getPinToConnMask(), getPinToConnMask());
				}
				// An open pull, or any pulledValue other than 0 or 1, emits a default SSignal.
				return new SSignal();
			}
			int value = getPinToConnValue(fSignalValue);
			return new SSignal(2, value, getPinToConnMask());
		}
		return new SSignal();
	}
}
