package modules;

import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiOutputPeripheral;

import core.ModuleNOutputs;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.Pin;

/**
 * A module that allows access one or more arrays of output pins
 * from a main component. This module can have multiple
 * addressable output pins which can be accessed via a bus.
 *
 */

public class ModuleOutputPeripheral extends ModuleNOutputs {

	/**
	 * Maximum number of address bits.
	 */
	private static final int MAX_ADDRESS_N_BITS = 6;

	// Name constants
	/**
	 * Modules {@link #addressablePorts} contained
	 * in this peripheral output pins prefix names.
	 */
	private static final String OUTPUT_PORT_NAME_PREFIX = "OUT_PORT";

	/**
	 * Instance name.
	 */
	private static final String MODULE_OUTPUT_PERIPHERAL_NAME = "Output peripheral";

	/**
	 * Minimum width of a OutputPeripheral port. It indicates a bit per port.
	 */
	private static final int MIN_PORT_WORD_PART_WIDTH = 1;

	// Fields

	/**
	 * Determines the way of accessing ports.
	 */
	protected ModuleExtensionSlaveBusWriteOnly busInterface;

	/**
	 * Container of addressable ports.
	 */
	protected ModuleExtensionOutputPorts addressablePorts;

	/**
	 * Constructor
	 *
	 * @param name Instance name.
	 * @param dataNBits Max number of bits to write one peripheral register cell.
	 * @param addrNBits Max number of bits to address a peripheral register cell.
	 * @param swaSupport Support for single word access ?
	 * @param nParts If single word access is allowed, a register cell consists in
	 *        how many elements (1, 2, 4, 8, 16)?
	 * @param endian Big or Little endian
	 */
	public ModuleOutputPeripheral(String name, int dataNBits, int addrNBits,
			boolean swaSupport, int nParts, String endian) {
		// There is one output port per address, 1 << addrNBits in all: 0 address bits give 1 port,
		// 3 give 8.
		super(name, dataNBits, Pin.Side.RIGHT, 1 << addrNBits, dataNBits);

		// Next we build the pin groups
		addressablePorts = new ModuleExtensionOutputPorts(this, null,
				"addressable data", dataNBits, addrNBits, 0, MAX_ADDRESS_N_BITS,
				swaSupport, nParts, 1, endian);
		// Without single word access the bus treats each cell as a single part.
		busInterface = new ModuleExtensionSlaveBusWriteOnly(this, addressablePorts,
				"bus interface", dataNBits, addrNBits,
				swaSupport ? nParts : 1, Pin.Side.LEFT);
		// The ports are built before the bus because the bus takes them in its constructor. The
		// back-link can only be set once both exist.
		addressablePorts.setSlaveBus(busInterface);
	}

	/**
	 * Construct a new instance with default parameters.
	 * In this case a single port of 8 bits, with no address bits.
	 */
	public ModuleOutputPeripheral() {
		this(MODULE_OUTPUT_PERIPHERAL_NAME, 8, 0, true, 1, "Big-Endian");
	}

	/**
	 * Constructor used when loading existing data.
	 *
	 * @param jParser JsonParser from where data is loaded.
	 * @throws IOException
	 * @throws SJsonParserException
	 */
	public ModuleOutputPeripheral(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);

		// Ports are loaded before the bus, the same order savePersistentData writes them. The two
		// links are then set in both directions once both objects exist.
		addressablePorts = (ModuleExtensionOutputPorts) createAndLoadComponent(
				this, jParser, "addressable data");
		busInterface = (ModuleExtensionSlaveBusWriteOnly) createAndLoadComponent(
				this, jParser, "bus interface");
		busInterface.setAddressableWords(addressablePorts);
		addressablePorts.setSlaveBus(busInterface);
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);

		addressablePorts.save(jGen, "addressable data");
		busInterface.save(jGen, "bus interface");
	}

	@Override
	public String getOutPinNamePrefix() {
		return OUTPUT_PORT_NAME_PREFIX;
	}

	@Override
	public boolean getPolicyIndexNamePin0() {
		return false;
	}

	@Override
	protected ConfGuiOutputPeripheral getNewConfigGui() {
		return new ConfGuiOutputPeripheral(this);
	}

	@Override
	public ConfGuiOutputPeripheral getConfigGui() {
		return (ConfGuiOutputPeripheral) super.getConfigGui();
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		for (int i = 0; i < getNOutputs(); i++) {
			nOutputPinsArray[i].changeElementNBits(nBits);
		}
	}

	@Override
	public void changeNOutputs(int newNOutputs) {
		if (newNOutputs != nOutputs) {
			super.changeNOutputs(newNOutputs);
			// Address bits are floor(log2) of the new output count, e.g. 8 outputs give 3 bits and
			// 5 give 2. Nothing changes when the count is the same.
			addressablePorts.changeAddressNBits(Globals.log2floor(newNOutputs));
			addressablePorts.resizeAddressableWords(newNOutputs);
		}
	}


	@Override
	protected boolean getStabilityCondition() throws SSignalConflictException {
		// Stability and updates are both delegated to the bus interface, which handles all port
		// access.
		return busInterface.getStabilityCondition();
	}

	@Override
	public void update() throws SException {
		busInterface.update();
	}
}
