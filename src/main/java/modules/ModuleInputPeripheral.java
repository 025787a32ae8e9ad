package modules;

import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiInputPeripheral;

import core.ModuleNInputs;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.Pin;

/**
 * ModuleInputPeripheral is a generic input peripheral.
 * It provides a bus interface to allow CPU communication via data/addr
 * buses and read the port values.
 */
public class ModuleInputPeripheral extends ModuleNInputs {
	/* Configurable signals */
	/** Maximum number of address bits */
	private static final int MAX_ADDRESS_N_BITS = 6;
	
	/* Module configurable parts names */
	private static final String	MODULE_INPUT_PERIPHERAL_NAME = "Input peripheral";
	
	/** Name prefix of the input port pins */
	private static final String	INPUT_PORT_NAME_PREFIX = "IN_PORT";
	
	/** Minimum width of a port word part */
	private static final int MIN_PORT_WORD_PART_WIDTH = 1;
	
	/** Slave bus interface to communicate with a master bus w/ data/address lines */
	protected ModuleExtensionSlaveBusReadOnly busInterface;
	
	/** Addressable extension which provides access to input ports (can be read from the master via bus interface) */
	protected ModuleExtensionInputPorts addressablePorts;
	
	/**
	 * Initializes a new <code>ModuleInputPeripheral</code> with the given parameters.
	 * 
	 * @param name the module name
	 * @param dataNBits the number of bits of the data input/output pins
	 * @param addrNBits the number of address bits
	 * @param swaSupport whether this extension supports SWA buses
	 * @param nParts the number of parts (in case of SWA bus)
	 * @param endianness the endianness of the bus (in case of SWA bus)
	 */
	public ModuleInputPeripheral(String name, int dataNBits, int addrNBits,
			boolean swaSupport, int nParts, String endianness) {
		/* Add input ports and arrange pins at the right */
		super(name, dataNBits, Pin.Side.RIGHT, 1 << addrNBits, dataNBits);
		
		/* Create internal addressable words container (the input ports) */
		addressablePorts = new ModuleExtensionInputPorts(this, null, "addressable data", dataNBits,
				addrNBits, 0, MAX_ADDRESS_N_BITS, swaSupport, nParts, MIN_PORT_WORD_PART_WIDTH, endianness);
		
		/* Create external bus interface */
		busInterface = new ModuleExtensionSlaveBusReadOnly(this, addressablePorts, "bus interface",
				dataNBits, addrNBits, swaSupport ? nParts : 1, Pin.Side.LEFT);

		/* Complete the mutual reference */
		addressablePorts.setSlaveBus(busInterface);
	}
	
	/**
	 * Initializes a new <code>ModuleInputPeripheral</code> with the default values.
	 */
	public ModuleInputPeripheral() {
		// The defaults are 8-bit data and 0 address bits. Since 1 << 0 is 1, this gives a single
		// input port, with SWA on, one part, and big-endian order.
		this(MODULE_INPUT_PERIPHERAL_NAME, 8, 0, true, 1, "Big-Endian");
	}
	
	/**
	 * Initializes the <code>ModuleInputPeripheral</code> from a JSON parser. It assumes
	 * jParser points to the start of a JSON object.
	 * 
	 * @param jParser the JSON parser for the modules being created
	 * 
	 * @throws IOException if there is an error reading the JSON parser
	 * @throws SJsonParserException if the JSON data is not correctly formatted
	 */
	public ModuleInputPeripheral(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		
		// Components are loaded in the order they are saved: addressable data, then bus interface.
		// The keys must match those in savePersistentData.
		addressablePorts = (ModuleExtensionInputPorts)createAndLoadComponent(this, jParser, "addressable data");
		busInterface = (ModuleExtensionSlaveBusReadOnly)createAndLoadComponent(this, jParser, "bus interface");
		
		// The mutual references are not persisted. Both directions are relinked here after both
		// components exist.
		busInterface.setAddressableWords(addressablePorts);
		addressablePorts.setSlaveBus(busInterface);
	}
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		
		// Keep this order and these keys in step with the JSON constructor.
		addressablePorts.save(jGen, "addressable data");
		busInterface.save(jGen, "bus interface");
	}
	
	/**
	 * @see core.ModuleNInputs#initTransientData()
	 */
	@Override
	protected void initTransientData() {
		super.initTransientData();
	}
	
	/**
	 * Returns the input pins name prefix.
	 * 
	 * @return the input pins name prefix
	 */
	@Override
	public String getInPinNamePrefix() { return INPUT_PORT_NAME_PREFIX; }
	
	/**
	 * @see core.ModuleNInputs#getPolicyIndexNamePin0()
	 */
	@Override
	public boolean getPolicyIndexNamePin0() { return false; }
	
	/**
	 * @see core.ModuleNInputs#getNewConfigGui()
	 */
	@Override
	protected ConfGuiInputPeripheral getNewConfigGui() { return new ConfGuiInputPeripheral(this); }
	
	/**
	 * @see core.ModuleNInputs#getConfigGui()
	 */
	@Override
	public ConfGuiInputPeripheral getConfigGui() { return (ConfGuiInputPeripheral)super.getConfigGui(); }
	
	/**
	 * Changes the bit-width for this module and for all its input pins.
	 */
	@Override
	public void changeElementNBits(int nBits) {
		// Only the module and its input pins change width here. The bus interface and the
		// addressable ports keep their own widths.
		super.changeElementNBits(nBits);
		
		for (int i = 0; i < getNInputs(); i++)
			nInputPinsArray[i].changeElementNBits(nBits);
		
	}
	
	/**
	 * Changes the number of inputs to the given so this module buffers match.
	 * @param newNInputs the requested number of inputs 
	 */
	@Override
	public void changeNInputs(int newNInputs) {
		// An unchanged count does nothing. Otherwise the address width follows the new count
		// through Globals.log2floor. For a count of 1 << a, as the constructor creates, a floor
		// log2 gives back a address bits.
		if (newNInputs != nInputs) {
			/* Change nInputs (modify pins, etc) */
			super.changeNInputs(newNInputs);
			/* Change addr nbits accordingly so it is addressable */
			addressablePorts.changeAddressNBits(Globals.log2floor(newNInputs));
		}
	}
	
	/**
	 * Delegates the stability condition to the bus interface.
	 * @see core.ModuleNInputs#getStabilityCondition()
	 */
	@Override
	protected boolean getStabilityCondition()
	throws SSignalConflictException{
		// Stability depends only on the bus interface. The input port pins are not considered.
		return busInterface.getStabilityCondition();
	}
	
	/**
	 * Updates the bus interface.
	 * 
	 * @see core.ModuleNInputs#update()
	 */
	@Override
	public void update()
	throws SSignalConflictException {
		// The input pins are not read here; only the bus interface is updated.
		busInterface.update();
	}
	
}
