/*
 * Builds a memory module on ModuleAbstractMemory whose bus side is a
 * ModuleExtensionSlaveBusReadOnly bound to the inherited addressableData, with each of the two
 * holding a reference to the other. The JSON constructor reads the interface saved under "bus
 * interface" after the superclass fields, in the order savePersistentData writes them.
 */
package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.Pin;

/**
 * Clase que representa una memoria que puede ser de solo lectura (PROM).
 */
public class ModulePROM extends ModuleAbstractMemory
{
    private final static String MODULE_PROM_NAME = "PROM";
    
    /**
     * 
     * @param name
     * @param dataNBits
     * @param addrNBits
     * @param swaSupport
     * @param nParts 
     * @param endian 
     */
    public ModulePROM( String name, int dataNBits, int addrNBits, boolean swaSupport, int nParts, String endian )
    {
        super( name, dataNBits, addrNBits, swaSupport, nParts, endian );
        
        // Built with nParts parts only when swaSupport is set; otherwise it has a single part.
        busInterface = new ModuleExtensionSlaveBusReadOnly(this, addressableData, "bus interface", dataNBits, addrNBits, swaSupport ? nParts : 1, Pin.Side.RIGHT);
        addressableData.setSlaveBus(busInterface);
    }
    
    public ModulePROM()
    {
        this(ModulePROM.MODULE_PROM_NAME, 8, 8, true, 1, "Big-Endian");
    }
    
    public ModulePROM(SJsonParser jParser) throws IOException, SJsonParserException
    {
        super(jParser);
        
        busInterface = (ModuleExtensionSlaveBusReadOnly) createAndLoadComponent(this, jParser, "bus interface");
        // The loaded interface is rebound to this module's addressableData, as the first
        // constructor does.
        busInterface.setAddressableWords(addressableData);
        addressableData.setSlaveBus(busInterface);
    }
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException
    {
        super.savePersistentData(jGen);
        busInterface.save(jGen, "bus interface");
    }
}
