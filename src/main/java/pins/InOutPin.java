/*
 * Bidirectional pin whose isOutput flag decides which half of the pin behaviour is live. In input
 * mode it accepts updateSignal and reads through getSignalValue. In output mode it drives the
 * connection through getSignal and accepts handleEvent, while getSignalValue throws. setModeOutput
 * and setModeInput switch the flag and hand the value over between the pin and its connection.
 */
package pins;

import core.IPinRun;
import core.InsufficientPrecedenceException;
import core.Module;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignal;
import core.SSignalConflictException;

import java.io.IOException;

public class InOutPin extends Pin {

	/**
	 * False after initTransientData and resetSim, so a new or reset pin starts as an input.
	 */
	protected boolean isOutput;

	public InOutPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
	}

	/**
	 * Shorter constructors default to RIGHT, RECT and a null run hook.
	 */
	public InOutPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.RIGHT, Pin.Shape.RECT, null);
	}

	public InOutPin(Module container, String name, int nbits,
			Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}

	public InOutPin(Module container, String name, int nbits,
			Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.RIGHT, shape, null);
	}

	public InOutPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}

	public InOutPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.RIGHT, Pin.Shape.RECT, pRun);
	}

	public InOutPin(Module container, SJsonParser jParser)
			throws IOException, SJsonParserException {
		super(container, jParser);
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
		isOutput = false;
	}

	@Override
	public void resetSim() {
		super.resetSim();
		isOutput = false;
	}

	public void setModeOutput() {
		// Acts only on a real mode change, so a second call does nothing. Seeding both
		// fSignalValue and nextSignalValue from the connection's last signal makes the pin start
		// out driving what the net already carried.
		if (!isOutput) {
			isOutput = true;
			if (fConnection != null) {
				fSignalValue = fConnection.getLastSignal();
				nextSignalValue = fSignalValue;
			}
		}
	}

	public void setModeInput(int delay) {
		// On leaving output mode the connection is asked to schedule a modify for this pin after
		// the given delay.
		if (isOutput) {
			isOutput = false;
			if (fConnection != null) {
			    fConnection.setDelayedModify(this, delay);
			}
		}
	}

	public boolean isOutput() {
		return isOutput;
	}

	@Override
	public void setDelayedSignalValue(int signalValue, int delay)
			throws SSignalConflictException {
		super.setDelayedSignalValue(signalValue, delay);
	}

	@Override
	public int getSignalValue() throws SSignalConflictException {
		if (isOutput) {
			throw new SSignalConflictException();
		}
		return super.getSignalValue();
	}

	@Override
	public SSignal getSignal() {
		if (isOutput) {
			// -1 marks an undriven value and yields a default SSignal; a driven value goes out at
			// strength 2 on the pin's mask.
			if (fSignalValue == -1) {
				return new SSignal();
			}
			int value = getPinToConnValue(fSignalValue);
			return new SSignal(2, value, getPinToConnMask());
		}
		return new SSignal();
	}

	@Override
	public void updateSignal(SSignal signal)
			throws InsufficientPrecedenceException {
		if (!isOutput) {
			super.updateSignal(signal);
		}
	}

	@Override
	public void handleEvent(int signalValue) {
		if (isOutput) {
			super.handleEvent(signalValue);
		}
	}
}
