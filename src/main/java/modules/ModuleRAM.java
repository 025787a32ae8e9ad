/*
 * Gives the memory's addressable data a read-write slave bus interface placed on the right side.
 * Each constructor links the two both ways: the bus interface refers to the addressable data, and
 * the addressable data is told its slave bus.
 */
package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.Pin;

/**
 * A random access module with simultaneous read and write access.
 *
 */
public class ModuleRAM extends ModuleAbstractMemory {
	
	/****************************** Fields ******************************/
	
	private static final String MODULE_RAM_NAME = "RAM";
	
	
	/****************************** Constructors ******************************/
	
	public ModuleRAM(String name, int dataNBits, int addrNBits, boolean swaSupport, int nParts, String endian) {
		super(name, dataNBits, addrNBits, swaSupport, nParts, endian);
		// With sub-word access disabled the bus gets a single part, whatever nParts says.
		busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableData, "bus interface", dataNBits, addrNBits, swaSupport ? nParts : 1, Pin.Side.RIGHT);
		addressableData.setSlaveBus(busInterface);
	}
	
	
	public ModuleRAM() {
		// Defaults are 16-bit data, 16-bit addresses and two big-endian parts.
		this(MODULE_RAM_NAME, 16, 16, true, 2, "Big-Endian");
	}
	
	
	public ModuleRAM(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		busInterface = (ModuleExtensionSlaveBusReadWrite) createAndLoadComponent(this, jParser, "bus interface");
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
