package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiGate;

import core.ModuleNInputs;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.OutPin;
import pins.Pin;

/**
 * ModuleGate is the base implementation of every logic gate.
 * A new sub-class with the appropriate logic gate name and operation must be
 * created.
 */
public abstract class ModuleGate extends ModuleNInputs {
	/** Name prefix of the input pins. */
	private static final String INPUT_PIN_NAME_PREFIX = "IN";
	
    /** The module output pin. */
    protected OutPin outPin;
    
    /** Result value from gate operation. */
    protected int result;
    
    /**
	 * Initializes a new <code>ModuleGate</code> with the given parameters.
	 * 
	 * @param name the module name
	 * @param nBits the number of data bits
	 * @param defaultNInputs the default number of inputs
	 */
	public ModuleGate(String name, int nBits, int defaultNInputs) {
		// The input pins are placed on the left side, and the output has the same width as the
		// inputs.
		super(name, nBits, Pin.Side.LEFT, defaultNInputs);
		outPin = new OutPin(this, "OUT", nBits);
	}
	
	/**
	 * Initializes the <code>ModuleGate</code> from a JSON parser. It assumes
	 * jParser points to the start object of a JSON object.
	 * 
	 * @param jParser the JSON parser for the modules being created
	 * 
	 * @throws IOException if there is an error reading the JSON parser
	 * @throws SJsonParserException if the JSON data is not correctly formatted
	 */
	public ModuleGate(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		// The key "outPin" must match the one written in savePersistentData.
		outPin = (OutPin)createAndLoadComponent(this, jParser, "outPin");
	}
	
	/**
	 * @see core.ModuleNInputs#savePersistentData(JsonGenerator jGen)
	 */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		
		outPin.save(jGen, "outPin");
	}
	
	/**
	 * @see core.ModuleNInputs#getInPinNamePrefix()
	 */
	@Override
	public String getInPinNamePrefix() { return INPUT_PIN_NAME_PREFIX; }
	
    /**
     * Returns the initial value for the result.
	 * 
	 * @return the initial result value
	 * @throws SSignalConflictException when creating the new result value
     */
    protected abstract int getInitialValue()
    throws SSignalConflictException;
    
    /**
     * Returns the result of the bitwise operation with the accumulated value
     * and the specified value.
     * 
     * @param result the previous result
     * @param value the new value
     * @return next operation result
     */
    protected abstract int operation(int result, int value);
    
	/**
	 * @see core.ModuleNInputs#getNewConfigGui()
	 */
	@Override
	protected ConfGuiGate getNewConfigGui() { return new ConfGuiGate(this); }

	/**
	 * @see core.ModuleNInputs#getConfigGui()
	 */
	@Override
	public ConfGuiGate getConfigGui() { return (ConfGuiGate)super.getConfigGui(); }
	
	/**
	 * Updates the <code>outPin</code> acordingly to the input pins signals by sequential
	 * bitwise operation between input pins.
	 */
	@Override
	public void update() throws SException {
		// Each update starts again from getInitialValue, so no result carries over between
		// updates. With zero inputs, the output is this initial value after masking.
		result = getInitialValue();
		
		// Inputs are folded in index order: op(op(op(init, IN0), IN1), IN2) for three inputs.
		for (int i = 0; i < getNInputs(); i++)
			result = operation(result, nInputPinsArray[i].getSignalValue());
		
		/* Need to cap the value to the maximum allowed by the nbits (it could have overflow) */
	    outPin.setDelayedSignalValue(result & maxValueNBits(), moduleDelay);
	}
	
	/**
	 * Changes the bit-width for this module and for all its pins.
	 */
	@Override
	public void changeElementNBits(int nBits) {
		// The module width changes first. Then every input pin and outPin is resized to the same
		// width, so the mask in update matches the pins.
		super.changeElementNBits(nBits);
		
		int i;
		for (i = 0; i < getNInputs(); i++)
			nInputPinsArray[i].changeElementNBits(nBits);
		
		outPin.changeElementNBits(nBits);
		
	}

	
}
