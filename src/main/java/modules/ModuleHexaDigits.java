package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiHexaDigits;

import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

/**
 * Abstract module for displaying or getting a hexadecimal value.
 */

public abstract class ModuleHexaDigits extends ModuleWithSimGuiValue {
	/** The number of bits in a hex digit. */
	protected static final int N_BITS_HEXA_DIGIT = 4;
	
	/* Core persistent data */
	private static final String	FIELD_N_HEXA_DIGITS	= "nHexaDigits";
	
	/** The number of hex digits readable or writable at once. */
	protected int nHexaDigits;
	
	/**
	 * Initializes a new <code>ModuleHexaDigits</code> with the given parameters.
	 * 
	 * @param name the name of the module
	 * @param nHexaDigits number of hex digits
	 * @param nBitsPerDigit nb bits per digit (typically N_BITS_HEXA_DIGIT)
	 */
	public ModuleHexaDigits(String name, int nHexaDigits, int nBitsPerDigit) {
		// The element width is digits times bits per digit. For example, 2 digits of 4 bits give 8
		// bits.
		super(name, nHexaDigits * nBitsPerDigit);
		this.nHexaDigits = nHexaDigits;
	}
	
	/**
	 * Initializes the <code>ModuleHexaDigits</code> from a JSON parser. It
	 * assumes jParser points to the start object of a JSON object.
	 * 
	 * @param jParser the JSON parser for the modules being created
	 * 
	 * @throws IOException if there is an error reading the JSON parser
	 * @throws SJsonParserException if the JSON data is not correctly formatted
	 */
	public ModuleHexaDigits(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		// nHexaDigits is read after the superclass fields, the same order savePersistentData
		// writes them.
		nHexaDigits = jParser.readIntField(FIELD_N_HEXA_DIGITS);
	}

	/**
	 * @see modules.ModuleWithSimGuiValue#savePersistentData(JsonGenerator jGen)
	 */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeNumberField(FIELD_N_HEXA_DIGITS, nHexaDigits);
	}

	/**
	 * @see modules.ModuleWithSimGuiValue#getNewConfigGui()
	 */
	@Override
	protected ConfGuiHexaDigits getNewConfigGui() {
		return new ConfGuiHexaDigits(this);
	}

	/**
	 * @see modules.ModuleWithSimGuiValue#getConfigGui()
	 */
	@Override
	public ConfGuiHexaDigits getConfigGui() {
		return (ConfGuiHexaDigits) super.getConfigGui();
	}

	/**
	 * Returns whether this module supports changing its element nb bits.
	 * This module does not support changing its element nb bits directly
	 * (the number of digits is changed instead).
	 * @return false
	 */
	@Override
	public boolean canChangeElementNBits() {
		// The width changes only through changeNHexaDigits, which keeps it a whole number of
		// digits.
		return false;
	}
	
	/**
	 * Returns the long name of the module components corresponding
	 * to <code>nbits</code>.
     * @return "hexadecimal digits"
	 */
	public String getNHexaDigitsName() { return "hexadecimal digits"; }

	/**
	 * Returns the number of hex digits.
     * @return the number of hex digits
	 */
	public int getNHexaDigits() { return nHexaDigits; }
	
	/**
	 * Returns the number of bits per displayed hex digit.
     * @return the number of bits per displayed hex digit
	 */
	public int getNBitsPerDigit() { return N_BITS_HEXA_DIGIT; }
	
	/**
	 * Changes the number of hex digits.
     * @param nDigits new number of hex digits
	 */
	public void changeNHexaDigits(int nDigits) {
		// Subclasses call this first and then resize their own pins to the new width.
		nHexaDigits = nDigits;
		// The width is recomputed from getNBitsPerDigit, which returns 4, and not from the
		// per-digit width given to the constructor. For example, 3 digits give 12 bits.
		setElementNBits(nDigits * getNBitsPerDigit());
	}
}
