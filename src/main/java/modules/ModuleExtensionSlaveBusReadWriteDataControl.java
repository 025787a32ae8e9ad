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
    Memory that can be read and written, with separate access to data and control words.
 */
public class ModuleExtensionSlaveBusReadWriteDataControl extends ModuleExtensionSlaveBusReadWrite {
    /**
     * JSON key for the control chip select. The same string is used to save and to load it.
     */
    private final static String FIELD_CS_CONTROL_PIN = "csControlPin";
    private final static String CS_DATA_PIN_NAME = "CS_DATA";  // rename activation pin
    private final static String CS_CONTROL_PIN_NAME = "CS_CTRL";

    
    /**
     * As in the superclass, each state is one inner instance, and transitions assign these fields.
     */
    protected final SlaveBusState RWDC_INVALID = new SlaveBusRWDCInvalid();
    protected final SlaveBusState RWDC_IDLE = new SlaveBusRWDCIdle();
    protected final SlaveBusState RWDC_READING_DATA = new SlaveBusRWDCReadingData();
    protected final SlaveBusState RWDC_WRITING_DATA = new SlaveBusRWDCWritingData();
    protected final SlaveBusState RWDC_READING_CONTROL = new SlaveBusRWDCReadingControl();
    protected final SlaveBusState RWDC_WRITING_CONTROL = new SlaveBusRWDCWritingingControl();

    

    protected EnPin csControlPin;
        // Pin that enables control words access
    protected ModuleExtensionPixelScreen addressableControl;
        // extension which packs control words for this addressable control
    

    // Creation and persistence
    // ------------------------------------------------------------------------

    /** Constructor for the slave bus extension with data and control access.
     *  @param container module to which this slave bus extension belongs 
     *  @param addrData addressable data words extended by this class
     *  @param addrControl extension which packs control words for this addressable control
     *  @param name name displayed for this slave bus extension.
     *  @param dataNBits number of bits in the data pins
     *  @param addrDataNBits number of bits in the data address
     *  @param addrControlNBits number of bits in the control address
     *  @param nParts number of parts in which it is possible to partition the
          data bits to fit smaller prefab components
     *  @param side side of the container module where the bus pins appear
    */
    public ModuleExtensionSlaveBusReadWriteDataControl(Module container, ModuleExtensionAddressableWords addrData, ModuleExtensionPixelScreen addrControl, String name, 
                                            int dataNBits, int addrDataNBits, int addrControlNBits, int nParts, Pin.Side side) {

        // call superclass constructor
        super(container, addrData, name, dataNBits, Math.max(addrDataNBits, addrControlNBits), nParts, side);

        // capture control extension
        this.addressableControl = addrControl;

        // customize names of activation pins
        csPin.setName(CS_DATA_PIN_NAME);
        // The second chip select is its own 1-bit pin. The shared address bus was built with the
        // wider of the two address widths, so both word sets are reachable: 10 data and 4 control
        // address bits give 10 address pins.
        this.csControlPin = new EnPin(container, CS_CONTROL_PIN_NAME, 1, Pin.Shape.CIRCLE);
    }
 	
    /** Initialization of this extension's attributes from a json parser
        @param container circuit module to which this extension belongs
        @param jParser json parser from where the extension is read
     */
    public ModuleExtensionSlaveBusReadWriteDataControl(Module container, SJsonParser jParser) throws IOException, SJsonParserException {
        // This path leaves addressableControl null. setAddressableWords(addrData, addrControl)
        // must run before any control access or changeAddressBusNBits, since both read it.
        super(container, jParser);

        // initialize transient state
        this.addressableControl = null;

        // restore persistent state
            csControlPin = (EnPin) Module.createAndLoadComponent(container, jParser, FIELD_CS_CONTROL_PIN);
    }


