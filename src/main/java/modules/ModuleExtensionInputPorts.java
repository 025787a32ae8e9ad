package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

/**
 * Each peripheral input is one word; writes are discarded.
 */
public class ModuleExtensionInputPorts extends ModuleExtensionAddressableWords {

	// ============================================================================
	// ============== Instance Initialization and Termination Methods =============
	// ============================================================================

	/** Constructor called by modules when a new object is created. */
	public ModuleExtensionInputPorts(ModuleInputPeripheral container,
			ModuleExtensionAbstractSlaveBus bus, String name,
			int dataNBits, int addrNBits, int addrNBitsPolicy, int maxAddrNBits,
			boolean swaSupport, int nParts, int minPartNBits, String endian) {

		super(container, bus, name,
				dataNBits, addrNBits, addrNBitsPolicy, maxAddrNBits,
				swaSupport, nParts, minPartNBits, endian);
	}

	/** Constructor called by modules when an saved object is loaded. */
	public ModuleExtensionInputPorts(Module container, SJsonParser jParser)
			throws IOException, SJsonParserException{

		super(container, jParser);
	}

	// ============================================================================
	// ====================== Saving & Loading Methods ============================
	// ============================================================================
	/** Stores permanent module information in the provided JsonGenerator. */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {

		super.savePersistentData(jGen);

	}

	/** Creates transient fields after creation or loading*/
	@Override
	protected void initTransientData() {
		super.initTransientData();
	}

	// ============================================================================
	// =========================== Instance Methods ===============================
	// ============================================================================
	@Override
	public ModuleInputPeripheral getContainerModule() {return (ModuleInputPeripheral)super.getContainerModule();}

	@Override
	public int getNumberOfWords() {return getContainerModule().getNInputs();}

	/** Gets the raw input value (not masked to the selected number of bits) */
	@Override
	public int getRawWord(int index) {return getContainerModule().readInput(index);}

	/** Overrides the data writing methods to disable the functionality.*/
	@Override
	public void setRawWord(int index, int value) {}

	/**
	 * Part counts are limited only by data width and minimum part width.
	 */
	@Override
	public boolean isNPartsLimitedByAddressBits() {return false;}
}
