package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

/**
 * Words are read and written through the ModuleElevator commands; nothing is stored here.
 */
public class ModuleExtensionElevator extends ModuleExtensionAddressableWords {

	// ============================================================================
	// ============== Instance Initialization and Termination Methods =============
	// ============================================================================

	/** Constructor called by modules when a new object is created. */
	public ModuleExtensionElevator(ModuleElevator container,
			ModuleExtensionAbstractSlaveBus bus, String name,
			int dataNBits, int addrNBits,
			boolean swaSupport, int nParts, int minPartNBits, String endian) {

		// Policy 0 derives the address width from the word count, and the given width also serves
		// as the maximum.
		super(container, bus, name, dataNBits, addrNBits, 0, addrNBits, swaSupport, nParts, minPartNBits, endian);
	}

	/** Constructor called by modules when an saved object is loaded. */
	public ModuleExtensionElevator(Module container, SJsonParser jParser)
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
	public ModuleElevator getContainerModule() {return (ModuleElevator)super.getContainerModule();}

	@Override
	public int getRawWord(int index) {
		// The index is a word index; getWord masks the result to the word width.
		return getContainerModule().executeReadCommand(index);
	}

	@Override
	public void setRawWord(int index, int value) {
		// setWord has already checked the index and masked the value.
		getContainerModule().executeWriteCommand(index, value);
	}
}
