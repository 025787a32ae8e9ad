package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import cynoTor.SimGuiMemory;

//! Módulo base de las memorias digitales.

/**
 * This class implements a digital memory module.
 * @see Module
 */
public abstract class ModuleAbstractMemory extends ModuleWithSimGui {

  //! Minimum memory word part width in bits.
  private static final int MIN_MEMORY_WORD_PART_WIDTH = 1;

  //! Name of the last file path field for json files.
  private static final String FIELD_LAST_FILE_PATH = "lastFilePath";

  //! Bus slave interface.
  protected ModuleExtensionAbstractSlaveBus busInterface;

  //! Interfaz de direccionamiento.
  protected ModuleExtensionMemory addressableData;

  //! Path del último archivo cargado en memoria.
  protected String lastFilePath;

  /**
   * The memory module constructor.
   * @param name The name of the module to be built.
   * @param width The width in bits of the memory unit.
   * @param addrNBits The number of address bits.
   * @param swaSupport Flag handed to the addressable data extension.
   * @param nWordParts The number of word parts of the memory unit.
   * @param endianness The data addressing mechanism, as big-endian or
   * little-endian.
   */
  public ModuleAbstractMemory(String name, int width, int addrNBits,
    boolean swaSupport, int nWordParts, String endianness) {
    super(name, width);
    // The component name "addressable data" must match the one used when loading and saving.
    addressableData = new ModuleExtensionMemory(this, null, "addressable data",
      width, addrNBits, -1, 32, swaSupport, nWordParts, 1,
      endianness);
    // This stays null until a file path is set. It is still written to JSON as is.
    lastFilePath = null;
  }

  /**
   * The memory module constructor.
   * @param jParser The parser to obtain the module data from.
   */
  public ModuleAbstractMemory(SJsonParser jParser)throws IOException, SJsonParserException {
    super(jParser);
    // The name must match the save in savePersistentData.
    addressableData = (ModuleExtensionMemory)createAndLoadComponent(this, jParser,
      "addressable data");
    lastFilePath = jParser.readStringField(FIELD_LAST_FILE_PATH);
  }

  @Override
  public void savePersistentData(JsonGenerator jsonGen)throws IOException {
    super.savePersistentData(jsonGen);
    addressableData.save(jsonGen, "addressable data");
    jsonGen.writeStringField(FIELD_LAST_FILE_PATH, lastFilePath);
  }

  @Override
  public void resetSim() {
    // Only the parent state is reset here; memory contents survive a simulation reset.
    super.resetSim();
  }

  @Override
  protected SimGuiMemory getNewSimGui() {
    return new SimGuiMemory(this);
  }

  @Override
  public SimGuiMemory getSimGui() {
    return (SimGuiMemory)super.getSimGui();
  }

  /**
   * Getter for the addressable data extension.
   *
   * @return The addressable data extension.
   */
  public ModuleExtensionMemory getAddressableData() {
    return addressableData;
  }

  @Override
  public String getNBitsName() {
    return "data bits";
  }

  @Override
  public void changeElementNBits(int nBits) {
    super.changeElementNBits(nBits);
    // Contents stored at the old width no longer fit, so the whole memory is zeroed after a width
    // change.
    cleanMemory();
  }

  @Override
  public boolean canChangeModuleDelay() {
    // A memory allows its delay to be edited.
    return true;
  }

  /**
   * Clears the memory.
   */
  private void cleanMemory() {
    // Reset memory contents to 0 state.
    addressableData.fillWordArray(0);
  }

  /**
   * Getter for the last file path.
   * @return The last file path.
   */
  public String getLastFilePath() {
    return lastFilePath;
  }

  /**
   * Setter for the last file path.
   * @param path The new last file path.
   */
  public void setLastFilePath(String path) {
    lastFilePath = path;
  }

  @Override
  public void update()throws SException {
    // busInterface is never assigned in this class, so a subclass must set it before update runs.
    busInterface.update();
  }
}
