package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiMultiplexer;

import core.ModuleNInputs;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;
import pins.Pin;

/**
 * This module represents a multiplexer. It has 2^n data inputs,
 * selected by n selection inputs, and one output.
 *
 */

public class ModuleMultiplexer extends ModuleNInputs {

	/**
	 * Name of the field {@link #inPinsArray}, used when
	 * saving and loading data to/from disk.
	 */
	private static final String FIELD_IN_PINS_ARRAY = "inPinsArray";

	/**
	 * Module name.
	 */
	private static final String MODULE_MULTIPLEXER_NAME = "Multiplexer";

	/**
	 * It will be concatenated to a number
	 * to determine sel input pins names.
	 */
	private static final String SELECTION_PIN_NAME_PREFIX = "SEL";

	/**
	 * An array of data input pins, one of which is selected.
	 */
	protected InPin[] inPinsArray;

	/**
	 * Output pin, where data is sent, according to selection.
	 */
	protected OutPin outPin;

	/**
	 * Construct a new multiplexer.
	 *
	 * @param name It is concatenated to the simulation
	 *        number to have a default name. Normally
	 *        is {@link #MODULE_MULTIPLEXER_NAME}.
	 * @param nBits Equal to the number of bits per word
	 *        of the multiplexer inputs/output.
	 * @param defaultNInputs Default number of input selection lines.
	 */
	public ModuleMultiplexer(String name, int nBits, int defaultNInputs) {
		super(name, nBits, Pin.Side.LEFT, defaultNInputs);

		// 2^(nInputs) of input lines.
		inPinsArray = new InPin[1 << defaultNInputs];
		for (int i = 0; i < inPinsArray.length; i++) {
			inPinsArray[i] = new InPin(this, "IN" + i, nBits);
		}

		// The output will be the same number of bits as the inputs
		outPin = new OutPin(this, "OUT", nBits);
	}

	/**
	 * It creates a new instance of ModuleMultiplexer
	 * with default parameters.
	 */
	public ModuleMultiplexer() {
		// Defaults are 1-bit data and 2 selection inputs, which gives 4 data inputs.
		this(MODULE_MULTIPLEXER_NAME, 1, 2);
	}

	/**
	 * Constructor used when loading a circuit.
	 *
	 * @param jParser JsonParser from where data is loaded.
	 * @throws IOException
	 * @throws SJsonParserException
	 */
	public ModuleMultiplexer(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);

		// The size depends on nInputs, which super(jParser) has already loaded. The pins are read
		// in the same order savePersistentData writes them.
		inPinsArray = new InPin[1 << getNInputs()];

		jParser.consumeArrayHeader(FIELD_IN_PINS_ARRAY);
		for (int i = 0; i < inPinsArray.length; i++) {
			inPinsArray[i] = (InPin) createAndLoadComponent(this, jParser);
		}
		jParser.consumeArrayTail();

		outPin = (OutPin) createAndLoadComponent(this, jParser, "outPin");
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);

		jGen.writeFieldName(FIELD_IN_PINS_ARRAY);
		jGen.writeStartArray();
		for (int i = 0; i < inPinsArray.length; i++) {
			inPinsArray[i].save(jGen);
		}
		jGen.writeEndArray();

		outPin.save(jGen, "outPin");
	}

	@Override
	public String getInPinNamePrefix() {
		return SELECTION_PIN_NAME_PREFIX;
	}

	@Override
	protected ConfGuiMultiplexer getNewConfigGui() {
		return new ConfGuiMultiplexer(this);
	}

	@Override
	public ConfGuiMultiplexer getConfigGui() {
		return (ConfGuiMultiplexer) super.getConfigGui();
	}

	@Override
	public void update() throws SSignalConflictException {
		int value = 0;

		// SEL i supplies bit i of the index, e.g. SEL0=1 and SEL1=1 select IN3. The index stays
		// inside the array only while each selection value is 0 or 1.
		for (int i = 0; i < nInputPinsArray.length; i++) {
			value  |= nInputPinsArray[i].getSignalValue() << i;
		}

		outPin.setDelayedSignalValue(inPinsArray[value].getSignalValue(), moduleDelay);
	}

	/**
	 * Same thing than {@link #getNInputs()}.
	 *
	 * @return The number of inPins used to select.
	 */
	public int getNSelInputs() {
		return getNInputs();
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);

		for (int i = 0; i < inPinsArray.length; i++) {
			inPinsArray[i].changeElementNBits(nBits);
		}
		outPin.changeElementNBits(nBits);
	}

	@Override
	public void changeNInputs(int newNSelectionInputs) {
		if (newNSelectionInputs == nInputs) {
			return;
		}

		// For example, going from 2 to 3 selection inputs takes 4 data inputs to 8 and creates
		// IN4..IN7. Going from 3 to 1 takes 8 to 2 and deletes IN2..IN7.
		int newNDataInputs = 1 << newNSelectionInputs;
		int oldNDataInputs = 1 << nInputs;
		InPin[] newInPinsArray = new InPin [newNDataInputs];

		// Keep the existing data inputs
        for (int i = 0; i < Math.min(oldNDataInputs, newNDataInputs); i++) {
            newInPinsArray[i] = inPinsArray[i];
        }

        // Create the new data inputs, if any
        for (int i = oldNDataInputs; i < newNDataInputs; i++) {
            // Index 0 is always copied above, since both counts are at least 1, so its width can
            // be reused for the new pins.
            newInPinsArray[i] = new InPin (this, "IN" + i, newInPinsArray[0].getElementNBits());
		}
		for (int i = newNDataInputs; i < oldNDataInputs; i++) {
			inPinsArray[i].delete();
		}
		inPinsArray = newInPinsArray;
		// Called last, because the code above still needs the old nInputs.
		super.changeNInputs(newNSelectionInputs);
	}
}
