/*
 * Bus-side pins for a slave device attached to a ModuleExtensionAddressableWords: a bidirectional
 * data pin, a chip-select enable pin, and optional address and sub-word addressing pins that exist
 * only when the address width is positive or the word has more than one part. Each update is
 * handed to the current SlaveBusState, which subclasses build in initSlaveBusState and which use
 * sendValueToSlaveBus and receiveValueFromSlaveBus to drive or latch the data pin. The JSON
 * constructor leaves addressableWords null, so setAddressableWords must run before
 * savePersistentData. The resizing methods add, resize or delete pins in the container module so
 * they track the word layout.
 */
package modules;

import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.ModuleExtension;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.EnPin;
import pins.InOutPin;
import pins.InPin;
import pins.Pin;

public abstract class ModuleExtensionAbstractSlaveBus extends ModuleExtension {
  private static final String FIELD_ADDRESS_BUS_N_BITS = "addressBusNBits";
  private static final String FIELD_N_WORD_PARTS = "nWordParts";
  private static final String FIELD_ADDRESS_BUS_PIN = "addressBusPin";
  private static final String FIELD_DATA_BUS_PIN = "dataBusPin";
  private static final String FIELD_CS_PIN = "csPin";
  private static final String FIELD_SUB_WORD_ADDRESSING_PIN = "swaPin";

  private static final String ADDRESS_BUS_PIN_NAME = "ADDRESS";
  protected static final String DATA_BUS_PIN_NAME = "DATA";
  private static final String CHIP_SELECT_PIN_NAME = "CS";
  private static final String SUB_WORD_ADDRESSING_PIN_NAME = "SWA";
  
  protected InPin addressBusPin;
  protected InOutPin dataBusPin;
  protected EnPin csPin;
  protected InPin swaPin;    // Sub-word addressing pin
  
  protected ModuleExtensionAddressableWords addressableWords;
  
  /**
   * Bus protocol step; update delegates to it, so a concrete subclass decides when to read, write
   * or release the data pin.
   */
  protected abstract class SlaveBusState {
    public abstract void processState() throws SSignalConflictException;
  }
  
  /**
   * Rebuilt by initSlaveBusState on resetSim and initTransientData; it must be non-null before
   * update is called.
   */
  protected SlaveBusState busState;
  
  public ModuleExtensionAbstractSlaveBus(Module container, ModuleExtensionAddressableWords addrWords, 
      String name, int dataNBits, int addrBusNBits, int nParts, Pin.Side side) {
    super(container, name, dataNBits);
    addressableWords = addrWords;
    
    dataBusPin = new InOutPin(container, DATA_BUS_PIN_NAME, dataNBits, side);
    csPin = new EnPin(container, CHIP_SELECT_PIN_NAME, 1, Pin.Shape.CIRCLE);
    
    // With a SWA pin, its value k later requests 1 << k parts, so a value of 2 asks for 4 parts;
    // without it every access is one part.
    if (nParts > 1)
      swaPin = new InPin(container, SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts));
    else 
      swaPin = null;
    
