package modules;

import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

//! Puerta AND.

/**
 * This class implements an AND digital gate module.
 * @see ModuleGate
 */
public class ModuleAND extends ModuleGate {

  //! AND gate module type name.
  private static final String MODULE_AND_NAME = "AND";

  /**
   * The AND gate module constructor.
   * @param name The name of the module to be built.
   * @param gateNBits The number of bits of each gate input.
   * @param nInputs The number of inputs of the gate.
   */
  public ModuleAND(String name, int gateNBits, int nInputs) {
    super(name, gateNBits, nInputs);
  }

  /**
   * The AND gate module constructor.
   */
  public ModuleAND() {
    this(MODULE_AND_NAME, 1, 2);
  }

  /**
   * The AND gate module constructor.
   * @param jParser The parser to obtain the module data from.
   */
  public ModuleAND(SJsonParser jParser)throws IOException, SJsonParserException {
    super(jParser);
  }


  @Override
  protected int operation(int n1, int n2) {
    // Bitwise AND, applied to all bits of the element width at once.
    return n1 & n2;
  }

  @Override
  protected int getInitialValue()throws SSignalConflictException {
    // All bits set (~0) is the identity of AND, so combining it with the first input leaves that
    // input unchanged.
    return ~0;
  }

}
