package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;
import core.RunningEvent;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.EnPin;
import pins.InOutPin;
import pins.InPin;
import pins.OutPin;
import pins.Pin;
import pins.PullDownInPin;

import cynoTor.SimGuiScreenTxRx;

/**
 *
 * A module that contains a screen and acts as Master
 * device in a MUART bus.
 *
 */
public class ModuleMUARTScreen extends ModuleWithSimGui {

	/**
	 * Size of the internal buffer to send MUART bytes.
	 */
	protected static final int BUFFERSIZE = 128;

	/**
	 * Doing nothing state
	 */
	protected static final int NOT_READING = 0;

	/**
	 * Reading state meaning
	 */
	protected static final int READ_STATE = 1;

	/**
	 * Reading error meaning
	 */
	protected static final int READ_ERROR = 2;

	/**
	 * Reading char meaning.
	 */
	protected static final int READ_CHAR = 3;

	// JSON saving constants

	/**
	 * {@link #dataBusPin} field name in JSON files.
	 */
	private static final String FIELD_DATA_BUS_PIN = "dataBusPin";

	/**
	 * {@link #addressBusPin} field name in JSON files.
	 */
	private static final String FIELD_ADDRESS_BUS_PIN = "addressBusPin";

	/**
	 * {@link #rdPin} field name in JSON files.
	 */
	private static final String FIELD_RD_PIN = "rdPin";

	/**
	 * {@link #wrPin} field name in JSON files.
	 */
	private static final String FIELD_WR_PIN = "wrPin";

	/**
	 * {@link #csPin} field name in JSON files.
	 */
	private static final String FIELD_CS_PIN = "csPin";

	/**
	 * {@link #rIntPin} field name in JSON files.
	 */
	private static final String FIELD_RINT_PIN = "rIntPin";

	/**
	 * {@link #wIntPin} field name in JSON files.
	 */
	private static final String FIELD_WINT_PIN = "wIntPin";

	// Module name constants

	/**
	 * Default instance name of the module.
	 */
	private static final String MODULE_MUART_SCREEN_NAME = "MUART screen";

	// Pin names

	/**
	 * Default name of {@link #dataBusPin}.
	 */
	private static final String DATA_PIN_NAME = "DATA";

	/**
	 * Default name of {@link #addressBusPin}.
	 */
	private static final String ADDRESS_PIN_NAME = "ADDRESS";

	/**
	 * Default name of {@link #rdPin}.
	 */
	private static final String READ_PIN_NAME = "RD";

	/**
	 * Default name of {@link #wrPin}.
	 */
	private static final String WRITE_PIN_NAME = "WR";

	/**
	 * Default name of {@link #csPin}.
	 */
	private static final String CHIP_SELECT_NAME = "CS";

	/**
	 * Default name of {@link #rIntPin}.
	 */
	private static final String READ_INT_PIN_NAME = "RD_INT";

	/**
	 * Default name of {@link #wIntPin}.
	 */
	private static final String WRITE_INT_PIN_NAME = "WR_INT";

	// Pins

	/**
	 * Data bus to read from and write to the connected slave device.
	 */
	protected InOutPin dataBusPin;

	/**
	 * It indicates the address that will be accessed at the client side.
	 */
	protected OutPin addressBusPin;

	/**
	 * SRAM read pin to read data on the slave device.
	 */
	protected OutPin rdPin;

	/**
	 * SRAM write pin to write on slave device pins.
	 */
	protected OutPin wrPin;

	/**
	 * SRAM chip select pin.
	 */
	protected InPin csPin;

	/**
	 * It indicates whether there is data in the slave device.
	 */
	protected InPin rIntPin;

	/**
	 * It indicates that the slave device is able to receive data.
	 */
	protected InPin wIntPin;

	// Other fields

	/**
	 * Schedules data from slave device
	 * reading to our buffer.
	 */
	protected ReadEvent readEvent;

	/**
	 * Buffer of bytes waiting to be sent to the slave device.
	 */
	protected int[] bufferBytes;

