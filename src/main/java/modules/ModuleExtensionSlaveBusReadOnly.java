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
 * Represents a slave bus with only address inputs, data outputs, and active-low
 * selection and reading enable inputs. This type of bus is designed to connect
 * to functional modules that only output data, such as read-only memories (ROMs).
 * This bus enters a reading cycle and drives its data signals when
 * its CS and RD pins are both 0.
 * 
 */
public class ModuleExtensionSlaveBusReadOnly extends ModuleExtensionAbstractSlaveBus
   {
   // JSON persistent properties for the ModuleSlaveBusReadOnly class.
   // Read enable pin.
   private static final String FIELD_RD_PIN = "rdPin";

   // Names used to reference ports and components.
   // Read enable pin.
   private static final String READ_PIN_NAME = "RD";
   
   // Finite states of the read-only slave bus.
   // There are two states for this slave bus: the bus remains in state READ_ONLY_IDLE when
   // no reads are being performed and it is in state READ_ONLY_READING when a reading is
   // being performed.
   protected final SlaveBusState READ_ONLY_IDLE = new SlaveBusReadOnlyIdle();
   /**
    * Both states are inner-class instances bound to this bus, so they read this object's CS and RD
    * pins and its addressableWords.
    */
   protected final SlaveBusState READ_ONLY_READING = new SlaveBusReadOnlyReading();


   // Pin objects for the slave bus input ports.
   // Read enable pin.
   protected EnPin rdPin;


   /**
    * Contains the finite state machine representation of the slave bus when in
    * READ_ONLY_IDLE state.
    */
   protected class SlaveBusReadOnlyIdle extends SlaveBusState
      {
      protected SlaveBusReadOnlyIdle()
         {
         super();
         }

      @Override
      public void processState() throws SSignalConflictException
         {
         // A read starts only when CS and RD are both 0. The word is driven before the state
         // changes, so data appear in the same step.
         if (isCsRd(0, 0))
            {
            // Start of a read cycle: output the selected value on the bus.
            sendValueToSlaveBus(addressableWords);
            // Change to READ_ONLY_READING state.
            busState = READ_ONLY_READING;
            }
         }
      }

   /**
    * Contains the finite state machine representation of the slave bus when in
    * READ_ONLY_READING state.
    */
   protected class SlaveBusReadOnlyReading extends SlaveBusState
      {
      protected SlaveBusReadOnlyReading()
         {
         super();
         }

      @Override
      public void processState() throws SSignalConflictException
         {
         // Either test ends the cycle: RD at 1 (CS is passed as -1 to isPin), or CS at 1 while RD
         // is still 0. Any other combination leaves the data pins as they are.
         if (isCsRd(-1, 1) || isCsRd(1, 0))
            {
            // End of a read operation, either due to deselection or removal of RD.
            // Data bus pins are set to input mode and the FSM returns to the
            // READ_ONLY_IDLE state.
            dataBusPin.setModeInput(0);
            // The data pins are put in input mode before returning to idle, so data are driven
            // only during a read cycle.
            busState = READ_ONLY_IDLE;
            }
         else if (isCsRd(0, 0))
            {
            // Maintain bus contents in this state (only while RD is being asserted).
            sendValueToSlaveBus(addressableWords);
            }
         }
      }

   /**
    * Constructor for this class.
    * 
    * @param container          The module extension container.
    * @param addrData           The <code>ModuleExtensionAddressableWords</code>
    *                           associated with this module extension.
    * @param name               A name to identify the slave bus extension.
    * @param dataNBits          Data bus size in bits.
    * @param addrNBits          Address bus size in bits.
    * @param nAddressableGroups Number of addressable groups.
    * @param side               Side of the module where the bus pins are placed.
    */
   public ModuleExtensionSlaveBusReadOnly(Module container, ModuleExtensionAddressableWords addrData,
         String name, int dataNBits, int addrNBits, int nAddressableGroups,
         Pin.Side side)
      {
      // The circle shape marks RD as active low.
      super(container, addrData, name, dataNBits, addrNBits, nAddressableGroups, side);
      // Pins and ports
      // Generate RD pin using circle shape.
      rdPin = new EnPin(container, READ_PIN_NAME, 1, Pin.Shape.CIRCLE);
      }


   /**
    * Constructor from input JSON parser. Reads module object fields at the
    * beginning of the current object. The stream indicator of jParser is assumed
    * to indicate the beginning of the JSON representation of an object of this
    * class.
    * 
    * @param container Module that contains this port.
    * @param jParser   Input JSON parser.
    * @throws IOException
    * @throws SJsonParserException
    */
   public ModuleExtensionSlaveBusReadOnly(Module container, SJsonParser jParser)
         throws IOException, SJsonParserException
      {
      // This read must follow the inherited fields, matching the order in savePersistentData.
      super(container, jParser);
      // Pins and ports
      rdPin = (EnPin) Module.createAndLoadComponent(container, jParser, FIELD_RD_PIN);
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
      rdPin.save(jGen, FIELD_RD_PIN);
      }


   /**
    * Initializes the slave-bus FSM to the initial state.
    */
   @Override
   protected void initSlaveBusState()
      {
      // The bus starts idle with nothing driven. This class does not override update, so data are
      // driven only from the FSM states.
      busState = READ_ONLY_IDLE;
      }


   /**
    * Checks if the specified logic level combination occurs in the chip-select and
    * RD pins.
    * 
    * @param csPinValue Value to check in the CS pin.
    * @param rdPinValue Value to check in the RD pin.
    * @return True if the specified pin logic levels occur in CS and RD, false otherwise.
    */
   public boolean isCsRd(int csPinValue, int rdPinValue) throws SSignalConflictException
      {
      // Both pins must match at once; isPin tests each pin against its given value.
      if (isPin(csPin, csPinValue) && isPin(rdPin, rdPinValue))
         return true;
      return false;
      }


   /**
    * Indicates whether the conditions for all slave bus signals to be stable are met.
    */
   @Override
   protected boolean getStabilityCondition() throws SSignalConflictException
      {
      // The bus is stable only when RD is 1 and not changing, so no read is in progress or
      // starting.
      if (super.getStabilityCondition() && (rdPin.getSignalValue() == 1) && !(rdPin.isChanged()))
         return true;
      return false;
      }
   }