    /** Writing of the non-transient fields of the extension.
     */
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        // Saved after all superclass fields, including the write pin, matching the read order of
        // the parser constructor.
        csControlPin.save(jGen, FIELD_CS_CONTROL_PIN);
    }


    // Initialization state on load
    // ------------------------------------------------------------------------
    
    @Override
    protected void initSlaveBusState() {
        // Starting invalid means no access is recognised until RD and WR are both seen at 1.
        this.busState = this.RWDC_INVALID;
    }

    
    /** Set addressable data words being extended by this extension, plus the
        addressable extension that packs the control words
     *  @param addrData addressable data words extended by this class
     *  @param addrControl extension which packs the control words
    */
    public void setAddressableWords(ModuleExtensionAddressableWords addrData, ModuleExtensionPixelScreen addrControl) {
        setAddressableWords(addrData);
        this.addressableControl = addrControl;
    }

    
    /** Change extension address bus number of bits.
     *  @param nBits number of bits in the address bus
     */
    @Override
    public void changeAddressBusNBits(int nBits) {

        // call superclass method, correcting the number of bits to account for the case
        // in which the control address is larger
        super.changeAddressBusNBits(Math.max(addressableWords.getAddressNBits(), addressableControl.getAddressNBits()));
    }
    

    // Auxiliary control methods
    // ------------------------------------------------------------------------

    /** Indicate whether the pins are set to execute an access
     *
        @param csdPinValue value of chip select for data access pin
        @param cscPinValue value of chip select for control word access pin
        @param rdPinValue value of read pin
        @param wrPinValue value of write pin
    */
    public boolean isCsdCscRdWr(int csdPinValue, int cscPinValue, int rdPinValue, int wrPinValue) throws SSignalConflictException {

        // test individual pins
        if (this.isCsRdWr(csdPinValue, rdPinValue, wrPinValue) && this.isPin(this.csControlPin, cscPinValue)) {
            // Short-circuit evaluation: CS_CTRL is tested only when CS_DATA, RD and WR already
            // match.
            return true; // condition is satisfied
        }

        // one pin failed: condition not satisfied
        return false;
    }


    // State with control to access bus/control/none
    // ------------------------------------------------------------------------
    
    protected boolean getStabilityCondition() throws SSignalConflictException {
        // Besides the superclass conditions, which include WR, CS_CTRL must be at 1 and unchanged
        // in this step.
        if (super.getStabilityCondition()) {
            if (this.csControlPin.getSignalValue() == 1 && ! this.csControlPin.isChanged()) {
                return true;
            }
        }

        return false;
    }



    // Slave Bus states
    // ------------------------------------------------------------------------

    /** Invalid condition state
     */
    protected class SlaveBusRWDCInvalid extends SlaveBusState {

        protected SlaveBusRWDCInvalid() {
            super();
        }

        /**
         * It returns to idle once RD and WR are both at 1, whichever chip selects are asserted.
         */
        @Override
        public void processState() throws SSignalConflictException {
                // force mode to input
                dataBusPin.setModeInput(0);

            // test if state is stable
            if (isCsdCscRdWr(-1, -1, 1, 1)) {
                busState = RWDC_IDLE;
            }
        }
    }


    /** Idle state
     */
    protected class SlaveBusRWDCIdle extends SlaveBusState {

        protected SlaveBusRWDCIdle() {
            super();
        }

        /**
         * A cycle starts when exactly one chip select is at 0 together with exactly one of RD or
         * WR at 0; that choice gives the target and the direction. RD and WR both at 0, or both
         * chip selects at 0, is a conflict. Any other combination stays idle.
         */
        @Override
        public void processState() throws SSignalConflictException {
            // test if data read access
            if (isCsdCscRdWr(0, 1, 0, 1)) {
                    // send data word to bus at start of cycle
                    sendValueToSlaveBus(addressableWords);

                // stable signals: transition to data reading state
                busState = RWDC_READING_DATA;

            // test if data write access
            } else if (isCsdCscRdWr(0, 1, 1, 0)) {
                    // force mode to input (should have happened at write pin signal change, but confirm)
                    dataBusPin.setModeInput(0);

                // stable signals: transition to data writing state
                busState = RWDC_WRITING_DATA;                
           
            // test if control word read access
            } else if (isCsdCscRdWr(1, 0, 0, 1)) {
                    // send control word to bus at start of cycle
                    sendValueToSlaveBus(addressableControl);

                // stable signals: transition to control reading state
                busState = RWDC_READING_CONTROL;

            // test if control word write access
            } else if (isCsdCscRdWr(1, 0, 1, 0)) {
                    // force mode to input (should have happened at write pin signal change, but confirm)
                    dataBusPin.setModeInput(0);

                // stable signals: transition to control writing state
                busState = RWDC_WRITING_CONTROL;                
           
            // test if read and write together, or both chip selects on
            } else if (isCsdCscRdWr(-1, -1, 0, 0) ||
                       isCsdCscRdWr(0, 0, -1, -1)) {
                    // force mode to input
                    dataBusPin.setModeInput(0);

                // signal conflict: transition to invalid condition state
                busState = RWDC_INVALID;
            }
        }
    }


    /** Reading data state
     */
    protected class SlaveBusRWDCReadingData extends SlaveBusState {

        protected SlaveBusRWDCReadingData() {
            super();
        }

        /**
         * The read ends when CS_CTRL, RD and WR are all at 1, or when CS_DATA is released while RD
         * is still at 0. Asserting WR or CS_CTRL is a conflict.
         */
        @Override
        public void processState() throws SSignalConflictException {
            // test if access finished
            if (isCsdCscRdWr(-1, 1, 1, 1) ||
                  isCsdCscRdWr(1, 1, 0, 1)) {
                    // force mode to input
                    dataBusPin.setModeInput(0);

                // signals changed: transition to idle state
                busState = RWDC_IDLE;

            // test if invalid access condition
            } else if (isCsdCscRdWr(-1, -1, -1, 0) ||
                         isCsdCscRdWr(-1, 0, -1, -1)) {
                    // force mode to input
                    dataBusPin.setModeInput(0);

                // signal conflict: transition to invalid condition state
                busState = RWDC_INVALID;
            }
        }
    }


    /** Writing data state
     */
    protected class SlaveBusRWDCWritingData extends SlaveBusState {

        protected SlaveBusRWDCWritingData() {
            super();
        }

        /**
         * The data word is stored only once CS_CTRL, RD and WR are all at 1; releasing CS_DATA
         * alone does not end the write. Asserting RD or CS_CTRL during it is a conflict.
         */
        @Override
        public void processState() throws SSignalConflictException {
            // test if access finished
            if (isCsdCscRdWr(-1, 1, 1, 1)) {
                    // save word at end of cycle
                    receiveValueFromSlaveBus(addressableWords);

                // stable signals: transition to idle state
                busState = RWDC_IDLE;

            // test if invalid access condition
            } else if (isCsdCscRdWr(-1, -1, 0, -1) ||
                       isCsdCscRdWr(-1, 0, -1, -1)) {
                    // force mode to input
                    dataBusPin.setModeInput(0);

                // signal conflict: transition to invalid condition state
                busState = RWDC_INVALID;
            }
        }
    }


    /** Reading control state
     */
    protected class SlaveBusRWDCReadingControl extends SlaveBusState {

        protected SlaveBusRWDCReadingControl() {
            super();
        }

        /**
         * This mirrors the data read with the chip selects swapped. It ends when CS_DATA, RD and
         * WR are at 1, or when CS_CTRL is released while RD is still at 0. Asserting WR or CS_DATA
         * is a conflict.
         */
        @Override
        public void processState() throws SSignalConflictException {
            // test if access finished
            if (isCsdCscRdWr(1, -1, 1, 1) ||
                  isCsdCscRdWr(1, 1, 0, 1)) {
                    // force mode to input
                    dataBusPin.setModeInput(0);

                // signals changed: transition to idle state
                busState = RWDC_IDLE;

            // test if invalid access condition
            } else if (isCsdCscRdWr(-1, -1, -1, 0) ||
                         isCsdCscRdWr(0, -1, -1, -1)) {
                    // force mode to input
                    dataBusPin.setModeInput(0);

                // signal conflict: transition to invalid condition state
                busState = RWDC_INVALID;
            }
        }
    }


    /** Writing control state
     */
    protected class SlaveBusRWDCWritingingControl extends SlaveBusState {

        protected SlaveBusRWDCWritingingControl() {
            super();
        }

        /**
         * The word goes into addressableControl only once CS_DATA, RD and WR are at 1. Asserting
         * RD or CS_DATA during the write is a conflict.
         */
        @Override
        public void processState() throws SSignalConflictException {
            // test if access finished
            if (isCsdCscRdWr(1, -1, 1, 1)) {
                    // save word at end of cycle
                    receiveValueFromSlaveBus(addressableControl);

                // stable signals: transition to idle state
                busState = RWDC_IDLE;

            // test if invalid access condition
            } else if (isCsdCscRdWr(-1, -1, 0, -1) ||
                       isCsdCscRdWr(0, -1, -1, -1)) {
                    // force mode to input
                    dataBusPin.setModeInput(0);

                // signal conflict: transition to invalid condition state
                busState = RWDC_INVALID;
            }
        }
    }

}
