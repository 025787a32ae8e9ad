package quasaNex;

import core.DynamicGroupLayoutPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

import modules.ModuleHighLowColors;

/**
 * Class ConfGuiHighLowColors implements the configuration GUI related to
 * {@link ModuleHighLowColors}. It extends {@link ConfGuiModule}.
 * 
 *
 */

public abstract class ConfGuiHighLowColors extends ConfGuiModule {

  /**
   * Constructs the configuration GUI to set parameters of a given 2-colors
   * module.
   */

  public ConfGuiHighLowColors(final ModuleHighLowColors baseModule) {
    // getBaseModule casts to ModuleHighLowColors, so only that type may be passed.
    super(baseModule);
  }

  /**
   * Gets the 2-colors module related to this GUI.
   * 
   * @return the 2-colors module related to this GUI
   */

  @Override
  public ModuleHighLowColors getBaseModule() {
    return (ModuleHighLowColors) super.getBaseModule();
  }

  /**
   * Returns the available colors for this module graphics.
   * 
   * @return an array of the available color labels for this module graphics.
   */

  public abstract String[] getColorArray();

  /**
   * Returns the {@link ImageIcon} that matches a color label.
   * 
   * @param colorLabel
   *          text corresponding to a graphic color
   * @return the corresponding {@link ImageIcon}
   */

  public abstract ImageIcon getImageIcon(String colorLabel);

  /**
   * Creates and lays out the specific GUI's {@link JComponent}s.
   * 
   * @see ConfGuiModule#initComponents()
   */

  @Override
  protected void initComponents() {
    super.initComponents();

    // Created only after the superclass layout, so it is null until this point. Subclasses such as
    // ConfGuiLeds append rows to it after calling this method.
    colorGroup = new DynamicGroupLayoutPanel(false, true, "Colors");

    // Creates select box to set high state color.
    highColorComboBox = getNewCenteredComboBox(getColorArray());
    highColorComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        checkChanges();
      }
    });
    // Preview button whose icon follows the selected high color, set in checkChanges.
    highColorButton = getBaseModule().getNewButton();
    colorGroup.gotoNextLine();
    colorGroup.addLabel("Value 1");
    colorGroup.addComponent(highColorComboBox);
    colorGroup.addHorizontalGap();
    colorGroup.addComponent(highColorButton);

    // Creates select box to set low state color.
    lowColorComboBox = getNewCenteredComboBox(getColorArray());
    lowColorComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        checkChanges();
      }
    });
    lowColorButton = getBaseModule().getNewButton();
    colorGroup.gotoNextLine();
    colorGroup.addLabel("Value 0");
    colorGroup.addComponent(lowColorComboBox);
    colorGroup.addHorizontalGap();
    colorGroup.addComponent(lowColorButton);
    getMainPanel().gotoNextLine();
    getMainPanel().addComponent(colorGroup);
  }

  /**
   * Adjusts the interface to reflect the configuration data of the element.
   * 
   * @see ConfGuiModule#updateGui()
   */

  @Override
  public void updateGui() {
    // Gets the related module.
    final ModuleHighLowColors baseModule = getBaseModule();

    // Displays current high and low colors.
    highColorComboBox.setSelectedItem(baseModule.getHighColor());
    lowColorComboBox.setSelectedItem(baseModule.getLowColor());

    // Setting both selections fires checkChanges through the listeners, which also refreshes both
    // preview icons.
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
    // Gets the related module.
    final ModuleHighLowColors baseModule = getBaseModule();

    // Gets and uses high and low colors.
    baseModule.setHighColor((String) highColorComboBox.getSelectedItem());
    // Both colors are written before the superclass fields. The value returned is the
    // superclass's.
    baseModule.setLowColor((String) lowColorComboBox.getSelectedItem());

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
    // Gets the related module.
    final ModuleHighLowColors baseModule = getBaseModule();

    // Checks if the high and low colors have changed.
    checkChangedComponentColors(highColorComboBox,
        !baseModule.getHighColor().equals(highColorComboBox.getSelectedItem()));
    checkChangedComponentColors(lowColorComboBox, !baseModule.getLowColor().equals(lowColorComboBox.getSelectedItem()));
    // getImageIcon receives whatever label is selected, so implementations must handle every label
    // that getColorArray returns.
    highColorButton.setIcon(getImageIcon((String) highColorComboBox.getSelectedItem()));
    lowColorButton.setIcon(getImageIcon((String) lowColorComboBox.getSelectedItem()));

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
    // Gets the related module.
    final ModuleHighLowColors baseModule = getBaseModule();

    // Checks if there are changes in the parameters related to this GUI.
    if (baseModule.getHighColor().equals(highColorComboBox.getSelectedItem()) &&
        baseModule.getLowColor().equals(lowColorComboBox.getSelectedItem()) && !super.areThereChanges()) {
      // Returns false only when both colors equal the module's and the superclass sees no change.
      // A null selection counts as changed.
      return false;
    }
    return true;
  }

  /**
   * Protected so that subclasses can append their own color rows.
   */
  protected DynamicGroupLayoutPanel colorGroup;

  private JComboBox<String> highColorComboBox; // Displays high-value color.

  private AbstractButton highColorButton; // High-value color example.

  private JComboBox<String> lowColorComboBox; // Displays low-value color.

  private AbstractButton lowColorButton; // Low-value color example.

}
