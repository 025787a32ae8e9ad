package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.EnPin;
import pins.Pin;

/**
    Memory that can only be written.
 */
public class ModuleExtensionSlaveBusWriteOnly extends ModuleExtensionAbstractSlaveBus {
    /**
     * JSON key for the write pin. Save and load must use the same string.
     */
    private final static String FIELD_WR_PIN = "wrPin";
    private final static String WRITE_PIN_NAME = "WR";

    
    /**
     * There are only two states and no conflict state. No pin combination is ever treated as
     * invalid.
     */
    protected final SlaveBusState WRITE_ONLY_IDLE = new SlaveBusWriteOnlyIdle();
    protected final SlaveBusState WRITE_ONLY_WRITING = new SlaveBusWriteOnlyWriting();
    

    protected EnPin wrPin;
        // Pin that controls write operations
    

    // Creation and persistence
    // ------------------------------------------------------------------------

    /** Constructor for the slave bus extension.
     *  @param container module to which this slave bus extension belongs 
     *  @param addrData addressable words extended by this class
     *  @param name name displayed for this slave bus extension.
     *  @param dataNBits number of bits in the data pins
     *  @param addrNBits number of bits in the address pins
     *  @param nParts number of parts in which it is possible to partition the
          data bits to fit smaller prefab components
     *  @param side side of the container module where the bus pins appear
    */
    public ModuleExtensionSlaveBusWriteOnly(Module container, ModuleExtensionAddressableWords addrData, String name, int dataNBits, int addrNBits, int nParts, Pin.Side side) {
        super(container, addrData, name, dataNBits, addrNBits, nParts, side);
        this.wrPin = new EnPin(container, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);
    }
 	
    /** Initialization of this extension's attributes from a json parser
        @param container circuit module to which this extension belongs
        @param jParser json parser from where the extension is read
     */
    public ModuleExtensionSlaveBusWriteOnly(Module container, SJsonParser jParser) throws IOException, SJsonParserException {
        super(container, jParser);

        // restore persistent state
            wrPin = (EnPin) Module.createAndLoadComponent(container, jParser, FIELD_WR_PIN);
    }


    /** Writing of the non-transient fields of the extension.
     */
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        // Saved after the superclass fields, in the order the parser constructor reads them.
        wrPin.save(jGen, FIELD_WR_PIN);
    }


    // Initialization state on load
    // ------------------------------------------------------------------------
    
    @Override
    protected void initSlaveBusState() {
        // Starts idle directly. If CS and WR are both at 0 at load, the next step already begins a
        // write.
        this.busState = this.WRITE_ONLY_IDLE;
    }

    
    // Auxiliary control methods
    // ------------------------------------------------------------------------

    /** Indicate whether the pins have the given values
     *
        @param csPinValue expected value of the chip select pin
        @param wrPinValue expected value of the write pin
    */
    public boolean isCsWr(int csPinValue, int wrPinValue) throws SSignalConflictException {

        // test individual pins
        if (this.isPin(this.csPin, csPinValue) && this.isPin(this.wrPin, wrPinValue)) {
            // Short-circuit evaluation: WR is tested only when CS already matches.
            return true; // condition is satisfied
        }

        // one pin failed: condition not satisfied
        return false;
    }


    // State with control to access bus
    // ------------------------------------------------------------------------
    
    protected boolean getStabilityCondition() throws SSignalConflictException {
        // Stable only when the superclass conditions hold and WR is at 1 and did not change in
        // this step.
        if (super.getStabilityCondition()) {
            if (this.wrPin.getSignalValue() == 1 && ! this.wrPin.isChanged()) {
                return true;
            }
        }

        return false;
    }

    
    // Slave Bus states
    // ------------------------------------------------------------------------

    /** Idle state
     */
    protected class SlaveBusWriteOnlyIdle extends SlaveBusState {

        protected SlaveBusWriteOnlyIdle() {
            super();
        }

        /**
         * Only CS and WR both at 0 start a write. The data pins are made inputs so the word can be
         * taken from the bus when WR is released.
         */
        @Override
        public void processState() throws SSignalConflictException {
            // test if write access
            if (isCsWr(0, 0)) {
                    // force mode to input
                    dataBusPin.setModeInput(0);

                // stable signal: transition to writing state
                busState = WRITE_ONLY_WRITING;
            }
        }
    }


    /** Write access state
     */
    protected class SlaveBusWriteOnlyWriting extends SlaveBusState {

        protected SlaveBusWriteOnlyWriting() {
            super();
        }

        /**
         * The word is stored when WR returns to 1, whatever CS is. Releasing CS while WR is still
         * at 0 keeps it waiting.
         */
        @Override
        public void processState() throws SSignalConflictException {
            // test if access finished
            if (isCsWr(-1, 1)) {
                    // save word at end of cycle
                    receiveValueFromSlaveBus(addressableWords);

                // stable signals: transition to idle state
                busState = WRITE_ONLY_IDLE;
            }
        }
    }

}
