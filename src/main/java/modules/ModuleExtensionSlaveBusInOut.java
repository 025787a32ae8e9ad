package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.EnPin;
import pins.InPin;
import pins.Pin;

/**
 * Slave bus with separate data input and data output pins, a write pin
 * and address pins.
 * 
 */
public class ModuleExtensionSlaveBusInOut extends ModuleExtensionAbstractSlaveBus
   {
   // JSON persistent properties for the ModuleSlaveBusInOut class.
   // Data bus in pin.
   private static final String FIELD_DATA_BUS_IN_PIN = "dataBusInPin";
   // WR pin.
   private static final String FIELD_WR_PIN = "wrPin";

   // Names used to reference ports and components.
   // Data bus in port.
   private static final String DATA_IN_PIN_NAME = "DATA_IN";
   // Data bus out port.
   private static final String DATA_OUT_PIN_NAME = "DATA_OUT";
   // Write enable pin.
   private static final String WRITE_PIN_NAME = "WR";
   
   // Finite states of the DATA_IN-DATA_OUT slave bus.
   // There are two states for this slave bus: the bus remains in state IN_OUT_IDLE when
   // no writes are being performed and it is in state IN_OUT_WRITING when a write is
   // being performed.
   protected final SlaveBusState IN_OUT_IDLE = new SlaveBusInOutIdle();
   /**
    * Both states are inner-class instances bound to this bus, so they read this object's wrPin,
    * dataBusInPin and address pins.
    */
   protected final SlaveBusState IN_OUT_WRITING = new SlaveBusInOutWriting();


   // Pin objects for slave bus ports.
   // Pin that receives data for writes.
   protected InPin dataBusInPin;
   // Write enable pin: a write starts when it goes to 0 and is performed
   // when it returns to 1.
   protected EnPin wrPin;


   /**
    * Contains the finite state machine representation for the slave bus when in
    * IN_OUT_IDLE state.
    */
   protected class SlaveBusInOutIdle extends SlaveBusState
      {
      protected SlaveBusInOutIdle()
         {
         super();
         }

      @Override
      public void processState() throws SSignalConflictException
         {
         // WR at 0 only arms the write. Nothing is stored until WR returns to 1 in IN_OUT_WRITING.
         if (isPin(wrPin, 0))
            // Change to IN_OUT_WRITING state.
            busState = IN_OUT_WRITING;
         // Maintain bus contents in every state.
         sendValueToSlaveBus(addressableWords);
         }
      }

   /**
    * Contains the finite state machine representation of the slave bus when in
    * IN_OUT_WRITING state.
    */
   protected class SlaveBusInOutWriting extends SlaveBusState
      {
      protected SlaveBusInOutWriting()
         {
         super();
         }

      @Override
      public void processState() throws SSignalConflictException
         {
         // The write takes place when WR returns to 1, using DATA_IN, the address and SWA as they
         // are at that moment.
         if (isPin(wrPin, 1))
            {
            // Write the new value into the addressable words extension.
            int value = dataBusInPin.getSignalValue();
            // Without an address bus, every write goes to address 0.
            int address = (addressBusPin == null ? 0 : addressBusPin.getSignalValue());
            // SWA holds the base-2 logarithm of the part count: 0 selects 1 part, 1 selects 2, 2
            // selects 4. Without an SWA pin, one part is written.
            int nParts = (swaPin == null ? 1 : (1 << swaPin.getSignalValue()));
            // With partsOnly false, value is laid out as a full word, and setValue takes from it
            // the parts selected by the address.
            addressableWords.setValue(address, nParts, value, false);
            // Change to IN_OUT_IDLE state.
            busState = IN_OUT_IDLE;
            }
         // Maintain bus contents in every state.
         sendValueToSlaveBus(addressableWords);
         }
      }

   /**
    * Constructor for this class.
    * 
    * @param container          The module extension container.
    * @param addrData           The <code>ModuleExtensionAddressableWords</code> used by this module extension.
    * @param name               A name to identify the slave bus.
    * @param dataNBits          Data bus size in bits.
    * @param addrNBits          Address bus size in bits.
    * @param nAddressableGroups Number of addressable groups.
    * @param side               Side of the module where the bus pins are placed.
    */
   public ModuleExtensionSlaveBusInOut(Module container, ModuleExtensionAddressableWords addrData,
         String name, int dataNBits, int addrNBits, int nAddressableGroups,
         Pin.Side side)
      {
      // The superclass creates dataBusPin, which is renamed below, so this call must run first.
      // The inherited data pin then serves only as the output, DATA_OUT.
      super(container, addrData, name, dataNBits, addrNBits, nAddressableGroups, side);
      // Pins and ports.
      // Generate the data input pin.
      dataBusInPin = new InPin(container, DATA_IN_PIN_NAME, dataNBits);
      // Change the output bus pin name to DATA_OUT_PIN_NAME.
      dataBusPin.setName(DATA_OUT_PIN_NAME);
      // Generate WR pin.
      wrPin = new EnPin(container, WRITE_PIN_NAME, 1);
      }


   /**
    * Constructor from input JSON parser. Reads module object fields at the
    * beginning of the current object. The stream indicator of jParser is assumed
    * to indicate the beginning of the JSON representation of an object of this
    * class.
    * 
    * @param container Module that contains this port/variable.
    * @param jParser   Input JSON parser.
    * @throws IOException
    * @throws SJsonParserException
    */
   public ModuleExtensionSlaveBusInOut(Module container, SJsonParser jParser)
         throws IOException, SJsonParserException
      {
      super(container, jParser);
      // Pins and ports
      dataBusInPin = (InPin) Module.createAndLoadComponent(container, jParser, FIELD_DATA_BUS_IN_PIN);
      // These are loaded in the order savePersistentData writes them: inherited fields, DATA_IN,
      // then WR.
      wrPin = (EnPin) Module.createAndLoadComponent(container, jParser, FIELD_WR_PIN);
      }


   /**
    * Saves the port data to a JSON stream.
    * 
    * @param jGen Output JSON generator.
    * @throws IOException
    */
   @Override
   public void savePersistentData(JsonGenerator jGen) throws IOException
      {
      super.savePersistentData(jGen);
      // This order must match the reads in the JSON constructor.
      dataBusInPin.save(jGen, FIELD_DATA_BUS_IN_PIN);
      wrPin.save(jGen, FIELD_WR_PIN);
      }


   /**
    * Initializes the slave-bus FSM to the initial state.
    */
   @Override
   protected void initSlaveBusState()
      {
      busState = IN_OUT_IDLE;
      }


   /**
    * Adjusts the dimensions of the elements of this extension.
    * 
    * @param nBits New size (in bits) of each port.
    */
   @Override
   public void changeElementNBits(int nBits)
      {
      super.changeElementNBits(nBits);
      // DATA_IN is resized here so it keeps the same width as the rest of the bus data.
      dataBusInPin.changeElementNBits(nBits);
      }


   /**
    * Executes update actions.
    */
   @Override
   public void update() throws SSignalConflictException
      {
      // This bus has no CS or RD gating. The selected word is driven on DATA_OUT on every update,
      // in addition to the FSM states.
      super.update();
      // Always output the current value on the bus.
      sendValueToSlaveBus(addressableWords);
      }


   /**
    * Indicates whether the conditions for all slave bus signals to be stable are met.
    */
   @Override
   protected boolean getStabilityCondition() throws SSignalConflictException
      {
      // The bus is stable only when WR is 1 and not changing, so no write is pending.
      if (super.getStabilityCondition() && (wrPin.getSignalValue() == 1) && !(wrPin.isChanged()))
         return true;
      return false;
      }

   }
