/*
 * Gives the memory's addressable data a slave bus interface with separate data-in and data-out
 * signals, placed on the right side. Each constructor links the two both ways: the bus interface
 * refers to the addressable data, and the addressable data is told its slave bus.
 */
package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.Pin;

/**
 * A random access memory module with simultaneous read and write access
 * and separated data-in-data-out bus.
 *
 */
public class ModuleRAMInOut extends ModuleAbstractMemory {

	/****************************** Fields ******************************/
	
	private static final String MODULE_RAM_IN_OUT_NAME = "RAM (In + Out)";
	
	
	/****************************** Constructors ******************************/
	
	public ModuleRAMInOut(String name, int dataNBits, int addrNBits, boolean swaSupport, int nParts, String endian) {
		super(name, dataNBits, addrNBits, swaSupport, nParts, endian);
		// With sub-word access disabled the bus gets a single part, whatever nParts says.
		busInterface = new ModuleExtensionSlaveBusInOut(this, addressableData, "bus interface", dataNBits, addrNBits, swaSupport ? nParts : 1, Pin.Side.RIGHT);
		addressableData.setSlaveBus(busInterface);
	}

	public ModuleRAMInOut() {
		// Defaults are 8-bit data, 8-bit addresses and a single big-endian part.
		this(MODULE_RAM_IN_OUT_NAME, 8, 8, true, 1, "Big-Endian");
	}
	
	
	public ModuleRAMInOut(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		busInterface = (ModuleExtensionSlaveBusInOut) createAndLoadComponent(this, jParser, "bus interface");
		// The loaded bus interface is given the addressable data here, which the superclass parser
		// constructor has already built.
		busInterface.setAddressableWords(addressableData);
		addressableData.setSlaveBus(busInterface);
	}
	
	
	/****************************** JSON support ******************************/
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		// Written after the superclass data, in the order the parser constructor reads it back.
		busInterface.save(jGen, "bus interface");
	}	
	
}
