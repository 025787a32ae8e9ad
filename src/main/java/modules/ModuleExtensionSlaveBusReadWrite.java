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
    Memory that can be read and written.
 */
public class ModuleExtensionSlaveBusReadWrite extends ModuleExtensionSlaveBusReadOnly {
    /**
     * JSON key for the write pin. It must be the same in savePersistentData and the parser
     * constructor, or saved circuits no longer load.
     */
    private final static String FIELD_WR_PIN = "wrPin";
    private final static String WRITE_PIN_NAME = "WR";

    
    /**
     * Each state is a single inner instance that reads and sets this extension's busState and
     * dataBusPin. Transitions assign one of these fields; they never create a new state.
     */
    protected final SlaveBusState READ_WRITE_INVALID = new SlaveBusReadWriteInvalid();
    protected final SlaveBusState READ_WRITE_IDLE = new SlaveBusReadWriteIdle();
    protected final SlaveBusState READ_WRITE_READING = new SlaveBusReadWriteReading();
    protected final SlaveBusState READ_WRITE_WRITING = new SlaveBusReadWriteWriting();
    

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
    public ModuleExtensionSlaveBusReadWrite(Module container, ModuleExtensionAddressableWords addrData, String name, int dataNBits, int addrNBits, int nParts, Pin.Side side) {
        super(container, addrData, name, dataNBits, addrNBits, nParts, side);
        // One-bit write pin; like the other controls, it is asserted at 0.
        this.wrPin = new EnPin(container, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);
    }
 	
    /** Initialization of this extension's attributes from a json parser
        @param container circuit module to which this extension belongs
        @param jParser json parser from where the extension is read
     */
    public ModuleExtensionSlaveBusReadWrite(Module container, SJsonParser jParser) throws IOException, SJsonParserException {
        // Fields are read in the order they were saved: superclass fields first, then the write
        // pin.
        super(container, jParser);

        // restore persistent state
            wrPin = (EnPin) Module.createAndLoadComponent(container, jParser, FIELD_WR_PIN);
    }


    /** Writing of the non-transient fields of the extension.
     */
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        // Saved after the superclass fields so the parser constructor reads them back in the same
        // order.
        wrPin.save(jGen, FIELD_WR_PIN);
    }


    // Initialization state on load
    // ------------------------------------------------------------------------
    
    @Override
    protected void initSlaveBusState() {
        // Starting invalid means no access is recognised until RD and WR are both seen at 1, so a
        // cycle already under way at load is ignored.
        this.busState = this.READ_WRITE_INVALID;
    }

    
    // Auxiliary control methods
    // ------------------------------------------------------------------------

    /** Indicate whether the pins have the given values
     *
        @param csPinValue expected value of the chip select pin
        @param rdPinValue expected value of the read pin
        @param wrPinValue expected value of the write pin
    */
    public boolean isCsRdWr(int csPinValue, int rdPinValue, int wrPinValue) throws SSignalConflictException {

        // test individual pins
        if (this.isCsRd(csPinValue, rdPinValue) && this.isPin(this.wrPin, wrPinValue)) {
            // Short-circuit evaluation: the write pin is tested only when CS and RD already match.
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

    /** Invalid condition state
     */
    protected class SlaveBusReadWriteInvalid extends SlaveBusState {

        protected SlaveBusReadWriteInvalid() {
            super();
        }

        /**
         * The data pins stay inputs while in this state. It returns to idle once RD and WR are
         * both at 1, whatever CS is.
         */
        @Override
        public void processState() throws SSignalConflictException {
                // force mode to input
                dataBusPin.setModeInput(0);

            // test if state is stable
            if (isCsRdWr(-1, 1, 1)) {
                busState = READ_WRITE_IDLE;
            }
        }
    }


    /** Idle state
     */
    protected class SlaveBusReadWriteIdle extends SlaveBusState {

        protected SlaveBusReadWriteIdle() {
            super();
        }

        /**
         * Patterns are tried in this order. With CS at 0, RD=0 WR=1 is a read and RD=1 WR=0 is a
         * write. RD and WR both at 0 is a conflict. Any other combination leaves the state
         * unchanged.
         */
        @Override
        public void processState() throws SSignalConflictException {
            // test if read access
            if (isCsRdWr(0, 0, 1)) {
                    // send word to bus at start of cycle
                    sendValueToSlaveBus(addressableWords);

                // stable signals: transition to reading state
                busState = READ_WRITE_READING;

            // test if write access
            } else if (isCsRdWr(0, 1, 0)) {
                    // force mode to input (should have happened at write pin signal change, but confirm)
                    dataBusPin.setModeInput(0);

                // stable signals: transition to writing state
                busState = READ_WRITE_WRITING;                
           
            // check for invalid access condition
            } else if (isCsRdWr(-1, 0, 0)) {
                    // force mode to input
                    dataBusPin.setModeInput(0);

                // signal conflict: transition to invalid condition state
                busState = READ_WRITE_INVALID;
            }
        }
    }


    /** Read access state
     */
    protected class SlaveBusReadWriteReading extends SlaveBusState {

        protected SlaveBusReadWriteReading() {
            super();
        }

        /**
         * The word was driven onto the bus on entry. Releasing RD and WR ends the read and turns
         * the data pins back to inputs. Asserting WR during a read is a conflict.
         */
        @Override
        public void processState() throws SSignalConflictException {
            // test if access finished
            if (isCsRdWr(-1, 1, 1)) {
                    // force mode to input
                    dataBusPin.setModeInput(0);

                // signals changed: transition to idle state
                busState = READ_WRITE_IDLE;

            // test if invalid access condition
            } else if (isCsRdWr(-1, -1, 0)) {
                    // force mode to input
                    dataBusPin.setModeInput(0);

                // signal conflict: transition to invalid condition state
                busState = READ_WRITE_INVALID;
            }
        }
    }


    /** Write access state
     */
    protected class SlaveBusReadWriteWriting extends SlaveBusState {

        protected SlaveBusReadWriteWriting() {
            super();
        }

        /**
         * The word is stored only once RD and WR are both back at 1, so it is taken at the end of
         * the cycle. Asserting RD during a write is a conflict, and then nothing is stored.
         */
        @Override
        public void processState() throws SSignalConflictException {
            // test if access finished
            if (isCsRdWr(-1, 1, 1)) {
                    // save word at end of cycle
                    receiveValueFromSlaveBus(addressableWords);

                // stable signals: transition to idle state
                busState = READ_WRITE_IDLE;

            // test if invalid access condition
            } else if (isCsRdWr(-1, 0, -1)) {
                    // force mode to input
                    dataBusPin.setModeInput(0);

                // signal conflict: transition to invalid condition state
                busState = READ_WRITE_INVALID;
            }
        }
    }

}
