package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import javax.swing.AbstractButton;

/**
 * Abstract extension of ModuleWithSimGuiValue adding two colors
 * (one for value=0 and another for value=1); also allows
 * setting custom colors.
 */
public abstract class ModuleHighLowColors extends ModuleWithSimGuiValue {
	/** Constants used to save and load the JSon configuration */
	private static final String	FIELD_HIGH_COLOR	= "highColor";
	/**
	 * These strings are the JSON keys of saved circuits. Renaming them stops older files from
	 * loading their colors.
	 */
	private static final String	FIELD_LOW_COLOR	= "lowColor";
	
	/** The color used to display high values. */
	protected String highColor;
	/** The color used to display low values. */
	protected String lowColor;
	
	/**
	 * Initializes a new <code>ModuleHighLowColors</code> with the given parameters.
	 * 
	 * @param name the module name
	 * @param nBits the number of data bits
	 * @param highColor the color used to display high values
	 * @param lowColor the color used to display low values
	 */
	public ModuleHighLowColors(String name, int nBits,String highColor, String lowColor){
		super(name, nBits);
		// Both constructors go through the setters. A subclass that overrides them runs its own
		// version before its own fields are initialized.
		setHighColor(highColor);
		setLowColor(lowColor);
	}
	
	/**
	 * Initializes the <code>ModuleHighLowColors</code> from a JSON parser. It assumes
	 * jParser points to the start object of a JSON object.
	 * 
	 * @param jParser the JSON parser for the modules being created
	 * 
	 * @throws IOException if there is an error reading the JSON parser
	 * @throws SJsonParserException if the JSON data is not correctly formatted
	 */
	public ModuleHighLowColors(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		
		/* Create the attributes */
		setHighColor(jParser.readStringField(FIELD_HIGH_COLOR));
		// The colors are read high first, then low, the same order savePersistentData writes them.
		setLowColor(jParser.readStringField(FIELD_LOW_COLOR));
	}
	
	/**
	 * @see modules.ModuleWithSimGuiValue#savePersistentData(JsonGenerator)
	 */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		// The superclass fields are written before the colors, matching the order they are read on
		// load.
		super.savePersistentData(jGen);
		
		/* Save the attributes */
		jGen.writeStringField(FIELD_HIGH_COLOR, highColor);
		jGen.writeStringField(FIELD_LOW_COLOR, lowColor);
	}
	
	/**
	 * @see modules.ModuleWithSimGuiValue#resetSim()
	 */
	@Override
	public void resetSim() { super.resetSim(); }
	
	/**
	 * Abstract method that needs to be overwritten by subclasses, 
	 * needed to create corresponding GUI button depending on the 
	 * type: Input or Output.
	 * @return the new button for the corresponding subclass
	 */
	public abstract AbstractButton getNewButton();
	
	/**
	 * Returns the HighColor value.
	 * @return the highColor
	 */
	public String getHighColor() { return highColor; }
	
	/**
	 * Sets the HighColor value to a given new value.
	 * @param highColor the new highColor value
	 */
	public void setHighColor(String highColor) { this.highColor = highColor; }
	
	/**
	 * Returns the LowColor value.
	 * @return the lowColor
	 */
	public String getLowColor() { return lowColor; }
	
	/**
	 * Sets the LowColor value to a given new value.
	 * @param lowColor the new lowColor value
	 */
	public void setLowColor(String lowColor) { this.lowColor = lowColor; }
	
}
