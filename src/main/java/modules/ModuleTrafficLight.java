/*
 * Latches the 3-bit ADDRESS input on each update and lets its traffic-light simulation GUI show
 * it. resetSim clears the latched value and fetches the GUI's update callback, which update runs
 * after each latch. Until a reset, initTransientData leaves the callback null, so updates only
 * store the value. The address pin is saved and reloaded under one field name.
 */
package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;
import core.RunningEvent;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.InPin;

import cynoTor.SimGuiTrafficLights;

public class ModuleTrafficLight extends ModuleWithSimGui{

	private static final String FIELD_ADDRESS_PIN = "addressPin";

	// Module name
	private static final String MODULE_TRAFFIC_LIGHT_NAME = "Traffic light";

	// Pin names
	private static final String ADDRESS_PIN_NAME = "ADDRESS";

	// Hardware
	protected InPin addressPin;

	// Transient data
	private RunningEvent updt;
	private int fValues;

	public ModuleTrafficLight(String name, int nBits) {
		super(name, nBits);
		// Three bits wide, so getValues can report at most 0 to 7.
		addressPin = new InPin(this, ADDRESS_PIN_NAME, 3);
	}

	public ModuleTrafficLight() {
		this(MODULE_TRAFFIC_LIGHT_NAME, 1);
	}

	public ModuleTrafficLight(SJsonParser jParser) throws IOException,
	SJsonParserException {
		super(jParser);
		addressPin = (InPin) createAndLoadComponent(this, jParser, FIELD_ADDRESS_PIN);
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		addressPin.save(jGen, FIELD_ADDRESS_PIN);
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
		fValues = 0x00;
		updt = null;
	}

	@Override
	public void resetSim() {
		super.resetSim();
		fValues = 0x00;
		updt = getSimGui().getUpdateInterface();
	}

	@Override
	protected SimGuiTrafficLights getNewSimGui() {
		return new SimGuiTrafficLights(this);
	}

	@Override
	public SimGuiTrafficLights getSimGui() {
		return (SimGuiTrafficLights) super.getSimGui();
	}

	@Override
	public boolean canChangeElementNBits() {
		// The element width stays as given to the constructor, 1 by default.
		return false;
	}

	public int getValues() {
		return fValues;
	}

	@Override
	public void update() throws SException {
		// The value is stored before the callback runs, so the GUI reads the new value through
		// getValues.
		fValues = addressPin.getSignalValue();
		if(updt!= null)
			updt.execute();
	}
}
