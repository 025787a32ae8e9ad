/*
 * Word storage where a request for nParts parts at an address is served from the whole word at
 * that address via getWord and setWord. A part count outside 1..nWordParts or an address not
 * aligned to nParts makes reads return 0 and writes do nothing.
 */
package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

public abstract class ModuleExtensionAddressableCommands extends ModuleExtensionAddressableWords {

  public ModuleExtensionAddressableCommands(Module container, ModuleExtensionAbstractSlaveBus bus, 
      String name, int dataNBits, int addrNBits, boolean swaSupport, int nParts, 
      int minPartNBits, String endian) {
    super(container, bus, name, dataNBits, addrNBits, 0, addrNBits, swaSupport,
        nParts, minPartNBits, endian);
  }

  public ModuleExtensionAddressableCommands(Module container, SJsonParser jParser) 
      throws IOException, SJsonParserException {
    super(container, jParser);
  }

  @Override
  public void savePersistentData(JsonGenerator jGen) throws IOException {
    super.savePersistentData(jGen);
  }

  @Override
  protected void initTransientData() {
    super.initTransientData();
  }
  
  @Override
  public int getValue(int address, int nParts, boolean partsOnly) {
    if (nParts < 1 || nParts > nWordParts)
      return 0;
    
    // The address wraps through getHighestAddress before the alignment check, so an out-of-range
    // address is folded rather than rejected.
    address = address & getHighestAddress();
    if (address % nParts != 0)
      return 0;
    
    // A full-word request skips masking and shifting.
    if (nParts == nWordParts)
      return getWord(address);

    int value = getWord(address);
    int nBitsToAccess = nParts * getWordPartNBits();
    int mask = (1 << nBitsToAccess) - 1;
    if (partsOnly)
      return value & mask;
    // The part index is the low bits of the address, which assumes nWordParts is a power of two;
    // with 4 parts of 8 bits, 2 parts at address 6 give shift 16 and mask 0xFFFF, so little-endian
    // reads bits 16..31 and big-endian reads bits 0..15 (32 - 16 - 16 = 0).
    int shift = (address & (nWordParts - 1)) * getWordPartNBits();
    if (endianness.equals("Little-Endian"))
      return (value >> shift) & mask;
    else 
      return (value >> (getWordNBits() - nBitsToAccess - shift)) & mask;
  }

  @Override
  public void setValue(int address, int nParts, int value, boolean partsOnly) {
    // Same range and alignment checks as getValue; invalid requests leave the stored word
    // unchanged.
    if (nParts < 1 || nParts > nWordParts)
      return;
    
    address = address & getHighestAddress();
    if (address % nParts != 0)
      return;
    
    if (nParts == nWordParts) {
      setWord(address, value);
      return;
    }
    
    int nBitsToAccess = nParts * getWordPartNBits();
    int mask = (1 << nBitsToAccess) - 1;
    if (!partsOnly) {
      int shift = (address & (nWordParts - 1)) * getWordPartNBits();
      if (endianness.equals("Little-Endian"))
        value = value >> shift;
      else
        value = value >> (getWordNBits() - nBitsToAccess - shift);
    }
    value = value & mask;
    setWord(address, value);
  }
}
