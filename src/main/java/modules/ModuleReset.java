/*
 * Drives a reset pulse after each simulation reset. The output first goes to 0 at once; one update
 * later it goes to maxValueNBits() after the module delay, and it stays there. value records the
 * step reached, starting at -1. The bit width is fixed once the module is constructed.
 */
package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.OutPin;

/**
 * This module outputs a temporary signal to reset the
 * other components in the system.
 *
 */
public class ModuleReset extends Module {
	
	/****************************** Fields ******************************/

	private static final String MODULE_RESET_NAME = "Reset";

	
	protected OutPin outPin;
	
	/**
	 * Step of the pulse: -1 means not yet started and 0 means the output is low. Any other value
	 * ends the sequence.
	 */
	private int value;


	/****************************** Constructors ******************************/
	
	public ModuleReset(String name, int nBits) {
		super(name, nBits);
		outPin = new OutPin(this, "OUT", nBits);
	}
	
	public ModuleReset() {
		this(MODULE_RESET_NAME, 1);
	}


	public ModuleReset(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		outPin = (OutPin) createAndLoadComponent(this, jParser, "outPin");
	}


	/****************************** JSON support ******************************/

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		outPin.save(jGen, "outPin");
	}
	
	
	/****************************** Behaviour: simulation (preliminary) ******************************/
	
	@Override
	protected void initTransientData() {
		super.initTransientData();
		// Set to -1 so that the first update starts the pulse.
		value = -1;
	}

	
	/****************************** Behaviour: simulation ******************************/
	

	@Override
	public void resetSim() {
		super.resetSim();
		// Back to -1 so the pulse runs again, with setModified asking for that update.
		value = -1;
		setModified();
	}


	@Override
	public boolean canChangeElementNBits() {
		// The bit width cannot be changed after construction.
		return false;
	}


	@Override
	public void update() throws SSignalConflictException {
		switch (value) {
		case -1:	// Start
			value = 0;
			// 0 is sent with no delay, and setModified requests another update, which takes the 0
			// branch.
			outPin.setDelayedSignalValue(value, 0);
			setModified();
			break;
		case 0:		// Reset cycle
			value = maxValueNBits();
			// Trace: -1 becomes 0, then maxValueNBits(). After that the default branch leaves the
			// output alone until resetSim sets -1 again.
			outPin.setDelayedSignalValue(value, moduleDelay);
			setModified();
			break;
		default:
			break;
		}
	}

}