    // Without an address pin, sendValueToSlaveBus and receiveValueFromSlaveBus always use address
    // 0.
    if (addrBusNBits > 0)
      addressBusPin = new InPin(container, ADDRESS_BUS_PIN_NAME, addrBusNBits);
    else
      addressBusPin = null;
  }
  
  @SuppressWarnings("resource")
  public ModuleExtensionAbstractSlaveBus(Module container, SJsonParser jParser)
      throws IOException, SJsonParserException {
    super(container, jParser);
    // Stays null until setAddressableWords is called; savePersistentData dereferences it.
    addressableWords = null;
    
    // Fields are loaded in the same order savePersistentData writes them: data, CS, part count,
    // SWA pin, address width, address pin.
    dataBusPin = (InOutPin)Module.createAndLoadComponent(container, jParser, FIELD_DATA_BUS_PIN);
    csPin = (EnPin)Module.createAndLoadComponent(container, jParser, FIELD_CS_PIN);
    // The part count is used only to decide whether a SWA pin was saved; it is not kept.
    int nWordParts = jParser.readIntField(FIELD_N_WORD_PARTS);
    
    if (nWordParts > 1) 
      swaPin = (InPin)Module.createAndLoadComponent(container, jParser, FIELD_SUB_WORD_ADDRESSING_PIN);
    else
      swaPin = null;
    
    int addressBusNBits = jParser.readIntField(FIELD_ADDRESS_BUS_N_BITS);
    
    if (addressBusNBits > 0) 
      addressBusPin = (InPin)Module.createAndLoadComponent(container, jParser, FIELD_ADDRESS_BUS_PIN);
    else
      addressBusPin = null;
  }

  @Override
  public void savePersistentData(JsonGenerator jGen) throws IOException {
    super.savePersistentData(jGen);

    dataBusPin.save(jGen, FIELD_DATA_BUS_PIN);
    csPin.save(jGen, FIELD_CS_PIN);
    
    // The counts come from addressableWords, not from which pins exist, so they must agree with
    // swaPin and addressBusPin being non-null or loading will expect pins that were never written.
    jGen.writeNumberField(FIELD_N_WORD_PARTS, addressableWords.getNWordParts());
    
    if (addressableWords.getNWordParts() > 1) 
      swaPin.save(jGen, FIELD_SUB_WORD_ADDRESSING_PIN);
      
    jGen.writeNumberField(FIELD_ADDRESS_BUS_N_BITS, addressableWords.getAddressNBits());
    
    if (addressableWords.getAddressNBits() > 0) 
      addressBusPin.save(jGen, FIELD_ADDRESS_BUS_PIN);
  }

  @Override
  public void resetSim() {
    super.resetSim();
    // Puts the data pin back into input mode before the state machine restarts.
    dataBusPin.setModeInput(0);
    initSlaveBusState();
  }

  @Override
  protected void initTransientData() {
    super.initTransientData();
    initSlaveBusState();
  }

  protected abstract void initSlaveBusState();
  
  /*
   *   The addressableWords objects must initialize their slave bus module extensions by
   * calling this function.
   */
  public void setAddressableWords(ModuleExtensionAddressableWords addrWords) {
    addressableWords = addrWords;
  }
  
  @Override
  public void changeElementNBits(int nBits) {
    super.changeElementNBits(nBits);
    dataBusPin.changeElementNBits(nBits);
  }
  
  /**
   * A width of zero or less removes both the address pin and the SWA pin; a positive width resizes
   * or creates only the address pin, and the SWA pin is restored through changeNWordParts.
   */
  public void changeAddressBusNBits(int nBits) {
    if (nBits <= 0) {
      if (addressBusPin != null) {
        addressBusPin.delete();
        addressBusPin = null;
      }
      if (swaPin != null) {
        swaPin.delete();
        swaPin = null;
      }
    } else {
      if (addressBusPin != null) {
        addressBusPin.changeElementNBits(nBits);
      } else {
        addressBusPin = new InPin(getContainerModule(), ADDRESS_BUS_PIN_NAME, nBits);
        // The graph pins are refreshed only when a pin is created, not when one is deleted.
        getContainerModule().getGraphModule().refreshGraphPins();
      }
    }        
  }
  
  /**
   * A count of one or less deletes the SWA pin; a larger count resizes or creates it with
   * Globals.log2floor(nParts) bits.
   */
  public void changeNWordParts(int nParts) {
    if (swaPin != null) {
      if (nParts <= 1) {
        swaPin.delete();
        swaPin = null;
      } else {
        swaPin.changeElementNBits(Globals.log2floor(nParts));
      }        
    } else {
      if (nParts > 1) {
        swaPin = new InPin(getContainerModule(), SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts));
        getContainerModule().getGraphModule().refreshGraphPins();
      } 
    }
  }

  // Auxiliary methods for child classes
  public boolean isPin(Pin pin, int pinValue) throws SSignalConflictException {
    // A pinValue of -1 is a wildcard that matches any signal, so isPin(csPin, -1) is true whatever
    // CS carries.
    return (pinValue == -1)? true : (pin.getSignalValue() == pinValue);
  }
    
  public void sendValueToSlaveBus(ModuleExtensionAddressableWords addrWords) 
      throws SSignalConflictException {
    // The pin switches to output first; the value appears only after the container module's delay.
    dataBusPin.setModeOutput();
    int address = (addressBusPin == null)? 0 : addressBusPin.getSignalValue();
    int nParts = (swaPin == null)? 1 : 1 << swaPin.getSignalValue();
    // partsOnly is false, so the parts are taken from their position inside the word rather than
    // from its low bits.
    int value = addrWords.getValue(address, nParts, false);
    dataBusPin.setDelayedSignalValue(value, getContainerModule().getModuleDelay());
  }
  
  public void receiveValueFromSlaveBus(ModuleExtensionAddressableWords addrWords) 
      throws SSignalConflictException {
    // The data value is read before the pin goes back to input mode.
    int value = dataBusPin.getSignalValue();
    int address = (addressBusPin == null)? 0 : addressBusPin.getSignalValue();
    int nParts = (swaPin == null)? 1 :  1 << swaPin.getSignalValue();
    addrWords.setValue(address, nParts, value, false);
    dataBusPin.setModeInput(0);
  }
  
  @Override
  public void update() throws SSignalConflictException {
    busState.processState();
  }
  
  @Override
  protected boolean getStabilityCondition() throws SSignalConflictException {
    // Besides the base condition, the extension is stable only while the SWA pin has not changed.
    return super.getStabilityCondition() && (swaPin == null || !swaPin.isChanged());
  }
}
