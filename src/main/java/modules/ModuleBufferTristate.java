package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.TristateOutPin;

//! Buffer tristate.

/**
 * This class implements a tristate buffer module.
 * @see Module
 */
public class ModuleBufferTristate extends Module {

  //! Enable pin name for json files.
  private static final String FIELD_ENABLE_PIN = "enablePin";

  //! Tristate buffer module type name.
  private static final String MODULE_BUFFER_TRISTATE_NAME = "Buffer tristate";

  //! Default enable pin name.
  private static final String ENABLE_PIN_NAME = "ENABLE";

  //! Input pin.
  protected InPin inPin;

  //! Output pin.
  protected TristateOutPin outPin;

  //! Enable pin.
  protected InPin enablePin;

  /**
   * The buffer module constructor.
   * @param name The name of the module to be built.
   * @param nBits The number of bits of the input/output data.
   */
  public ModuleBufferTristate(String name, int nBits) {
    super(name, nBits);

    // Connections.
    inPin = new InPin(this, "IN", nBits);
    // A tristate pin can stop driving its signal while the enable input is off.
    outPin = new TristateOutPin(this, "OUT", nBits);
    
    // Enable control input pin. 
    enablePin = new InPin(this, ENABLE_PIN_NAME, 1);
  }

  /**
   * The buffer module constructor.
   */
  public ModuleBufferTristate() {
    this(MODULE_BUFFER_TRISTATE_NAME, 1);
  }

  /**
   * The buffer module constructor.
   * @param jParser The parser to obtain the module data from.
   */
  public ModuleBufferTristate(SJsonParser jParser)throws IOException, SJsonParserException {
    super(jParser);

    // Connections.
    inPin = (InPin)createAndLoadComponent(this, jParser, "inPin");
    outPin = (TristateOutPin)createAndLoadComponent(this, jParser, "outPin");
    // The field name must match the one used in savePersistentData.
    enablePin = (InPin)createAndLoadComponent(this, jParser, FIELD_ENABLE_PIN);
  }

  @Override
  public void savePersistentData(JsonGenerator jsonGen)throws IOException {
    super.savePersistentData(jsonGen);

    // Connections.
    inPin.save(jsonGen, "inPin");
    outPin.save(jsonGen, "outPin");
    enablePin.save(jsonGen, FIELD_ENABLE_PIN);
  }

  @Override
  public void update()throws SException {
    // Set the output delayed signal value.
    if(enablePin.getSignalValue() == 1) {
      // The pin is switched to active mode before the value is set, so that it drives the value
      // out.
      outPin.setModeActive();
      outPin.setDelayedSignalValue(inPin.getSignalValue(), moduleDelay);
    }
    else
      outPin.setTristate(moduleDelay);
  }

  @Override
  public void changeElementNBits(int nBits) {
    // Call the parent.
    super.changeElementNBits(nBits);

    // Treat the pins.
    inPin.changeElementNBits(nBits);
    // The enable pin keeps its 1 bit on width changes; only the data pins are resized.
    outPin.changeElementNBits(nBits);
  }

}
