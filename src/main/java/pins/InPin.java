/*
 * Input pin that can be tied to a constant instead of following its connection. fixedToStatus
 * holds FREE, FIXED_0 or FIXED_1 and is saved and loaded under the pinValueFixed JSON field. While
 * it is not FREE, getSignalValue returns a constant and updateSignal and handleEvent ignore the
 * connection. The pin never drives a signal: getSignal returns a default SSignal and
 * setDelayedSignalValue always throws.
 */
package pins;

import com.fasterxml.jackson.core.JsonGenerator;

import core.IPinRun;
import core.InsufficientPrecedenceException;
import core.Module;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignal;
import core.SSignalConflictException;

import gef.GraphInPin;
import gef.GraphModule;

import java.io.IOException;

public class InPin extends Pin {

	private static final String FIELD_PIN_VALUE_FIXED = "pinValueFixed";

	public static final String FREE="-";
	public static final String FIXED_0="0";
	public static final String FIXED_1="1";

	/**
	 * Any value other than FREE counts as fixed, and only FIXED_0 reads as zero.
	 */
	protected String fixedToStatus;

	public InPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
		fixedToStatus = FREE;
	}

	public InPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, null);
	}

	public InPin(Module container, String name, int nbits,
			Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}

	public InPin(Module container, String name, int nbits,
			Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.LEFT, shape, null);
	}

	public InPin(Module container, String name, int nbits,
			Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}

	public InPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, pRun);
	}

	public InPin(Module container, SJsonParser jParser)
			throws IOException, SJsonParserException {
		super(container, jParser);
		// Read from the parser rather than set to FREE as in the other constructors.
		fixedToStatus = jParser.readStringField(FIELD_PIN_VALUE_FIXED);
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeStringField(FIELD_PIN_VALUE_FIXED, getFixedToStatus());
	}

	@Override
	public void resetSim() {
		super.resetSim();
		// A free pin loses its value on reset; a fixed pin keeps it and marks its container
		// modified instead.
		if (!isPinValueFixed()) {
			fSignalValue = -1;
			nextSignalValue = -1;
		} else {
			getContainerModule().setModified();
		}
	}

	@Override
	public GraphInPin getNewGraphPin(GraphModule graphModuleContainer) {
		graphPin = new GraphInPin(graphModuleContainer, this);
		return (GraphInPin)graphPin;
	}

	@Override
	public GraphInPin getGraphPin() {
		// The cast assumes graphPin was created by getNewGraphPin.
		return (GraphInPin) graphPin;
	}

	public boolean isPinValueFixed() {
		return !fixedToStatus.equals(FREE);
	}

	@Override
	public String getFixedToStatus() {
		return fixedToStatus;
	}

	public void changeFixedToStatus(String fixedToString) {
		fixedToStatus = fixedToString;
		// Sets the pin's value to match the status: FREE clears it to -1, FIXED_0 gives 0, FIXED_1
		// gives maxValueNBits(). Any other string is stored but leaves fSignalValue unchanged. The
		// graph pin is then told of the new status.
		if (fixedToString.equals(FREE)) {
			fSignalValue = -1;
		} else if (fixedToString.equals(FIXED_0)) {
			fSignalValue = 0;
		} else if (fixedToString.equals(FIXED_1)) {
			fSignalValue = maxValueNBits();
		}
		getGraphPin().changeFixedToStatus(fixedToString);
	}

	@Override
	public boolean hasAnyChange(
			int pinFirstBit, int connectionFirstBit, String fixedToString) {
		boolean changes = false;
		// A null fixedToString means no status was requested, so it cannot count as a change.
		if (fixedToString != null) changes = !fixedToString.equals(fixedToStatus);
		return changes || super.hasAnyChange(
				pinFirstBit, connectionFirstBit, fixedToString);
	}

	@Override
	public void updatePinData(
			int pinFirstBit, int connectionFirstBit, String fixedToString) {
		super.updatePinData(pinFirstBit, connectionFirstBit, fixedToString);
		// The status is applied after the parent update, and only when one was given.
		if (fixedToString != null) changeFixedToStatus(fixedToString);
	}

	@Override
	public void setDelayedSignalValue(int signalValue, int delay)
			throws SSignalConflictException {
		throw new SSignalConflictException();
	}

	@Override
	public int getSignalValue() throws SSignalConflictException {
		if (isPinValueFixed()) {
			if (fixedToStatus.equals(FIXED_0)) {
				return 0;
			}
			// Any fixed status other than FIXED_0 returns maxValueNBits().
			return maxValueNBits();
		}
		return super.getSignalValue();
	}

	@Override
	public SSignal getSignal() {
		return new SSignal();
	}

	@Override
	public void updateSignal(SSignal signal)
			throws InsufficientPrecedenceException {
		if (!isPinValueFixed()) {
			super.updateSignal(signal);
		}
	}

	@Override
	public void handleEvent(int signalValue) {
		if (!isPinValueFixed()) {
			super.handleEvent(signalValue);
		}
	}
}
