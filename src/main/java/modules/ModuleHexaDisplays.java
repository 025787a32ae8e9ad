package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiHexaDisplays;

import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.InPin;

import cynoTor.SimGuiHexaDisplays;

/**
 * ModuleHexaDisplays displays the input value. It can be a single or multiple
 * hexadecimal 7 segment display.
 */
public class ModuleHexaDisplays extends ModuleHexaDigits {
	/* Persistent data field names */
	private static final String FIELD_ON_COLOR	=	"onColor";
	/**
	 * These strings are the JSON keys of saved circuits. Renaming them stops older files from
	 * loading their colors.
	 */
	private static final String FIELD_Z_COLOR	=	"zColor";
	
	/* Module configurable parts names */
	private static final String	MODULE_HEXA_DISPLAY_NAME = "Hexadecimal displays";
	
	/** The input pin where the displayed value is read. */
	protected InPin inPin;
	
	/** The color for the display when it is set to high. */
	protected String onColor;
	
	/** The color for the display in the Z state. */
	protected String zColor;
	
	/**
	 * Initializes a new <code>ModuleHexaDisplays</code> with the given parameters.
	 * 
	 * @param name the name of the specific module
	 * @param nHexaDigits the number of hexadecimal digits
	 * @param nBitsPerDigit the number of bits per hex digit
	 * @param zColor the Z color
	 * @param onColor the on color
	 */
	public ModuleHexaDisplays(String name, int nHexaDigits, int nBitsPerDigit, String zColor, String onColor) {
		super(name, nHexaDigits, nBitsPerDigit);
		// The colors are stored exactly as given, with no check.
		setOnColor(onColor);
		setZColor(zColor);
		// The input pin width must equal the element width: digits times bits per digit.
		inPin = new InPin(this, "IN", nHexaDigits * nBitsPerDigit);
	}
	
	/**
	 * Initializes a new <code>ModuleHexaDisplays</code> with the default values.
	 * 
	 * @see modules.ModuleHexaDisplays#ModuleHexaDisplays(java.lang.String, int, int, java.lang.String, java.lang.String)
	 */
	public ModuleHexaDisplays() {
		// Note the argument order, which is zColor then onColor. The default is one 4-bit digit.
		this(MODULE_HEXA_DISPLAY_NAME, 1, N_BITS_HEXA_DIGIT, "Black_White", "Red");
	}
	
	/**
	 * Initializes the <code>ModuleHexaDisplays</code> from a JSON parser. It assumes
	 * jParser points to the start object of a JSON object.
	 * 
	 * @param jParser the JSON parser for the modules being created
	 * 
	 * @throws IOException if there is an error reading the JSON parser
	 * @throws SJsonParserException if the JSON data is not correctly formatted
	 */
	public ModuleHexaDisplays(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		
		// Fields are read in the order savePersistentData writes them: onColor, zColor, then
		// inPin.
		setOnColor(jParser.readStringField(FIELD_ON_COLOR));
		setZColor(jParser.readStringField(FIELD_Z_COLOR));
		
		inPin = (InPin)createAndLoadComponent(this, jParser, "inPin");
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		
		jGen.writeStringField(FIELD_ON_COLOR, onColor);
		jGen.writeStringField(FIELD_Z_COLOR, zColor);
		
		inPin.save(jGen, "inPin");
	}
	
	/**
	 * @see modules.ModuleHexaDigits#getNewConfigGui()
	 */
	@Override
	protected ConfGuiHexaDisplays getNewConfigGui() { return new ConfGuiHexaDisplays(this); }

	/**
	 * @see modules.ModuleHexaDigits#getConfigGui()
	 */
	@Override
	public ConfGuiHexaDisplays getConfigGui() { return (ConfGuiHexaDisplays)super.getConfigGui(); }

	/**
	 * @see modules.ModuleWithSimGuiValue#getNewSimGui()
	 */
	@Override
	protected SimGuiHexaDisplays getNewSimGui() { return new SimGuiHexaDisplays(this); }

	/**
	 * @see modules.ModuleWithSimGuiValue#getSimGui()
	 */
	@Override
	public SimGuiHexaDisplays getSimGui() { return (SimGuiHexaDisplays)super.getSimGui(); }

	/**
	 * Returns the long name of the module components corresponding
	 * to <code>nbits</code>.
	 * @return "hexadecimal displays"
	 */
	@Override
	public String getNHexaDigitsName() { return "hexadecimal displays"; }

	/**
	 * Changes the number of hex digits.
	 */
	@Override
	public void changeNHexaDigits(int nDigits) {
		super.changeNHexaDigits(nDigits);
		// The superclass updates the width first. The input pin is then resized to match it.
		inPin.changeElementNBits(nDigits * getNBitsPerDigit());
	}

	/**
	 * Returns the color when the display should be turned on.
	 * 
	 * @return color when display it is on
	 */
	public String getOnColor() { return onColor; }

	/**
	 * Changes the on color value to the specified one.
	 * 
	 * @param onColor new color when display is turned on
	 */
	public void setOnColor(String onColor) { this.onColor = onColor; }

	/**
	 * Returns the color for the Z state.
	 * 
	 * @return color for the Z state
	 */
	public String getZColor() { return zColor; }

	/**
	 * Changes the z color value to the specified one.
	 * 
	 * @param zColor new color for the Z state
	 */
	public void setZColor(String zColor) { this.zColor = zColor; }
	
	/**
	 * Updates the displays acordingly to the input pin signal.
	 */
	@Override
	public void update()
	throws SSignalConflictException {
		
		/* Peek the last broadcasted value on the input connection */
		value = inPin.getSConnection().getLastBroadcastedSignal().getValue();
		
		// When the last broadcast value is -1, the pin is not read and -1 is passed to the display
		// as it is. Otherwise the pin's current value replaces it.
		if (value != -1)
			/* Read the input pin */
			value = inPin.getSignalValue();
		
		// The display is updated only when getTrueSimGui returns one. The value is still stored
		// when it returns null.
		if (getTrueSimGui() != null)
			getSimGui().update(value);
	}
}
