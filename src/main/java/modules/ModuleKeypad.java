package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiKeypad;

import core.AbstractGui;
import core.ModuleWithSimGui;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;

import cynoTor.SimGuiKeypad;

/**
 * Keypad module
 *
 */
public class ModuleKeypad extends ModuleWithSimGui {

	// Keys of the loaded JSON objects
	private static final String FIELD_KEYPAD_COLUMNS = "columns";
	private static final String FIELD_KEYPAD_NUMBER_RADIX = "key numbers radix";
	private static final String FIELD_KEYPAD_COLOR = "key color";
	private static final String FIELD_KEYPAD_NUMBER_COLOR = "key numbers color";
	private static final String FIELD_KEYPAD_WIDTH = "key width";
	private static final String FIELD_KEYPAD_HEIGHT = "key height";
	private static final String FIELD_KEYPAD_GAP = "key gap";

	private static final String MODULE_KEYPAD_NAME = "Keypad";

	// MAX
	private static final int MAX_NUMBER_LINES_COLUMNS = 16;

	// -------------------------------- Attributes --------------------------------

	// Module pins
	protected InPin inPin;
	protected OutPin outPin;

	// Module own
	private int nColumns;	// Module number of keypad columns
	private String keyNumberRadix;	// Radix of the key numbers
	private String keyColor;	// Module color scheme for the keys
	private String keyNumberColor;	// Color of the keys numbers
	private int keyWidth;	// Module key width
	private int keyHeight;	// Module key height
	private int keyGap;	// Module key gap

	private int value;	// Value of the selected key

	// ------------------------------ Constructors ---------------------------

	/**
	 * Create a new Keypad module
	 *
	 * @param name           Name of the module
	 * @param nLines         Number of lines for the keypad
	 * @param nColumns       Number of columns for the keypad
	 * @param keyNumberRadix Radix for the key numbers
	 * @param keyColor       Color scheme for the keys
	 * @param keyNumberColor Color for the key numbers
	 * @param keyWidth       Width for the keys
	 * @param keyHeight      Height for the keys
	 * @param keyGap         Gap between the keys
	 */
	public ModuleKeypad(String name, int nLines, int nColumns, String keyNumberRadix, String keyColor, String keyNumberColor, int keyWidth, int keyHeight, int keyGap) {
		// The module's bit count is the number of key lines, which is also the IN width;
		// changeElementNBits resizes only IN.
		super(name, nLines);

		// Own attributes
		this.nColumns = nColumns;
		this.keyNumberRadix = keyNumberRadix;
		this.keyColor = keyColor;
		this.keyNumberColor = keyNumberColor;
		this.keyWidth = keyWidth;
		this.keyHeight = keyHeight;
		this.keyGap = keyGap;

		// Pins
		inPin = new InPin(this, "IN", nLines);
		// OUT has one bit per column, so resizing columns must go through changeNColumns to keep
		// this width in step.
		outPin = new OutPin(this, "OUT", nColumns);
	}

	/**
	 * Default constructor for a Keypad module
	 */
	public ModuleKeypad() {
		// 4 lines by 4 columns gives 16 keys, numbered 1 to 16.
		this(MODULE_KEYPAD_NAME, 4, 4, "Hexadecimal", "Default", "Black", 30, 30, 2);
	}

	/**
	 * Create a Keypad module and load its attributes from a JSON Object
	 *
	 * @param jParser JParser where the JSON is parsed
	 * @throws IOException Failed or interrupted IO operations
	 * @throws SJsonParserException JSON Exception
	 */
	public ModuleKeypad(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);

		// Attributes
		this.nColumns = jParser.readIntField(FIELD_KEYPAD_COLUMNS);
		this.keyNumberRadix = jParser.readStringField(FIELD_KEYPAD_NUMBER_RADIX);
		this.keyColor = jParser.readStringField(FIELD_KEYPAD_COLOR);
		this.keyNumberColor = jParser.readStringField(FIELD_KEYPAD_NUMBER_COLOR);
		this.keyWidth = jParser.readIntField(FIELD_KEYPAD_WIDTH);
		this.keyHeight = jParser.readIntField(FIELD_KEYPAD_HEIGHT);
		this.keyGap = jParser.readIntField(FIELD_KEYPAD_GAP);

