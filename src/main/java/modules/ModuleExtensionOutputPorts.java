package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

/**
 * Module extension for words of bits that keep their values until another value
 * is written to them by the associated slave bus.
 * 
 */
public class ModuleExtensionOutputPorts extends ModuleExtensionAddressableWords
   {
   // Array containing the memory words.
   protected int[] wordArray;


   /**
    * Constructor that allows specifying the address size in bits and other word
    * options, including number of word slices. The number of words is
    * given by the ModuleOutputPeripheral object that owns this extension.
    * 
    * @param container The ModuleOutputPeripheral object to which this module extension
    *    belongs.
    * @param slBus The slave bus associated with this extension.
    * @param name A name to reference the associated components.
    * @param dataNBits Number of bits of data in each memory word.
    * @param addrNBits Number of address bits.
    * @param addrNBitsPolicy Selects a policy with regard to address lines (check
    *    documentation for class ModuleExtensionAddressableWords).
    * @param maxAddrNBits The maximum number of address bits (check documentation
    *    for class ModuleExtensionAddressableWords).
    * @param swaSupport When true, enables partial data transfer (check documentation
    *    for class ModuleExtensionAddressableWords).
    * @param nParts The number of parts in which a word is divided (check documentation
    *    for class ModuleExtensionAddressableWords).
    * @param minPartNBits Minimum number of bits in each word part (check documentation
    *    for class ModuleExtensionAddressableWords).
    * @param endian Determines byte ordering in a word (check documentation
    *    for class ModuleExtensionAddressableWords).
    */
   public ModuleExtensionOutputPorts(ModuleOutputPeripheral container, ModuleExtensionAbstractSlaveBus slBus,
         String name, int dataNBits, int addrNBits, int addrNBitsPolicy, int maxAddrNBits,
         boolean swaSupport, int nParts, int minPartNBits, String endian)
      {
      super(container, slBus, name, dataNBits, addrNBits, addrNBitsPolicy, maxAddrNBits,
            swaSupport, nParts, minPartNBits, endian);
      }


   /**
    * Constructs an instance of this module extension from the JSON data in jParser.
    * The stream indicator of jParser is assumed to indicate the beginning of the JSON
    * representation of an object of this class.
    * 
    * @param container The Module object to which this module extension belongs.
    * @param jParser Input JSON parser.
    * @throws IOException
    * @throws SJsonParserException
    */
   public ModuleExtensionOutputPorts(Module container, SJsonParser jParser)
         throws IOException, SJsonParserException
      {
      super(container, jParser);
      }


   /**
    * Saves this object to the JSON generator jGen.
    * 
    * @param jGen Output JSON generator.
    * @throws IOException
    */
   @Override
   public void savePersistentData(JsonGenerator jGen) throws IOException
      {
      super.savePersistentData(jGen);
      }


   /**
    * Initializes instance fields that do not need to be saved in a persistent input
    * stream. Those fields will be initialized to their default values (null, false or 0).
    */
   @Override
   protected void initTransientData()
      {
      // Stored word values are not saved. After reloading, wordArray is null until
      // resizeAddressableWords allocates it.
      super.initTransientData();
      wordArray = null;
      }


   /**
    * Retrieves the associated <code>ModuleOutputPeripheral</code>.
    */
   @Override
   public ModuleOutputPeripheral getContainerModule()
      {
      // The JSON constructor accepts any Module, but this cast throws ClassCastException unless
      // the container is a ModuleOutputPeripheral.
      return (ModuleOutputPeripheral) super.getContainerModule();
      }


   /**
    * Retrieves the number of words currently kept in this Addressable Words extension.
    */
   @Override
   public int getNumberOfWords()
      {
      // The word count comes from the peripheral's output count, not from wordArray. Indices up to
      // getNOutputs() - 1 index wordArray directly, so it must hold at least that many words.
      return getContainerModule().getNOutputs();
      }


   /**
    * Retrieves the word in the address index (or any part of the word, depending
    * on the number of bits of data in the associated slave bus).
    * 
    * @param index Index of a word in the data structure.
    * @return The word with the specified index.
    */
   @Override
   public int getRawWord(int index)
      {
      // Returns the last value stored here, not a value read back from the peripheral.
      return wordArray[index];
      }


   /**
    * Stores the value value in the word in the address index (or in any
    * part of the word, depending on the number of bits of data in the associated
    * slave bus). The output number index of the associated
    * ModuleOutputPeripheral is also written with the new value.
    * 
    * @param index Index of a word in the data structure.
    * @param value Value to be stored.
    */
   @Override
   public void setRawWord(int index, int value)
      {
      // The peripheral output is written before the stored copy. There is no null check, so a
      // write before resizeAddressableWords throws NullPointerException after the output has
      // already been updated.
      getContainerModule().writeOutput(index, value);
      wordArray[index] = value;
      }


   /**
    * Resets the memory size. If the memory is currently empty (size == 0),
    * a data structure with newNWords words is created (this should be used with
    * caution because it may generate an OutOfMemoryError). If there was
    * something in the memory, it is discarded.
    * 
    * @param newNWords The size (in words) to which the memory is adjusted.
    */
   @Override
   public void resizeAddressableWords(int newNWords)
      {
      // Zero or a negative size frees the storage. A different size allocates a new zero-filled
      // array; the same size keeps the current contents.
      if (newNWords <= 0)
         wordArray = null;
      else if ((wordArray == null) || (newNWords != wordArray.length))
         wordArray = new int[newNWords];
      }


   /**
    * Reports false for every instance, whatever the configured address width and number of parts.
    */
   @Override
   public boolean isNPartsLimitedByAddressBits()
      {
      return false;
      }
   }
