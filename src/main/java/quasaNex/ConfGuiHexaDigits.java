package quasaNex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import modules.ModuleHexaDigits;

/**
 * Class ConfGuiHexaDigits implements the configuration GUI for {@link ModuleHexaDigits}.
 * It extends {@link ConfGuiModule}.
 * 
 * 
 */

public class ConfGuiHexaDigits extends ConfGuiModule {

  /**
   * Constructs the configuration GUI to set parameters of a given multi-digit
   * hexadecimal module.
   */

  public ConfGuiHexaDigits(final ModuleHexaDigits baseModule) {
    // getBaseModule casts the stored module back to ModuleHexaDigits, so only that type may be
    // passed here.
    super(baseModule);
  }

  /**
   * Gets the multi-digit hexadecimal module related to this GUI.
   * 
   * @return the multi-digit hexadecimal module related to this GUI
   */

  @Override
  public ModuleHexaDigits getBaseModule() {
    return (ModuleHexaDigits) super.getBaseModule();
  }

  /**
   * Creates and lays out the specific GUI's {@link JComponent}s.
   * 
   * @see ConfGuiModule#initComponents()
   */

  @Override
  protected void initComponents() {
    // Runs first so the shared module rows come before the digit-count row.
    super.initComponents();

    // Gets the related module.
    final ModuleHexaDigits baseModule = getBaseModule();

    // Creates a combo box to select the number of hexadecimal digits to
    // display.
    numberOfHexaDigitsComboBox = getNewCenteredComboBox(getIntegerArray(1, baseModule.getMaxElementNBits() /
        baseModule.getNBitsPerDigit()));
    // The choices above come from integer division, so the remainder is dropped. 32 maximum bits
    // at 4 bits per digit give an upper bound of 8; 30 bits give 7. Every selection, including the
    // one made in updateGui, re-runs checkChanges.
    numberOfHexaDigitsComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        checkChanges();
      }
    });
    getModuleGroup().gotoNextLine();
    getModuleGroup().addLabel("Number of " + baseModule.getNHexaDigitsName());
    getModuleGroup().addComponent(numberOfHexaDigitsComboBox);
  }

  /**
   * Adjusts the interface to reflect the configuration data of the element.
   * 
   * @see ConfGuiModule#updateGui()
   */

  @Override
  public void updateGui() {
    // Displays the number of hexadecimal digits.
    numberOfHexaDigitsComboBox.setSelectedItem(getBaseModule().getNHexaDigits());

    super.updateGui();
  }

  /**
   * Updates the element configuration data with the changes performed through
   * the GUI.
   * 
   * @see ConfGuiModule#updateElementData()
   */

  @Override
  protected boolean updateElementData() {
    // Gets the number of hexadecimal digits.
    getBaseModule().changeNHexaDigits((Integer) numberOfHexaDigitsComboBox.getSelectedItem());

    // The digit count is written before the superclass fields. The value returned is the
    // superclass's.
    return super.updateElementData();
  }

  /**
   * Displays differently the components (combo boxes, text fields,...) whose
   * value has changed.
   * 
   * @see ConfGuiModule#checkChanges()
   */

  @Override
  public void checkChanges() {
    // Changes the background color of the combo box containing the number of
    // hexa digits.
    checkChangedComponentColors(numberOfHexaDigitsComboBox,
        (Integer) numberOfHexaDigitsComboBox.getSelectedItem() != getBaseModule().getNHexaDigits());

    super.checkChanges();
  }

  /**
   * Checks whether configuration data has been changed.
   * 
   * @return <CODE>true</CODE> if there are changes, <CODE>false</CODE> if not
   * @see ConfGuiModule#areThereChanges()
   */

  @Override
  protected boolean areThereChanges() {
    // Unboxing the selection needs an item to be selected; with none, this throws
    // NullPointerException.
    final boolean changedNHexaDigits = getBaseModule().getNHexaDigits() != (Integer) numberOfHexaDigitsComboBox
        .getSelectedItem();
    // A change here or in any superclass field counts as a change.
    if (changedNHexaDigits || super.areThereChanges()) {
      return true;
    }
    return false;
  }

  private JComboBox<Integer> numberOfHexaDigitsComboBox; // Combo box containing
                                                         // number of digits.

}
