package modules;

import assembler.IParser;

import pins.InPin;

/**
 * Operations the simulator needs from a CPU module: access to the IP, SP, working registers and
 * flags, fetch state, clock pin, start and interrupt addresses, and reset. setFlags replaces the
 * whole flags register, while setFlag and resetFlag change a single flag.
 */
public interface ICpuCisc {

  /**
   * Getter for the assembler parser associated to the CPU processor.
   * @return The assembler parser.
   */
  public IParser getParser();

  /**
   * Getter for the instruction pointer.
   * @return The instruction pointer.
   */
  public int getIP();

  /**
   * Getter for the stack pointer.
   * @return The stack pointer.
   */
  public int getSP();

  /**
   * Getter for the content of a working register.
   * @param regNumber The register identification number.
   * @return The content of the working register.
   */
  public int getREG(int regNumber);

  /**
   * Setter for the instruction pointer.
   * @param ip The instruction pointer.
   */
  public void setIP(int ip);

  /**
   * Setter for the stack pointer.
   * @param sp The stack pointer.
   */
  public void setSP(int sp);

  /**
   * Setter for the content of a working register.
   * @param regNumber The register identification number.
   * @param data The content of the working register.
   */
  public void setREG(int regNumber, int data);

  /**
   * Getter for the flags register.
   * @return The flags register.
   */
  public int getFlags();

  /**
   * Setter for the flags register.
   * @param flags The flags register.
   */
  public void setFlags(int flags);

  /**
   * Setter for a flag.
   * @param flag The flag to set.
   */
  public void setFlag(int flag);

  /**
   * Resetter for a flag.
   * @param flag The flag to reset.
   */
  public void resetFlag(int flag);

  /**
   * Tests if the CPU is or not fetching an instruction.
   * @return True if the processor is fetching, false if not.
   */
  public boolean isFetching();

  /**
   * Getter for the clock input pin.
   * @return The clock input pin.
   */
  public InPin getClock();

  /**
   * Getter for the start address.
   * @return The start address.
   */
  public int getStartAddress();

  /**
   * Getter for the interruption base address.
   * @return The interruption base address.
   */
  public int getIntBase();

  /**
   * Resets the CPU simulation.
   */
  public void resetSim();

  /**
   * Tests if this CPU has or not debug interface.
   */
  public boolean hasDebgInterface();

}
