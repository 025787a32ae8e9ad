package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiLeds;

import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;

import pins.InPin;

import cynoTor.SimGuiLeds;

/**
 * Leds module
 *
 */
public class ModuleLeds extends ModuleHighLowColors {

	// Keys of the loaded JSON objects
	private static final String FIELD_Z_COLOR = "zColor";
	/**
	 * LED module: each bit of IN lights one LED in the high or low color, or in zColor when the
	 * raw signal is -1.
	 */
	private static final String MODULE_LEDS_NAME = "Leds";	// Leds module default name

	// ---------------------- Attributes ----------------------

	// Pins
	protected InPin inPin;

	// Module variables
	protected String zColor;	// Color which represents high impedance

	// ------------------------- Constructors ----------------------------

	/**
	 * Create a new Leds module
	 *
	 * @param name      Name of the module
	 * @param nBits     Number of bits of the module
	 * @param highColor Color for the high state
	 * @param lowColor  Color for the low state
	 * @param zColor    Color for the high impedance state
	 */
	public ModuleLeds(String name, int nBits, String highColor, String lowColor, String zColor) {
		super(name, nBits, highColor, lowColor);

		// zColor is set before the pin is created, so it is already in place when the pin exists.
		setZColor(zColor);
		inPin = new InPin(this, "IN", nBits);
	}

	/**
	 * Default constructor for the leds module
	 */
	public ModuleLeds() {
		// One LED, red when high and black when low.
		this(MODULE_LEDS_NAME, 1, "Red", "Black", "Black_White");
	}

	/**
	 * Create a Leds module and load its attributes from a JSONObject
	 *
	 * @param jParser JParser used to parse the object
	 * @throws IOException IO operations failed or were interrupted
	 * @throws SJsonParserException JSON exception
	 */
	public ModuleLeds(SJsonParser jParser) throws IOException, SJsonParserException {
		// The superclass reads the shared fields first; the z color and the pin are read after it.
		super(jParser);

		// Attributes
		setZColor(jParser.readStringField(FIELD_Z_COLOR));

		// Pins
		inPin = (InPin) createAndLoadComponent(this, jParser, "inPin");
	}

	// --------------------------- Methods ----------------------------

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		// The field and pin keys must match the ones the loading constructor reads.
		super.savePersistentData(jGen);

		// Attributes
		jGen.writeStringField(FIELD_Z_COLOR, zColor);

		// Pins
		inPin.save(jGen, "inPin");
	}

	// Simulation methods

	@Override
	public void resetSim() {
		super.resetSim();
	}

	// GUI methods

	@Override
	protected ConfGuiLeds getNewConfigGui() {
		return new ConfGuiLeds(this);
	}

	@Override
	public ConfGuiLeds getConfigGui() {
		return (ConfGuiLeds) super.getConfigGui();
	}

	@Override
	protected SimGuiLeds getNewSimGui() {
		return new SimGuiLeds(this);
	}

	@Override
	public SimGuiLeds getSimGui() {
		return (SimGuiLeds) super.getSimGui();
	}

	@Override
	public AbstractButton getNewButton() {
		return new JRadioButton();
	}

	// ---------- Methods overrides ------------

	@Override
	public String getNBitsName() {
		return "leds";
	}

	// ----------- Getters / Setters -------------

	public String getZColor() {
		return zColor;
	}

	public void setZColor(String zColor) {
		this.zColor = zColor;
	}

	// Other methods

	@Override
	public void update() throws SException {
		// The raw value of the last broadcast signal is kept only when it is -1; any other value
		// is replaced by the pin's own reading. The GUI then receives this value.
		value = inPin.getSConnection().getLastBroadcastedSignal().getValue();
		if(value != -1) value = inPin.getSignalValue();
		//Update the sim Gui
		if(getTrueSimGui() != null) getSimGui().update(value);
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		// IN width follows the LED count.
		inPin.changeElementNBits(nBits);
	}
}
