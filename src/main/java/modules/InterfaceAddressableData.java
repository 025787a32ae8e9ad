package modules;

/**
 * Interface to modules with data that can be addressed.
 */
public interface InterfaceAddressableData {

  /**
   * Getter for the number of address bits.
   * @return The number of address bits.
   */
  public int getAddressNBits();

  /**
   * Getter for the last address.
   * @return The last address.
   */
  public int getLastAddress();

  /**
   * Getter for the number of address bits.
   * @return The number of address bits.
   */
  public int howToObtainAddressNBits();

  /**
   * Setter for the number of address bits.
   * @param addrNBits The number of address bits.
   */
  public void resizeAddressableData(int addrNBits);

  /**
   * Data is accessed per word part: getValue and setValue take an address and a part index within
   * the word.
   */
  public int getWordNBits();
  public int getWordPartNBits();
  public int getNWordParts();
  public String getEndianness();
  public int getValue(int address, int part);
  public void setValue(int address, int part, int value);
}
