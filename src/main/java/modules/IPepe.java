package modules;

/**
 * Interface to PEPE processors.
 */
public interface IPepe extends ICpuCisc {

  /**
   * Getter for the user stack pointer.
   * @return The user stack pointer.
   */
  public int getUSP();

  /**
   * Getter for the supervisor stack pointer.
   * @return The supervisor stack pointer.
   */
  public int getSSP();

  /**
   * Getter for the EIS register.
   * @return The EIS register.
   */
  public int getEIS();

  /**
   * Setter for the user stack pointer.
   * @param usp The user stack pointer.
   */
  public void setUSP(int usp);

  /**
   * Setter for the supervisor stack pointer.
   * @param ssp The supervisor stack pointer.
   */
  public void setSSP(int ssp);

    /**
     * Getter for the number of address bits.
     *
     * @return The number of address bits.
     */
  public int getAddressNBits();

    /**
     * Getter for the number of data bits of each element.
     *
     * @return The number of data bits.
     */
  public int getElementNBits();

    /**
     * Tests if the PEPE is writing or not code.
     *
     * @return True if the PEPE is writing code, false if not.
     */
  public boolean isWritingCode();

  /**
   * Code writing is reported through isWritingCode.
   */
  public void writeThisCode(int [] code,int len);

  public boolean isOn(int flags);

  public int getPointer();

  /**
   * getAuxReg and setAuxReg read and write the auxiliary register chosen by which.
   */
  public int getAuxReg(int which);

  public void setAuxReg(int which,int value);

  public boolean isClockExternal();

  /**
   * setClockState and setStartClock act on the clock; isClockExternal tells whether it comes from
   * outside.
   */
  public void setClockState(boolean a);

  public void setStartClock();

}