		// Pins
		inPin = (InPin) createAndLoadComponent(this, jParser, "inPin");
		outPin = (OutPin) createAndLoadComponent(this, jParser, "outPin");
	}

	// ------------------------------ Methods ------------------------------

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);

		jGen.writeNumberField(FIELD_KEYPAD_COLUMNS, getNColumns());
		jGen.writeStringField(FIELD_KEYPAD_NUMBER_RADIX, keyNumberRadix);
		jGen.writeStringField(FIELD_KEYPAD_COLOR, keyColor);
		jGen.writeStringField(FIELD_KEYPAD_NUMBER_COLOR, keyNumberColor);
		jGen.writeNumberField(FIELD_KEYPAD_WIDTH, keyWidth);
		jGen.writeNumberField(FIELD_KEYPAD_HEIGHT, keyHeight);
		jGen.writeNumberField(FIELD_KEYPAD_GAP, keyGap);

		inPin.save(jGen, "inPin");
		outPin.save(jGen, "outPin");
	}

	// Simulation methods

	@Override
	protected void initTransientData() {
		super.initTransientData();
		// A value of 0 means no key is pressed.
		value = 0;
	}

	@Override
	public void resetSim() {
		super.resetSim();
		value = 0;
		setModified();
	}

	// GUI methods

	@Override
	protected ConfGuiKeypad getNewConfigGui() {
		return new ConfGuiKeypad(this);
	}

	@Override
	public ConfGuiKeypad getConfigGui() {
		return (ConfGuiKeypad) super.getConfigGui();
	}

	@Override
	protected SimGuiKeypad getNewSimGui() {
		return new SimGuiKeypad(this);
	}

	@Override
	public SimGuiKeypad getSimGui() {
		return (SimGuiKeypad) super.getSimGui();
	}

	// ---------------------- Methods overrides ----------------------

	@Override
	public String getNBitsName() {
		return "keypad lines";
	}

	@Override
	public Integer[] getNumberOfBitsIntegerArray() {
		// Offers 1 to 16 lines; the same cap applies to columns through
		// getMaxNUmberOfLinesColumns.
		return AbstractGui.getIntegerArray(1, MAX_NUMBER_LINES_COLUMNS);
	}

	public int getMaxNUmberOfLinesColumns() {
		return MAX_NUMBER_LINES_COLUMNS;
	}

	@Override
	public void changeElementNBits(int nbits) {
		super.changeElementNBits(nbits);
		inPin.changeElementNBits(nbits);
		// The key grid depends on the line count, so the current sim GUI is invalidated.
		invalidateSimGui();
	}

	// --------- Getters / Setters ---------

	public int getNColumns() {
		return nColumns;
	}

	public void changeNColumns(int nCols) {
		this.nColumns = nCols;
		// OUT width follows the column count, one bit per column.
		outPin.changeElementNBits(nCols);
		invalidateSimGui();
	}

	public String getKeyNumberRadix() {
		return keyNumberRadix;
	}

	public String getKeyColor() {
		return keyColor;
	}

	public String getKeyNumberColor() {
		return keyNumberColor;
	}

	public int getKeyWidth() {
		return keyWidth;
	}

	public int getKeyHeight() {
		return keyHeight;
	}

	public int getKeyGap() {
		return keyGap;
	}

	public void changeKeypadLayoutData(String kNumberRadix, String kColor, String kNumberColor, int kWidth, int kHeight, int kGap) {
		this.keyNumberRadix = kNumberRadix;
		this.keyColor = kColor;
		this.keyNumberColor = kNumberColor;
		this.keyWidth = kWidth;
		this.keyHeight = kHeight;
		this.keyGap = kGap;
		invalidateSimGui();
	}

	public int getValue() {
		return value;
	}

	/**
	 * Key numbers start at 1, row by row; 0 releases the key.
	 */
	public void setValue(int value) {
		this.value = value;
		setModified();
	}

	// Other methods

	@Override
	public synchronized void update() throws SSignalConflictException {
		int input = inPin.getSignalValue();
		// If a key has been pressed
		if (value != 0) {
			// When no line is driven, no column can read as pressed.
			if (input == 0) {
				outPin.setDelayedSignalValue(0, moduleDelay);
			} else {
				// Keys are numbered from 1, row by row: derive the key's line and column masks
				int keyLineMask = 1 << ((value - 1) / getNColumns());
				// For example, with 4 columns key 6 gives line (5/4)=1, mask 0b10, and column
				// 5%4=1, mask 0b10; OUT shows 0b10 only while IN has bit 1 set.
				int keyColumnMask = 1 << ((value - 1) % getNColumns());
				outPin.setDelayedSignalValue((keyLineMask & input) == 0 ? 0 : keyColumnMask, moduleDelay);
			}
		} else {
			outPin.setDelayedSignalValue(0, moduleDelay);
		}
	}
}
