package modules;

import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

/**
 * ModuleFlipFlop is a positive edge triggered D Flip-Flop. <br>
 * It extends <code>ModuleLatch</code> adding a synchronous control.
 * 
 * @see modules.ModuleLatch
 */
public class ModuleFlipFlop extends ModuleLatch {
	/** The last clock pin signal value. */
	private int	lastClockValue;
	
	/* Module configurable parts names */
	private static final String MODULE_FLIP_FLOP_NAME = "Flip-Flop";
	
	/**
	 * Initializes a new <code>ModuleFlipFlop</code>.
	 * 
	 * @param name the module name
	 * @param nBits the number of data bits
	 * 
	 * @see modules.ModuleLatch#ModuleLatch(java.lang.String, int)
	 */
	public ModuleFlipFlop(String name, int nBits) {
		super(name, nBits);
	}
	
	/**
	 * Initializes a new <code>ModuleFlipFlop</code> using the default values.
	 * 
	 * @see modules.ModuleFlipFlop#ModuleFlipFlop(java.lang.String, int)
	 */
	public ModuleFlipFlop() {
		this(MODULE_FLIP_FLOP_NAME, 1);
	}
	
	/**
	 * Initializes the <code>ModuleFlipFlop</code> from a JSON parser. It assumes
	 * jParser points to the start object of a JSON object.
	 * 
	 * @param jParser the JSON parser for the modules being created
	 * 
	 * @throws IOException if there is an error reading the JSON parser
	 * @throws SJsonParserException if the JSON data is not correctly formatted
	 */
	public ModuleFlipFlop(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
	}
	
	/**
	 * @see modules.ModuleLatch#initTransientData()
	 */
	@Override
	protected void initTransientData() {
		super.initTransientData();
		// The stored value stays 0 until the first enabled rising edge, or until Clear is released
		// and an edge follows.
		lastValue = 0;		
	}
	
	/**
	 * @see modules.ModuleLatch#resetSim()
	 */
	@Override
	public void resetSim() {
		super.resetSim();
		// Starting at 0 means a clock that is already high at the first update after reset counts
		// as a rising edge.
		lastClockValue = 0;
	}

    /**
	 * @see modules.ModuleLatch#update()
	 */
	@Override
	public void update() throws SSignalConflictException {
		int clockValue = clockInPin.getSignalValue();
		int clearValue = clearPin.getSignalValue();
		
		/* Check active low Clear signal */
		if (clearValue == 0)
			lastValue = 0;
		/* Store the input value on a positive clock edge when enabled */
		else {
			if (outPin.getLastSignal() < 0)
				outPin.setDelayedSignalValue(0, 0);
			
			// A capture needs three things: the clock is 1 now, it was 0 on the previous update,
			// and Enable is 1. A low Clear skips this check entirely.
			if ((clockValue == 1) && (lastClockValue == 0) && (enablePin.getSignalValue() == 1))
				lastValue = inPin.getSignalValue();
		}
		
		// This is updated on every call, including while Clear is low. An edge that arrives during
		// Clear is therefore used up and is not captured later.
		lastClockValue = clockValue;
		
		/* Check active high Output Enable signal */
		if (oePin.getSignalValue() == 1) {
			/* Restore enabled outPin after Hi-impedance */
			if (outPin.isTristate())
				outPin.setModeActive();
            // When Output Enable is low, lastValue is kept. It appears again on the output as soon
            // as Output Enable returns high.
            outPin.setDelayedSignalValue(lastValue, moduleDelay);
        }
		else
            outPin.setTristate(moduleDelay);
	}
}
