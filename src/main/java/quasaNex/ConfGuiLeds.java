package quasaNex;

import core.AbstractGui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

import modules.ModuleLeds;

/**
 * Class ConfGuiLeds implements the configuration GUI related to
 * {@link ModuleLeds}. It extends {@link ConfGuiHighLowColors}.
 * 
 *
 */

public class ConfGuiLeds extends ConfGuiHighLowColors {

  /**
   * Constructs the configuration GUI to set parameters of a given LED
   * module.
   */

  public ConfGuiLeds(final ModuleLeds baseModule) {
    // getBaseModule casts to ModuleLeds, so only that type may be passed.
    super(baseModule);
  }

  /**
   * Gets the LED-type module related to this GUI.
   * 
   * @return the LED-type module related to this GUI
   */

  @Override
  public ModuleLeds getBaseModule() {
    return (ModuleLeds) super.getBaseModule();
  }

  /**
   * Both overrides use the dot icon set, the same set used for the Z color below. So all three
   * color rows offer identical labels.
   */
  @Override
  public String[] getColorArray() {
    return AbstractGui.DotColorIcons.getColorArray();
  }

  @Override
  public ImageIcon getImageIcon(final String colorText) {
    return AbstractGui.DotColorIcons.getImageIcon(colorText);
  }

  /**
   * Creates and lays out the specific GUI's {@link JComponent}s.
   * 
   * @see ConfGuiHighLowColors#initComponents()
   */

  @Override
  protected void initComponents() {
    // Must run first because it creates colorGroup. The Z row is then appended after the high and
    // low rows.
    super.initComponents();

    // Creates select box to set color for high-impedance state.
    zColorComboBox = getNewCenteredComboBox(AbstractGui.DotColorIcons.getColorArray());
    zColorComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        checkChanges();
      }
    });
    // Preview LED whose icon follows the selected Z color in checkChanges.
    zLed = getBaseModule().getNewButton();
    colorGroup.gotoNextLine();
    colorGroup.addLabel("Value Z");
    colorGroup.addComponent(zColorComboBox);
    colorGroup.addHorizontalGap();
    colorGroup.addComponent(zLed);
  }

  /**
   * Adjusts the interface to reflect the configuration data of the element.
   * 
   * @see ConfGuiHighLowColors#updateGui()
   */

  @Override
  public void updateGui() {
    // Displays current high-impedance color.
    zColorComboBox.setSelectedItem(getBaseModule().getZColor());

    // The Z selection fires checkChanges before the superclass shows the high and low colors.
    super.updateGui();
  }

  /**
   * Updates the element configuration data with the changes performed through
   * the GUI.
   * 
   * @see ConfGuiHighLowColors#updateElementData()
   */

  @Override
  protected boolean updateElementData() {
    // Gets and uses set high-impedance state color.
    getBaseModule().setZColor((String) zColorComboBox.getSelectedItem());

    return super.updateElementData();
  }

  /**
   * Displays differently the components (combo boxes, text fields,...) whose
   * value has changed.
   * 
   * @see ConfGuiHighLowColors#checkChanges()
   */

  @Override
  public void checkChanges() {
    // Checks whether the high-impedance state color has changed.
    checkChangedComponentColors(zColorComboBox, !getBaseModule().getZColor().equals(zColorComboBox.getSelectedItem()));
    // The icon is taken from the selected label, so the preview shows a choice before it is
    // applied.
    zLed.setIcon(AbstractGui.DotColorIcons.getImageIcon((String) zColorComboBox.getSelectedItem()));

    super.checkChanges();
  }

  /**
   * Checks whether configuration data has been changed.
   * 
   * @return <CODE>true</CODE> if there are changes, <CODE>false</CODE> if not
   * @see ConfGuiHighLowColors#areThereChanges()
   */

  @Override
  protected boolean areThereChanges() {
    // Checks if there are changes in the parameters related to this GUI.
    if (getBaseModule().getZColor().equals(zColorComboBox.getSelectedItem()) && !super.areThereChanges()) {
      // Returns false only when Z equals the module's color and the superclass sees no change. A
      // null selection counts as changed.
      return false;
    }
    return true;
  }

  private JComboBox<String> zColorComboBox; // Displays high-impedance state
                                            // color.

  private AbstractButton zLed; // High-impedance color example.

}
