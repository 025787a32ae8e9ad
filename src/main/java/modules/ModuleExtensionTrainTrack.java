package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

/**
 * ModuleExtensionTrainTrack is an addressable words extension whose words are
 * read and written through its <code>ModuleTrainTrack</code> container.
 */
public class ModuleExtensionTrainTrack extends ModuleExtensionAddressableWords {
	
	/**
	 * Initializes a new <code>ModuleExtensionTrainTrack</code>.
	 * 
	 * @param container the container for this extension
	 * @param slaveBus the slave bus interface
	 * @param name extension name
	 * @param dataNBits data nb bits
	 * @param addrNBits address nb bits
	 * @param swaSupport if SWA bus is supported
	 * @param nDataParts nb of SWA bus parts
	 * @param minPartNBits minimum nb bits per part
	 * @param endian the endianness for a multipart bus
	 */
	public ModuleExtensionTrainTrack(ModuleTrainTrack container, ModuleExtensionAbstractSlaveBus slaveBus,
			String name, int dataNBits, int addrNBits, boolean swaSupport,
			int nDataParts, int minPartNBits, String endian) {
		// addrNBits is passed twice, around the literal 0, in the places where
		// ModuleInputPeripheral passes its current and its maximum address width. Keep this
		// argument order, because the superclass takes these arguments by position.
		super(container, slaveBus, name, dataNBits, addrNBits, 0,
				addrNBits, swaSupport, nDataParts, minPartNBits, endian);
	}
	
	/**
	 * Initializes the <code>ModuleExtensionTrainTrack</code> from a JSON
	 * parser. It assumes jParser points to the start of a JSON object.
	 * 
	 * @param container the module which has this extension
	 * @param jParser the JSON parser for the modules being created
	 * 
	 * @throws IOException if there is an error reading the JSON parser
	 * @throws SJsonParserException if the JSON data is not correctly formatted
	 */
	public ModuleExtensionTrainTrack(Module container, SJsonParser jParser)
			throws IOException, SJsonParserException {
		// The container is typed as Module here, but getContainerModule casts it to
		// ModuleTrainTrack. Any other container fails on the first word read or write.
		super(container, jParser);
	}
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		// This class stores no words of its own, so it adds nothing to the persisted data.
		super.savePersistentData(jGen);
	}
	
	/**
	 * @see modules.ModuleExtensionAddressableWords#initTransientData
	 */
	@Override
	protected void initTransientData() {
		super.initTransientData();
	}
	
	/**
	 * Returns the module whose extension this is.
	 * @return the ModuleTrainTrack : the parent module
	 */
	@Override
	public ModuleTrainTrack getContainerModule() { return (ModuleTrainTrack) super.getContainerModule(); }
	
	/**
	 * Returns the word read by the container module at the given index.
	 * @param index the index of the word
	 * @return the word value
	 */
	@Override
	public int getRawWord(int index) { return getContainerModule().executeReadCommand(index); }
	
	/**
	 * Sets the word a new value at the given index.
     * @param index the index of the addressable word
     * @param value the value of the addressable word
	 */
	@Override
	public void setRawWord(int index, int value) {
		// Nothing is stored in this extension. A write is visible only through whatever the
		// container's executeReadCommand returns later.
		getContainerModule().executeWriteCommand(index, value);
	}
	
}
