/*
 * Specialises the hexadecimal displays to 7 input bits per digit, one per segment, and shows them
 * in a seven-segment window. Each update reads the input value and passes it to the window, but
 * only if a window already exists.
 */
package modules;

import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import cynoTor.SimGuiSevenSegments;

public class ModuleSevenSegmentsDisplays extends ModuleHexaDisplays {
	
	/****************************** Fields ******************************/
	
	private static final int N_BITS_SEVEN_SEGMENTS_DISPLAY = 7;	
	private static final String MODULE_SEVEN_SEGMENTS_DISPLAYS_NAME = "7-segments displays";


	/****************************** Constructors ******************************/

	public ModuleSevenSegmentsDisplays(String name, int nHexaDigits, String enableColor, String disableColor) {
		// The bits-per-digit argument is fixed at 7 here; only the digit count and the colours
		// vary.
		super(name, nHexaDigits, N_BITS_SEVEN_SEGMENTS_DISPLAY, enableColor, disableColor);		
	}
	
	public ModuleSevenSegmentsDisplays() {
		this(MODULE_SEVEN_SEGMENTS_DISPLAYS_NAME, 1, "Black_White", "Red");		
	}
	
	
	public ModuleSevenSegmentsDisplays(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
	}
	
	
	@Override
	protected SimGuiSevenSegments getNewSimGui() {
		return new SimGuiSevenSegments(this);
	}


	@Override
	public SimGuiSevenSegments getSimGui() {
		return (SimGuiSevenSegments) super.getSimGui();
	}


	/****************************** General functionality ******************************/
	
	@Override
	public int getNBitsPerDigit() {
		// Same 7 as the constant passed to the superclass constructor.
		return 7;
	}


	@Override
	public String getNHexaDigitsName() {
		return "7-segment displays"; 
	}
	
	
	/****************************** Behaviour: simulation ******************************/
	
	@Override
	public void update() throws SSignalConflictException {
		// The last value broadcast on the input connection is read first. When it is -1, that -1
		// is kept and handed to the window; otherwise the current input signal value replaces it.
		value = inPin.getSConnection().getLastBroadcastedSignal().getValue();
		if (value != -1)
			value = inPin.getSignalValue();
		// Updated only when getTrueSimGui already returns a window.
		if (getTrueSimGui() != null)
			getSimGui().update(value);
	}

}