	/**
	 * Number of bytes that should be send from the bufferBytes.
	 */
	protected int bytesToSend;

	/**
	 * When this variable is true, the next
	 * datum could be sent to the slave device.
	 */
	protected boolean sendNextByte;

	/**
	 * Starting pointer for to bufferBytes, for outcoming bytes.
	 */
	protected int pBegin;

	/**
	 * Ending pointer to bufferBytes, for outcoming bytes.
	 */
	protected int pEnd;

	/**
	 * Current reading state.
	 */
	protected int state;

	/**
	 * Constructor.
	 * Modifiers prameters takes precedence over
	 * default values.
	 *
	 * @param name Instance name, normally taken from
	 *        {@link #MODULE_MUART_SCREEN_NAME}.
	 * @param nBits Default number of bits of this component.
	 *        Normally equal to 8.
	 */
	public ModuleMUARTScreen(String name, int nBits) {
		// Address bus is fixed at 4 bits. The two interrupt inputs are pull-down pins, so when
		// unconnected they read 0 and never start a read or a write.
		super(name, nBits);
		dataBusPin    = new InOutPin(this, DATA_PIN_NAME, nBits);
		addressBusPin = new OutPin(this, ADDRESS_PIN_NAME, 4);
		rdPin         = new OutPin(this, READ_PIN_NAME, 1, Pin.Shape.CIRCLE);
		wrPin         = new OutPin(this, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);
		csPin         = new EnPin(this, CHIP_SELECT_NAME, 1, Pin.Shape.CIRCLE);
		rIntPin       = new PullDownInPin(this, READ_INT_PIN_NAME, 1);
		wIntPin       = new PullDownInPin(this, WRITE_INT_PIN_NAME, 1);
	}

	/**
	 * Another constructor with default parameters,
	 */
	public ModuleMUARTScreen() {
		// Default data width is 8 bits. canChangeElementNBits() returns false, so this width stays
		// fixed after construction.
		this(MODULE_MUART_SCREEN_NAME, 8);
	}

	/**
	 * Constructor used when loading data from JSON file.
	 *
	 * @param jParser JsonParser from where data is loaded.
	 * @throws IOException
	 * @throws SJsonParserException
	 */
	public ModuleMUARTScreen(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);

