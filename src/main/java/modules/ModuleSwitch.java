package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;
import java.util.Arrays;

import pins.OutPin;

import cynoTor.SimGuiSwitches;

/**
 * Switches are basically one-bit constants.
 *
 */
public class ModuleSwitch extends ModuleWithSimGui {

	/****************************** Fields ******************************/
	
	private static final String MODULE_SWITCH_NAME = "Switch";
	
	
	protected static final String FIELD_OUT_PINS_ARRAY = "outPinsArray";

	
    /**
     * There is one 1-bit pin per switch, and pin i is named "OUT" + i.
     */
    protected OutPin[] outPinsArray;
    
	
    /**
     * These are transient and sized to getElementNBits. bitModified marks switches whose value has
     * not yet been driven.
     */
    private int [] fValues;
    private boolean [] bitModified;
    
    
    /****************************** Constructors ******************************/
	
	
	public ModuleSwitch(String name, int nBits) {
		super(name, nBits);
		outPinsArray = new OutPin[nBits];
		for (int i = 0; i < nBits; i++) {
			outPinsArray[i] = new OutPin(this, "OUT" + i, 1);
		}
	}

	
	public ModuleSwitch() {
		this(MODULE_SWITCH_NAME, 4);
	}
	
	
	public ModuleSwitch(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		outPinsArray = new OutPin[getElementNBits()];
		// The pins are read in array order, and the count comes from getElementNBits. The saved
		// array must hold exactly that many entries.
		jParser.consumeArrayHeader(FIELD_OUT_PINS_ARRAY);
		for (int i = 0; i < getElementNBits(); i++) {
			outPinsArray[i] = (OutPin) createAndLoadComponent(this, jParser);
		}
		jParser.consumeArrayTail();
	}


	/****************************** JSON support ******************************/

	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        jGen.writeFieldName(FIELD_OUT_PINS_ARRAY);
        jGen.writeStartArray();
        for (int i = 0; i < getElementNBits(); i++) {
        	outPinsArray[i].save(jGen);
        }
        jGen.writeEndArray();
	}
	
	
	/****************************** Gui access ******************************/
	
	@Override
	protected void initTransientData() {
		super.initTransientData();
        fValues = new int[getElementNBits()];
        bitModified = new boolean[getElementNBits()];
	}


	@Override
	public void resetSim() {
		super.resetSim();
        // initTransientData runs in the Element constructor, before the number of bits is set, so
        // resetSim allocates the arrays when their size does not match it.
        if (fValues == null || fValues.length != getElementNBits()) {
        	fValues = new int[getElementNBits()];
        	bitModified = new boolean[getElementNBits()];
        }
		for (int i = 0; i < getElementNBits(); i++) {
			fValues[i] = 0;
			bitModified[i] = false;
		}
	}

	
	@Override
	protected SimGuiSwitches  getNewSimGui() {
		return new SimGuiSwitches(this);
	}

	
	@Override
	public SimGuiSwitches  getSimGui() {
		return (SimGuiSwitches) super.getSimGui();
	}
	
	
	/****************************** General functionality ******************************/
	
	
	@Override
	public void changeElementNBits(int nBits) {
		int oldNBits = getElementNBits();
		super.changeElementNBits(nBits);
		// One pin per switch: added switches get new pins and removed ones lose theirs.
		OutPin[] newOutPinsArray = Arrays.copyOf(outPinsArray, getElementNBits());
		for (int i = oldNBits; i < getElementNBits(); i++)
			newOutPinsArray[i] = new OutPin(this, "OUT" + i, 1);
		for (int i = getElementNBits(); i < oldNBits; i++)
			outPinsArray[i].delete();
		outPinsArray = newOutPinsArray;
		getGraphModule().refreshGraphPins();
		// The window has one switch per bit, so it is built again.
		invalidateSimGui();
	}


	public void setValue(int index, int value) {
		// An index outside 0 to nBits - 1 is silently ignored.
		if (index < 0 || index > getElementNBits() - 1)
			return;
		// A call made before the transient arrays exist is dropped.
		if (fValues != null) {
			fValues[index] = value;
			bitModified[index] = true;
			setModified();
		}
	}
		
	
	public void setValues(int [] values) {
		// An array shorter than the number of switches cannot be used
		if (values.length < getElementNBits())
			return;
		// The caller's array is kept, not copied. Entries past nBits are never read; with four
		// switches and six values, the last two are unused.
		fValues = values;
		if (bitModified == null)
			bitModified = new boolean[getElementNBits()];
		for (int i = 0; i < getElementNBits(); i++) {
			bitModified[i] = true;
		}
		setModified();
	}
	
	

	/****************************** Behaviour: simulation ******************************/

	
	
	@Override
	public void update() throws SException {
		try {
			for (int i = 0; i < getElementNBits(); i++) {
				// Only switches that changed are driven. Each flag is cleared before its value is
				// read, so a setValue made meanwhile from the window is driven on the next update.
				if (bitModified[i]) {
					bitModified[i] = false;
					outPinsArray[i].setDelayedSignalValue(fValues[i], 0);  
				}
			}
		} catch (SException ex) {
			// An SException is printed and then propagated. Switches after the failing one keep their
			// modified flag until a later update.
			System.out.println("ModuleSwitch: " + ex.toString());
			throw ex;
		}		
	}
	

}
