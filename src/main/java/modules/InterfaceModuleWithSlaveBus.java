package modules;

/**
 * Word-level access for a module that answers as a bus slave. The address width comes from
 * howToObtainAddressNBits.
 */
public interface InterfaceModuleWithSlaveBus {

  /**
   * Function to know the number of address bits.
   * @return 0 to self-compute by module autoselection. -1 to calculate from the
   * address line value. A positive number of bits for a fixed number of address
   * bits.
   */
  public int howToObtainAddressNBits();
  
  /**
   * Getter for a word.
   * @param address The address of the word to get.
   * @return The obtained word.
   */
  public int getWord(int address);

  /**
   * Setter for a word.
   * @param address The address of the word to set.
   * @param word The word with the content to set.
   */
  public void setWord(int address, int word);
  
  /**
   * Fills all the word array with certain word.
   * @param value The word with the fill content.
   */
  public void fillWordArray(int value);
}