		// Each pin is read back under the same field name that savePersistentData writes it with.
		dataBusPin    = (InOutPin) createAndLoadComponent(this, jParser, FIELD_DATA_BUS_PIN);
		addressBusPin = (OutPin) createAndLoadComponent(this, jParser, FIELD_ADDRESS_BUS_PIN);
		rdPin         = (OutPin) createAndLoadComponent(this, jParser, FIELD_RD_PIN);
		wrPin         = (OutPin) createAndLoadComponent(this, jParser, FIELD_WR_PIN);
		csPin         = (InPin) createAndLoadComponent(this, jParser, FIELD_CS_PIN);
		rIntPin       = (InPin) createAndLoadComponent(this, jParser, FIELD_RINT_PIN);
		wIntPin       = (InPin) createAndLoadComponent(this, jParser, FIELD_WINT_PIN);
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);

		dataBusPin.save(jGen,    FIELD_DATA_BUS_PIN);
		addressBusPin.save(jGen, FIELD_ADDRESS_BUS_PIN);
		rdPin.save(jGen,         FIELD_RD_PIN);
		wrPin.save(jGen,         FIELD_WR_PIN);
		csPin.save(jGen,         FIELD_CS_PIN);
		rIntPin.save(jGen,       FIELD_RINT_PIN);
		wIntPin.save(jGen,       FIELD_WINT_PIN);
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();

		// bufferBytes is a circular queue: pBegin is the next byte to send and pEnd the next free
		// slot. bytesToSend tells full from empty, because pBegin == pEnd in both cases.
		bufferBytes = new int[BUFFERSIZE];
		bytesToSend = 0;
		sendNextByte = true;
		pBegin = 0;
		pEnd   = 0;
		readEvent = new ReadEvent();

		state = NOT_READING;
	}

	@Override
	public void resetSim() {
		super.resetSim();

		// RD and WR are active low, so idle means both held at 1. The buffer contents stay, but
		// zeroing the counters empties the queue.
		dataBusPin.setModeInput(0);
		addressBusPin.forceDelayedSignalValue(0, 0);
		rdPin.forceDelayedSignalValue(1, 0);
		wrPin.forceDelayedSignalValue(1, 0);
		bytesToSend = 0;
		sendNextByte = true;
		pBegin = 0;
		pEnd   = 0;
		// A fresh ReadEvent has time -1, so isOn() stays false until it is performed.
		readEvent = new ReadEvent();

		state = NOT_READING;

		setModified();
	}

	@Override
	protected SimGuiScreenTxRx getNewSimGui() {
		return new SimGuiScreenTxRx(this);
	}

	@Override
	public SimGuiScreenTxRx getSimGui() {
		return (SimGuiScreenTxRx) super.getSimGui();
	}

	@Override
	public boolean canChangeElementNBits() {
		return false;
	}

	/**
	 * Send a MUART character to the remote device.
	 * @param theChar The MUART character to send.
	 */
	public void sendChar(int theChar) {
		// When the queue is full the character is dropped silently. With 128 characters still
		// unsent, the 129th is lost.
		if (bytesToSend >= BUFFERSIZE) {
			return;
		}

		bufferBytes[pEnd] = theChar;
		pEnd++;
		// Wraps the write index, e.g. 127 becomes 0.
		pEnd %= BUFFERSIZE;
		bytesToSend++;

		setModified();
	}

	/**
	 * Schedules reading of data received from the slave device.
	 */
	class ReadEvent extends RunningEvent {

		/**
		 * Time when this event was last performed.
		 */
		long time = -1;

		/**
		 * True if this event is scheduled to perform a read.
		 */
		boolean armed;

		@Override
		protected void perform() {
			ModuleMUARTScreen.this.setModified();
			armed = false;
			time = fSimulator.getTime();
		}

		/**
		 * Just set the ReadEvent to be armed.
		 * THis method must be followed by a call to onTime() method
		 * if you want to schedule the event at some time.
		 */
		public void setArmed() {
			armed = true;
		}

		/**
		 * Is something scheduled now? ReadEvent is armed if it should
		 * run sometime in the future.
		 *
		 * @return True or false.
		 */
		public boolean isArmed() {
			return armed;
		}

		/**
		 * Tells whether the event was performed at the current
		 * simulation time.
		 *
		 * @return True if the event was performed now; false otherwise.
		 */
		public boolean isOn() {
			if (time == fSimulator.getTime()) {
				return true;
			}
			return false;
		}

		/**
		 * The first time means that the perform method has
		 * never been called.
		 *
		 * @return If {@link #time} is -1, returns true; false otherwise.
		 */
		public boolean firstTime() {
			if (time == -1) {
				return true;
			}
			return false;
		}
	}

	/**
	 * A method to schedule a read event in time.
	 * This event will read some data from the slave device
	 * and this must be modeled to take some time.
	 */
	protected void scheduleRead() {
		// Read cycle timing: address at delay 2, RD low at 3, DATA read at 10, after the MUART
		// drives it (its delay, 5, after RD falls). update() advances the read state machine at the
		// time step where readEvent has just been performed.
		readEvent.setArmed();
		onTime(readEvent, 10);
	}

	@Override
	protected boolean getStabilityCondition() {
		return true;
	}

	@Override
	public void update() throws SException {
		if (fSimulator.getTime() == 0) {
			// At time 0, RD and WR are driven inactive (1) before any bus access.
			rdPin.setDelayedSignalValue(1, 0);
			wrPin.setDelayedSignalValue(1, 0);
		}

		// Reading/writing to the slave device is possible only if
		// CS is enabled (low)
		if (csPin.getSignalValue() == 1) {
			// While CS is high the data bus is released and the module is disabled. The read state
			// and the send queue are kept, and the work resumes once CS goes low.
			dataBusPin.setModeInput(2);
			setEnable(false);
			return;
		}
		setEnable(true);

		// First we look for some data on the client device.
		// This code runs when readEvent has just been performed, and not again in the same time
		// step (DATA is released when RD rises) once it has armed readEvent for the next read.
		if (readEvent.isOn() && !readEvent.isArmed()) {
			// Read sequence: NOT_READING -> READ_STATE (address 1) -> READ_CHAR or READ_ERROR
			// (address 2) -> NOT_READING. Each step waits for the scheduled readEvent.
			switch(state) {
				case READ_STATE:
					int readValue = dataBusPin.getSignalValue();
					rdPin.setDelayedSignalValue(1, 0);

					// The error bit (0x04) is tested before the char bit (0x01). If both are set,
					// the error path is taken.
					if ((readValue & 0x04) != 0) { // Error bit set

						// Go to error mode
						addressBusPin.setDelayedSignalValue(2, 2);
						// RD rises now and falls again after 3, once address 2 is set. This gives a
						// separate read strobe for address 2.
						rdPin.forceDelayedSignalValue(0, 3);
						scheduleRead();
						state = READ_ERROR;
						break;
					}

					if ((readValue & 0x01) != 0) { // We received a char!

						// Read a char
						addressBusPin.setDelayedSignalValue(2, 2);
						rdPin.forceDelayedSignalValue(0, 3);
						scheduleRead();
						state = READ_CHAR;

						break;
					}
					// Neither flag: the read ends, so RD_INT still at 1 starts another.
					state = NOT_READING;
					break;

				case READ_ERROR:
					// The value is read and thrown away; the read access alone finishes the error
					// sequence.
					dataBusPin.getSignalValue();
					rdPin.setDelayedSignalValue(1, 2);
					state = NOT_READING;
					break;

				case READ_CHAR:
					readValue = dataBusPin.getSignalValue();
					rdPin.setDelayedSignalValue(1, 2);

					// Without an open GUI the received character is discarded.
					if (getTrueSimGui() != null) {
						getSimGui().getUpdateMsg(readValue).execute();
					}
					state = NOT_READING;
					break;

				case NOT_READING:
				default:
					state = NOT_READING;
			}
		}

		// Are we currently doing nothing and there is something to read?
		// Ask for the STATE register
		if (state == NOT_READING && rIntPin.getSignalValue() == 1) {
			addressBusPin.setDelayedSignalValue(1, 2);
			dataBusPin.setModeInput(2);
			rdPin.setDelayedSignalValue(0, 3);
			wrPin.setDelayedSignalValue(1, 2);
			scheduleRead();
			state = READ_STATE;
		}

		// Let's check we can write data to the slave device
		if (wIntPin.getSignalValue() == 1) {
			// sendNextByte is latched: it stays true after WR_INT drops and is cleared only when a
			// byte is sent.
			sendNextByte = true;
		}

		// If it seems we can send data, let's send some
		if (this.bytesToSend > 0 && sendNextByte && state == NOT_READING) {
			// Write cycle timing: address 3 at delay 2, data out at 5, WR low at 6, WR high at 8.
			// The data is driven before WR falls and is still driven when WR rises.
			addressBusPin.setDelayedSignalValue(3, 2);
			rdPin.setDelayedSignalValue(1, 2);
			wrPin.setDelayedSignalValue(0, 6);
			// The data bus stays in output mode after the write. The read path switches it back
			// with setModeInput(2).
			dataBusPin.setModeOutput(); // InOutPin
			dataBusPin.setDelayedSignalValue(bufferBytes[pBegin], 5);
			wrPin.forceDelayedSignalValue(1, 8);
			pBegin++;
			// Wraps the read index, e.g. 127 becomes 0.
			pBegin %= BUFFERSIZE;
			bytesToSend--;
			sendNextByte = false;
		}
	}
}
