package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;

//! Buffer.

/**
 * This class implements a buffer module.
 * @see Module
 */
public class ModuleBuffer extends Module {

  //! Buffer module type name.
  private static final String MODULE_BUFFER_NAME = "Buffer";

  //! Input pin.
  protected InPin inPin;

  //! Output pin.
  protected OutPin outPin;

  /**
   * The buffer module constructor.
   * @param name The name of the module to be built.
   * @param nBits The number of bits of the input/output data.
   */
  public ModuleBuffer(String name, int nBits) {
    super(name, nBits);
     
    // Connections.
    inPin = new InPin(this, "IN", nBits);
    outPin = new OutPin(this, "OUT", nBits);
  }

  /**
   * The buffer module constructor.
   */
  public ModuleBuffer() {
    // The default buffer is 1 bit wide.
    this(MODULE_BUFFER_NAME, 1);
  }

  /**
   * The buffer module constructor.
   * @param jParser The parser to obtain the module data from.
   */
  public ModuleBuffer(SJsonParser jParser)throws IOException, SJsonParserException {
    super(jParser);

    // Connections.
    inPin = (InPin)createAndLoadComponent(this, jParser, "inPin");
    // The keys "inPin" and "outPin" must match those used in savePersistentData.
    outPin = (OutPin)createAndLoadComponent(this, jParser, "outPin");
  }

  @Override
  public void savePersistentData(JsonGenerator jsonGen)throws IOException {
    super.savePersistentData(jsonGen);

    // Connections.
    inPin.save(jsonGen, "inPin");
    outPin.save(jsonGen, "outPin");
  }

  @Override
  public void update()throws SException {
    // Set the delayed output signal value.
    outPin.setDelayedSignalValue(inPin.getSignalValue(), moduleDelay);
  }

  /**
   * Both pins are resized as well, so their widths stay equal to the module's.
   */
  @Override
  public void changeElementNBits(int nBits) {
    // Call the parent.
    super.changeElementNBits(nBits);

    // Treat the pins.
    inPin.changeElementNBits(nBits);
    outPin.changeElementNBits(nBits);
  }

}
