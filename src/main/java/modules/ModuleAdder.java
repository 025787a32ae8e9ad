package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.SException;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;

//! Sumador.

/**
 * This class implements an adder digital module.
 * @see ModuleGate
 */
public class ModuleAdder extends ModuleGate {

  //! CIn pin field name for json files.
  private static final String FIELD_CIN_PIN = "carryInPin";

  //! COut pin field name for json files.
  private static final String FIELD_COUT_PIN = "carryOutPin";

  //! Adder module type name.
  private static final String MODULE_ADDER_NAME = "Adder";

  //! Carry in pin name.
  private static final String CARRY_IN_PIN_NAME = "CARRY_IN";

  //! Carry out pin name.
  private static final String CARRY_OUT_PIN_NAME = "CARRY_OUT";

  //! Carry in.
  protected InPin cInPin;

  //! Carry out.
  protected OutPin cOutPin;

  /**
   * The adder module constructor.
   * @param name The name of the module to be built.
   * @param gateNBits The number of bits of the adder input data.
   * @param nInputs The number of inputs to the adder.
   */
  public ModuleAdder(String name, int gateNBits, int nInputs) {
    super(name, gateNBits, nInputs);

    // Connections.
    cInPin = new InPin(this, CARRY_IN_PIN_NAME, 1);
    // The carry pins are 1 bit wide, whatever the data width.
    cOutPin = new OutPin(this, CARRY_OUT_PIN_NAME, 1);
  }

  /**
   * The adder module constructor.
   */
  public ModuleAdder() {
    this(MODULE_ADDER_NAME, 1, 2);
  }

  /**
   * The module constructor.
   * @param jParser The parser to obtain the module data from.
   */
  public ModuleAdder(SJsonParser jParser)throws IOException, SJsonParserException {
    super(jParser);

    // Connections.
    cInPin = (InPin)createAndLoadComponent(this, jParser, FIELD_CIN_PIN);
    // The field names must match those written in savePersistentData.
    cOutPin = (OutPin)createAndLoadComponent(this, jParser, FIELD_COUT_PIN);
  }

  @Override
  public void savePersistentData(JsonGenerator jsonGen)throws IOException {
    super.savePersistentData(jsonGen);

    // Connections.
    cInPin.save(jsonGen, FIELD_CIN_PIN);
    cOutPin.save(jsonGen, FIELD_COUT_PIN);
  }

  @Override
  protected int operation(int n1, int n2) {
    // This is plain integer addition with no masking, so bits above the element width are kept for
    // the carry.
    return n1 + n2;
  }

  /**
   * Starting from the carry-in makes the sum equal carry-in plus all inputs.
   */
  @Override
  protected int getInitialValue()throws SSignalConflictException {
    // Put the carry in bit on initial value.
    return cInPin.getSignalValue();
  }

  /**
   * super.update must run first, since it computes result.
   */
  @Override
  public void update()throws SException {
    // Update the main generic part.
    super.update();

    // Update the carry out value.
    cOutPin.setDelayedSignalValue(result >> getElementNBits(), moduleDelay);
  }

}
