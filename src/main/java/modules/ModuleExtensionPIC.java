package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

/**
 * Module extension for modules with a PIC chip.
 * 
 */
public class ModuleExtensionPIC extends ModuleExtensionAddressableWords
   {

   /**
    * Constructor must be passed the address specification, minimum word slice
    * length, number of word slices, and byte ordering for word slice numbering.
    * The words are read and written through commands executed by the
    * associated ModulePIC.
    * 
    * @param container The ModulePIC associated with this module extension.
    * @param slBus The slave bus associated with this extension.
    * @param name A name to reference the associated components.
    * @param dataNBits Number of bits of data in each word.
    * @param addrNBits Number of address bits.
    * @param swaSupport When true, enables partial data transfer (check documentation
    *    for class ModuleExtensionAddressableWords).
    * @param nParts The number of word slices in which a PIC word is split.
    * @param minPartNBits Minimum number of bits in each word part.
    * @param endian Determines byte ordering in a word.
    */
   public ModuleExtensionPIC(ModulePIC container, ModuleExtensionAbstractSlaveBus slBus,
         String name, int dataNBits, int addrNBits, boolean swaSupport,
         int nParts, int minPartNBits, String endian)
      {
      // Address policy 0, with the maximum number of address bits equal to addrNBits;
      // the other parameters are taken from the constructor parameters.
      super(container, slBus, name, dataNBits, addrNBits, 0,
            addrNBits, swaSupport, nParts, minPartNBits, endian);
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
   public ModuleExtensionPIC(Module container, SJsonParser jParser)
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
      // This class has no state of its own; the words live in the ModulePIC, so only the inherited
      // fields are saved.
      super.savePersistentData(jGen);
      }


   /**
    * Initializes instance fields that do not need to be saved in a persistent input
    * stream. Those fields will be initialized to their default values (null, false or 0).
    */
   @Override
   protected void initTransientData()
      {
      // There are no transient fields of its own to reset.
      super.initTransientData();
      }


   /**
    * Retrieves the associated <code>ModulePIC</code>.
    */
   @Override
   public ModulePIC getContainerModule()
      {
      // The JSON constructor accepts any Module, but this cast throws ClassCastException unless
      // the container is a ModulePIC.
      return (ModulePIC) super.getContainerModule();
      }


   /**
    * Retrieves the word in the address index by executing the corresponding
    * read command in the associated ModulePIC.
    * 
    * @param index Index of a word in the data structure.
    * @return The value returned by the read command for the specified address.
    */
   @Override
   public int getRawWord(int index)
      {
      // Nothing is cached here. Every read runs the ModulePIC read command for that address, so
      // the result is whatever the command returns at that moment.
      return getContainerModule().executeReadCommand(index);
      }


   /**
    * Executes the write command corresponding to the specified address in the
    * associated ModulePIC.
    * 
    * @param index Address (in the PIC word address space).
    * @param value Value passed to the write command.
    */
   @Override
   public void setRawWord(int index, int value)
      {
      // No local copy is kept, so a later getRawWord returns the written value only if the PIC
      // read command does.
      getContainerModule().executeWriteCommand(index, value);
      }
   }
