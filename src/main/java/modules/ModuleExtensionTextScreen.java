package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

/**
   Addressable words extension giving access to the contents of a text screen.
*/
public class ModuleExtensionTextScreen extends ModuleExtensionAddressableWords
{
    // Creation and persistence
    // ------------------------------------------------------------------------

    /** Constructor for the addressable words extension.
     *  @param container module to which this addressable words extension belongs 
     *  @param bus slave bus extension giving access to these words
     *  @param name name displayed for this addressable words extension.
     *  @param dataNBits number of bits in the data pins
     *  @param addrNBits number of bits in the address pins
     *  @param swaSupport whether this word extension allows software random access
     *  @param nParts number of parts in which it is possible to partition the
          data bits to fit smaller prefab components
     *  @param minPartNBits minimum number of bits of a data partition
     *  @param endian endianess for access to this data: big or little
    */
    public ModuleExtensionTextScreen(ModuleTextScreen container, ModuleExtensionAbstractSlaveBus bus, String name, int dataNBits, int addrNBits,
                                     boolean swaSupport, int nParts, int minPartNBits, String endian) {        
        super(container, bus, name, dataNBits, addrNBits, 0, addrNBits, swaSupport, nParts, minPartNBits, endian);
    }

    
    /** Initialization of this extension's attributes from a json parser
        @param container circuit module to which this extension belongs
        @param jParser json parser from where the extension is read
     */
    public ModuleExtensionTextScreen(Module container, SJsonParser jParser) throws IOException, SJsonParserException {
        super(container, jParser);
    }

    
    /** Writing of the non-transient fields of the extension.
     */
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        // Adds no fields of its own, so the saved data is exactly the superclass's.
        super.savePersistentData(jGen);
    }


    // Initialization for load and after load
    // ------------------------------------------------------------------------

    @Override
    protected void initTransientData() {
        // There is no transient state of its own to set up.
        super.initTransientData();
    }


    // Component specialization
    // ------------------------------------------------------------------------

    /** Get the module containing this extension.
     *
        @return module containing this object
    */
    @Override
    public ModuleTextScreen getContainerModule() {
        // The cast holds only when the container is a ModuleTextScreen. The parser constructor
        // accepts any Module, so a different container type fails here with ClassCastException.
        return (ModuleTextScreen) super.getContainerModule();
    }

    
    // Data access
    // ------------------------------------------------------------------------

    /** Get a raw word through a read command of the container module.
     *
     *  @param addr address of the word
     *  @return word at the indicated address
    */
    public int getRawWord(int addr) {
        // This extension holds no word storage. Each read goes through the container's read
        // command, so it returns the screen's current content.
        return this.getContainerModule().executeReadCommand(addr);
    }


    /** Set a raw word through a write command of the container module.
     *
     *  @param addr address of the word
     *  @param value word to save at the indicated address
    */
    public void setRawWord(int addr, int value) {
        // Writes likewise go through the container's write command instead of being kept here.
        this.getContainerModule().executeWriteCommand(addr, value);
    }

}
