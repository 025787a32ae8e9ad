package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import cynoTor.MemoryTablePanel;

/**
 * Module extension for memory modules.
 * 
 */
public class ModuleExtensionMemory extends ModuleExtensionAddressableWords
   {
   // Array containing the memory words.
   protected int[] wordArray;
   
   // Reference to the memory table panel associated with this memory module
   // (available only when the GUI is showing).
   protected MemoryTablePanel memTablePanel;


   /**
    * Constructor that allows specifying the number of words in the memory
    * (the number of words is fixed at run time) and other options that can be
    * configured by the user.
    * 
    * @param container The Module object to which this module extension belongs.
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
   public ModuleExtensionMemory(Module container, ModuleExtensionAbstractSlaveBus slBus, String name,
         int dataNBits, int addrNBits, int addrNBitsPolicy, int maxAddrNBits, boolean swaSupport,
         int nParts, int minPartNBits, String endian)
      {
      super(container, slBus, name, dataNBits, addrNBits, addrNBitsPolicy, maxAddrNBits, swaSupport,
            nParts, minPartNBits, endian);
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
   public ModuleExtensionMemory(Module container, SJsonParser jParser)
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
      // Only the inherited state is written. wordArray and memTablePanel are not saved, so memory
      // contents do not survive a save and reload.
      super.savePersistentData(jGen);
      }


   /**
    * Initializes instance fields that do not need to be saved in a persistent input
    * stream. Those fields will be initialized to their default values (null, false or 0).
    */
   @Override
   protected void initTransientData()
      {
      // The inherited initialization runs first, then the word array and panel link are dropped.
      // The memory has no storage until resizeAddressableWords allocates it.
      super.initTransientData();
      wordArray = null;
      memTablePanel = null;
      }


   /**
    * Sets the memory table panel associated with this memory module (if any).
    * Should be used only by <code>MemoryTablePanel</code> objects.
    * 
    * @param memTPanel Reference to the associated memory table panel (or null).
    */
   public void setMemoryTablePanel(MemoryTablePanel memTPanel)
      {
      // While a panel is set, every setRawWord call refreshes it, so a bulk write such as
      // clearMemory refreshes it once per word.
      memTablePanel = memTPanel;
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
      // There is no null or range check here. Reading before resizeAddressableWords has allocated
      // storage throws NullPointerException, and an index outside 0..length-1 throws
      // ArrayIndexOutOfBoundsException.
      return wordArray[index];
      }


   /**
    * Stores the value value in the word in the address index (or in any
    * part of the word, depending on the number of bits of data in the associated
    * slave bus).
    * 
    * @param index Index of a word in the data structure.
    * @param value Value to be stored.
    */
   @Override
   public void setRawWord(int index, int value)
      {
      // Make sure a memory array has been allocated.
      if (wordArray != null)
         wordArray[index] = value;
      
      // Refresh the memory table panel associated with this memory module
      // (if any and if it exists).
      if (memTablePanel != null)
         memTablePanel.refresh();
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
      // array and loses every word. The same size keeps the current array and its contents, so
      // resizing 1024 words to 1024 clears nothing.
      if (newNWords <= 0)
         wordArray = null;
      else if ((wordArray == null) || (newNWords != wordArray.length))
         wordArray = new int[newNWords];
      }


   /**
    * Fills the entire memory with the value value.
    * 
    * @param value Value to be stored in all memory words.
    */
   public void fillWordArray(int value)
      {
      // Retrieve the memory size in words.
      int size = getNumberOfWords();

      // Fill all words in the memory with the value value by using
      // the generic setRawWord method.
      for (int i = 0; i < size; i++)
         setRawWord(i, value);
      }


   /**
    * Clears (sets to zero) all contents of the memory.
    */
   public void clearMemory()
      {
      // This goes through setRawWord word by word, so any subclass overriding setRawWord and the
      // attached panel see every cleared word.
      fillWordArray(0);
      }
   }
