package quasaNex;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import modules.ModuleHexaDisplays;

import cynoTor.HexaDisplay;

/**
 * Class ConfGuiHexaDisplays implements the configuration GUI for
 * {@link ModuleHexaDisplays}. It extends {@link ConfGuiHexaDigits}.
 * 
 * 
 */

public class ConfGuiHexaDisplays extends ConfGuiHexaDigits {

  /**
   * Constructs the configuration GUI to set parameters of a given multi-digit
   * display module.
   */

  public ConfGuiHexaDisplays(final ModuleHexaDisplays baseModule) {
    // getBaseModule casts to ModuleHexaDisplays, so only that type may be passed.
    super(baseModule);
  }

  /**
   * Gets the multi-digit display module related to this GUI.
   * 
   * @return the multi-digit display module related to this GUI
   */

  @Override
  public ModuleHexaDisplays getBaseModule() {
    return (ModuleHexaDisplays) super.getBaseModule();
  }

  /**
   * Creates and lays out the specific GUI's {@link JComponent}s.
   * 
   * @see ConfGuiHexaDigits#initComponents()
   */

  @Override
  protected void initComponents() {
    // The digit-count controls are laid out first. The color group then goes on its own line of
    // the main panel below them.
    super.initComponents();

    displayColorGroup = new DynamicGroupLayoutPanel(false, true, "Display colors");

    // Creates combo box to select color of highlighted segments.
    onColorComboBox = getNewCenteredComboBox(AbstractGui.BarColorIcons.getColorArray());
    onColorComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        checkChanges();
      }
    });
    // This preview shows the selected on color. It is refreshed by checkChanges, not here.
    onDisplay = new HexaDisplay();
    displayColorGroup.gotoNextLine();
    displayColorGroup.addLabel("Segments on");
    displayColorGroup.addComponent(onColorComboBox);
    displayColorGroup.addHorizontalGap();
    displayColorGroup.addComponent(onDisplay);

    // Creates combo box to select color of segments displaying source in
    // high-impedance state.
    zColorComboBox = getNewCenteredComboBox(AbstractGui.BarColorIcons.getColorArray());
    zColorComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        checkChanges();
      }
    });
    // This preview shows the selected high-impedance color. Like the one above, it is refreshed
    // only in checkChanges.
    zDisplay = new HexaDisplay();
    displayColorGroup.gotoNextLine();
    displayColorGroup.addLabel("Input at high-Z");
    displayColorGroup.addComponent(zColorComboBox);
    displayColorGroup.addHorizontalGap();
    displayColorGroup.addComponent(zDisplay);
    getMainPanel().gotoNextLine();
    getMainPanel().addComponent(displayColorGroup);
  }

  /**
   * Adjusts the interface to reflect the configuration data of the element.
   * 
   * @see ConfGuiHexaDigits#updateGui()
   */

  @Override
  public void updateGui() {
    // Gets the related module.
    final ModuleHexaDisplays baseModule = getBaseModule();

    // Displays the color of highlighted segments.
    onColorComboBox.setSelectedItem(baseModule.getOnColor());

    // Displays the color of segments in indefinite or high-impedance state.
    zColorComboBox.setSelectedItem(baseModule.getZColor());

    // Selecting the module's colors fires each combo box's action listener. So checkChanges runs
    // with these values before the superclass update.
    super.updateGui();
  }

  /**
   * Updates the element configuration data with the changes performed through
   * the GUI.
   * 
   * @see ConfGuiHexaDigits#updateElementData()
   */

  @Override
  protected boolean updateElementData() {
    // Gets the related module.
    final ModuleHexaDisplays baseModule = getBaseModule();

    // Gets the color of highlighted segments.
    baseModule.setOnColor((String) onColorComboBox.getSelectedItem());

    // Gets the color of segments in indefinite or high-impedance state.
    baseModule.setZColor((String) zColorComboBox.getSelectedItem());

    // Both colors are written before the digit count. The value returned is the superclass's.
    return super.updateElementData();
  }

  /**
   * Displays differently the components (combo boxes, text fields,...) whose
   * value has changed.
   * 
   * @see ConfGuiHexaDigits#checkChanges()
   */

  @Override
  public void checkChanges() {
    // Gets the related module.
    final ModuleHexaDisplays baseModule = getBaseModule();

    // Changes the background of changed components (combo box showing the
    // color of highlighted segments).
    checkChangedComponentColors(onColorComboBox, !baseModule.getOnColor().equals(onColorComboBox.getSelectedItem()));

    // Changes the background of changed components (combo box showing the
    // color of segments in indefinite or high-impedance state).
    checkChangedComponentColors(zColorComboBox, !baseModule.getZColor().equals(zColorComboBox.getSelectedItem()));

    // Changes displays colors.
    onDisplay.reset((String) onColorComboBox.getSelectedItem(), (String) onColorComboBox.getSelectedItem());
    // Both previews get the selected label for each argument, so they show a choice before it is
    // applied.
    zDisplay.reset((String) zColorComboBox.getSelectedItem(), (String) zColorComboBox.getSelectedItem());

    super.checkChanges();
  }

  /**
   * Checks whether configuration data has been changed.
   * 
   * @return <CODE>true</CODE> if there are changes, <CODE>false</CODE> if not
   * @see ConfGuiHexaDigits#areThereChanges()
   */

  @Override
  protected boolean areThereChanges() {
    // Gets the related module.
    final ModuleHexaDisplays baseModule = getBaseModule();

    // Checks if there are changes in the parameters related to this GUI.
    if (baseModule.getOnColor().equals(onColorComboBox.getSelectedItem()) &&
        baseModule.getZColor().equals(zColorComboBox.getSelectedItem()) && !super.areThereChanges()) {
      // Returns false only when both colors equal the module's and the superclass sees no change.
      // The module colors must be non-null; a null selection counts as a change.
      return false;
    }
    return true;
  }

  private DynamicGroupLayoutPanel displayColorGroup;

  /**
   * Modifies the color of the highlighted segments.
   * 
   */

  private JComboBox<String> onColorComboBox; // Color of highlighted segments.

  /**
   * Gives the current display status of the segments in indefinite or high
   * impedance state.
   * 
   */

  private JComboBox<String> zColorComboBox; // Color of segments indefinite or
                                            // high-impedance state.

  private HexaDisplay onDisplay; // Paints highlighted segments of a display.

  private HexaDisplay zDisplay; // Paints segments in indefinite or
                                // high-impedance state.

}
