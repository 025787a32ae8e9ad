package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

/**
 * Module extension for pixel screen modules.
 * 
 */
public class ModuleExtensionPixelScreen extends ModuleExtensionAddressableCommands
   {

   /**
    * Constructor must be passed the address specification, minimum word slice
    * length and number of word slices. The words are read and written through
    * commands executed by the associated ModulePixelScreen.
    * 
    * @param container The ModulePixelScreen associated with this module extension.
    * @param slBus The slave bus associated with this extension.
    * @param name A name to reference the associated components.
    * @param dataNBits Number of bits of data in each word.
    * @param addrNBits Number of address bits.
    * @param swaSupport When true, enables partial data transfer.
    * @param nParts The number of word slices in which a word is split.
    * @param minPartNBits Minimum number of bits in each word part.
    * @param endian Determines byte ordering in a word.
    */
   public ModuleExtensionPixelScreen(ModulePixelScreen container, ModuleExtensionAbstractSlaveBus slBus,
         String name, int dataNBits, int addrNBits, boolean swaSupport,
         int nParts, int minPartNBits, String endian)
      {
      // Unlike the addressable-words extensions, no address policy or maximum address width is
      // passed to this superclass.
      super(container, slBus, name, dataNBits, addrNBits, swaSupport, nParts, minPartNBits, endian);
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
   public ModuleExtensionPixelScreen(Module container, SJsonParser jParser)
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
      // The words are served by ModulePixelScreen commands, so only the inherited fields are
      // saved.
      super.savePersistentData(jGen);
      }


   /**
    * Initializes instance fields that do not need to be saved in a persistent input
    * stream. Those fields will be initialized to their default values (null, false or 0).
    */
   @Override
   protected void initTransientData()
      {
      super.initTransientData();
      }


   /**
    * Retrieves the associated <code>ModulePixelScreen</code>.
    */
   @Override
   public ModulePixelScreen getContainerModule()
      {
      // The JSON constructor accepts any Module, but this cast throws ClassCastException unless
      // the container is a ModulePixelScreen.
      return (ModulePixelScreen) super.getContainerModule();
      }


   /**
    * Retrieves the word in the address index by executing the corresponding
    * read command in the associated ModulePixelScreen.
    * 
    * @param index Index of a word in the data structure.
    * @return The value returned by the read command for the specified address.
    */
   @Override
   public int getRawWord(int index)
      {
      // Each read runs the module's read command for the index; no value is cached here.
      return getContainerModule().executeReadCommand(index);
      }


   /**
    * Executes the write command corresponding to the specified address in the
    * associated ModulePixelScreen.
    * 
    * @param index Address of the command.
    * @param value Value passed to the write command.
    */
   @Override
   public void setRawWord(int index, int value)
      {
      // No copy is kept here. Whether getRawWord later sees this value depends on the
      // ModulePixelScreen read command for the same index.
      getContainerModule().executeWriteCommand(index, value);
      }
   }
