package quasaNex;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.Module;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;

import modules.ModuleKeypad;

/**
 * Class ConfGuiKeypad implements the configuration GUI for {@link ModuleKeypad}.
 * It extends {@link ConfGuiModule}.
 * 
 *
 */

public class ConfGuiKeypad extends ConfGuiModule {

  /**
   * Constructs the configuration GUI to set parameters of a given keypad
   * module.
   */

  public ConfGuiKeypad(final Module baseModule) {
    // Any Module is accepted here, but getBaseModule casts to ModuleKeypad. Any other type fails
    // with ClassCastException on first use.
    super(baseModule);
  }

  /**
   * Gets the keypad module related to this GUI.
   * 
   * @return the keypad module related to this GUI
   */

  @Override
  public ModuleKeypad getBaseModule() {
    return (ModuleKeypad) super.getBaseModule();
  }

  /**
   * Creates and lays out the specific GUI's {@link JComponent}s.
   * 
   * @see ConfGuiModule#initComponents()
   */

  @Override
  protected void initComponents() {
    super.initComponents();

    // Creates a combo box to select the number of keys in each row.
    numberOfColumnsComboBox = getNewCenteredComboBox(getIntegerArray(1,
        getBaseModule().getMaxNUmberOfLinesColumns()));
    // Column choices run from 1 up to the module's maximum line and column count.
    numberOfColumnsComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        checkChanges();
      }
    });
    getModuleGroup().gotoNextLine();
    getModuleGroup().addLabel("Number of keypad columns");
    getModuleGroup().addComponent(numberOfColumnsComboBox);
    layoutGroup = new DynamicGroupLayoutPanel(false, true, "Layout");

    // Creates components to select the number radix to display on the keys.
    numberRadixComboBox = getNewCenteredComboBox(new String[] { "Decimal", "Hexadecimal" });
    numberRadixComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        checkChanges();
      }
    });
    layoutGroup.addLabel("Key numbers in");
    layoutGroup.addComponent(numberRadixComboBox);

    // Creates components to select key color and to show an example.
    keyColorComboBox = getNewCenteredComboBox(AbstractGui.BasicColors.getColorArray());
    keyColorComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // keyButton is assigned further down. This listener relies on no selection being made
        // until initComponents has finished.
        keyButton.setBackground(AbstractGui.BasicColors.getColor((String) keyColorComboBox.getSelectedItem()));
        checkChanges();
      }
    });
    // Preview key. Its margin, size and colors are set in updateGui and then follow the combo
    // boxes.
    keyButton = new JButton("0");
    layoutGroup.gotoNextLine();
    layoutGroup.addLabel("Key color");
    layoutGroup.addComponent(keyColorComboBox);
    layoutGroup.addHorizontalGap(60);
    layoutGroup.addComponent(keyButton);

    // Creates components to select the key number color and to show an
    // example.
    keyNumberColorComboBox = getNewCenteredComboBox(AbstractGui.BasicColors.getColorArray());
    keyNumberColorComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        keyButton.setForeground(AbstractGui.BasicColors.getColor((String) keyNumberColorComboBox.getSelectedItem()));
        checkChanges();
      }
    });
    layoutGroup.gotoNextLine();
    layoutGroup.addLabel("Key number color");
    layoutGroup.addComponent(keyNumberColorComboBox);

    // Creates components to select key width.
    keyWidthComboBox = getNewCenteredComboBox(getIntegerArray(MIN_KEY_SIZE, MAX_KEY_SIZE, KEY_SIZE_STEP));
    // The list above spans 20 to 100 in steps of 5, the same as the height list. The listener
    // reads the height combo box, which is created below, so both must exist before either fires.
    keyWidthComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        keyButton.setPreferredSize(new Dimension((Integer) keyWidthComboBox.getSelectedItem(),
            (Integer) keyHeightComboBox.getSelectedItem()));
        // setBounds applies the new size at once. pack then refits the non-resizable dialog around
        // the resized preview.
        keyButton.setBounds(new Rectangle(keyButton.getLocation(), keyButton.getPreferredSize()));
        pack();
        checkChanges();
      }
    });
    layoutGroup.gotoNextLine();
    layoutGroup.addLabel("Key width");
    layoutGroup.addComponent(keyWidthComboBox);

    // Creates components to select key height.
    keyHeightComboBox = getNewCenteredComboBox(getIntegerArray(MIN_KEY_SIZE, MAX_KEY_SIZE, KEY_SIZE_STEP));
    // Same resize as the width listener, so the preview always matches both selections.
    keyHeightComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        keyButton.setPreferredSize(new Dimension((Integer) keyWidthComboBox.getSelectedItem(),
            (Integer) keyHeightComboBox.getSelectedItem()));
        keyButton.setBounds(new Rectangle(keyButton.getLocation(), keyButton.getPreferredSize()));
        pack();
        checkChanges();
      }
    });
    layoutGroup.gotoNextLine();
    layoutGroup.addLabel("Key height");
    layoutGroup.addComponent(keyHeightComboBox);
    // Creates components to select gap between keys.
    keyGapComboBox = getNewCenteredComboBox(getIntegerArray(MIN_KEY_GAP, MAX_KEY_GAP, KEY_GAP_STEP));
    // The gap list spans 0 to 40 in steps of 2. The gap is not shown on the preview key, only
    // marked when changed.
    keyGapComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        checkChanges();
      }
    });
    layoutGroup.gotoNextLine();
    layoutGroup.addLabel("Gap between keys");
    layoutGroup.addComponent(keyGapComboBox);
    getMainPanel().gotoNextLine();
    getMainPanel().addComponent(layoutGroup);
  }

  /**
   * Adjusts the interface to reflect the configuration data of the element.
   * 
   * @see ConfGuiModule#updateGui()
   */

  @Override
  public void updateGui() {
    // Gets the related keypad module.
    final ModuleKeypad module = getBaseModule();

    // Shows the current number of keypad columns.
    numberOfColumnsComboBox.setSelectedItem(module.getNColumns());

    // Shows the number radix to display on the keys.
    numberRadixComboBox.setSelectedItem(module.getKeyNumberRadix());

    // Shows the color to paint keys.
    keyColorComboBox.setSelectedItem(module.getKeyColor());

    // Shows the color of key numbers.
    keyNumberColorComboBox.setSelectedItem(module.getKeyNumberColor());

    // Shows current key width.
    keyWidthComboBox.setSelectedItem(module.getKeyWidth());

    // Shows current key height.
    keyHeightComboBox.setSelectedItem(module.getKeyHeight());

    // Shows current gap between keys.
    keyGapComboBox.setSelectedItem(module.getKeyGap());

    // Gives current properties to the example button.
    keyButton.setMargin(new Insets(0, 0, 0, 0));
    // With zero margins set above, the label keeps its room even at the 20-pixel minimum key size.
    // Size and colors come straight from the module.
    keyButton.setPreferredSize(new Dimension(module.getKeyWidth(), module.getKeyHeight()));
    keyButton.setBackground(AbstractGui.BasicColors.getColor(module.getKeyColor()));
    keyButton.setForeground(AbstractGui.BasicColors.getColor(module.getKeyNumberColor()));
    keyButton.setSelected(false);
    // The selections above fire their listeners, so checkChanges has already run with module
    // values before the superclass update.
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
    final ModuleKeypad module = getBaseModule();

    // Gets the number of keypad columns to set.
    module.changeNColumns((Integer) numberOfColumnsComboBox.getSelectedItem());

    // Gets the set of keypad layout data.
    module.changeKeypadLayoutData((String) numberRadixComboBox.getSelectedItem(),
        (String) keyColorComboBox.getSelectedItem(), (String) keyNumberColorComboBox.getSelectedItem(),
        (Integer) keyWidthComboBox.getSelectedItem(), (Integer) keyHeightComboBox.getSelectedItem(),
        (Integer) keyGapComboBox.getSelectedItem());

    // The number of columns is applied before the layout data. All six layout values reach the
    // module in one call.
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
    // Gets the related keypad module.
    final ModuleKeypad module = getBaseModule();

    // Changes the background color of a component if its value has changed
    // (e. g. combo box number of columns).
    checkChangedComponentColors(numberOfColumnsComboBox,
        module.getNColumns() != (Integer) numberOfColumnsComboBox.getSelectedItem());

    // Changes the background color if a component has changed (e. g. combo
    // box number radix).
    checkChangedComponentColors(numberRadixComboBox,
        !module.getKeyNumberRadix().equals(numberRadixComboBox.getSelectedItem()));

    // Changes the background color if a component has changed (e. g. combo
    // box key color).
    checkChangedComponentColors(keyColorComboBox, !module.getKeyColor().equals(keyColorComboBox.getSelectedItem()));

    // Changes the background color if a component has changed (e. g. combo
    // box key number color).
    checkChangedComponentColors(keyNumberColorComboBox,
        !module.getKeyNumberColor().equals(keyNumberColorComboBox.getSelectedItem()));

    // Changes the background color if a component has changed (e. g. combo
    // box key width).
    checkChangedComponentColors(keyWidthComboBox, module.getKeyWidth() != (Integer) keyWidthComboBox.getSelectedItem());

    // Changes the background color if a component has changed (e. g. combo
    // box key height).
    checkChangedComponentColors(keyHeightComboBox,
        module.getKeyHeight() != (Integer) keyHeightComboBox.getSelectedItem());

    // Changes the background color if a component has changed (e. g. combo
    // box key gap).
    checkChangedComponentColors(keyGapComboBox, module.getKeyGap() != (Integer) keyGapComboBox.getSelectedItem());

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
    // Gets the related keypad module.
    final ModuleKeypad module = getBaseModule();

    // Checks if there are changes in the parameters related to this GUI.
    if (module.getNColumns() == (Integer) numberOfColumnsComboBox.getSelectedItem() &&
        module.getKeyNumberRadix().equals(numberRadixComboBox.getSelectedItem()) &&
        module.getKeyColor().equals(keyColorComboBox.getSelectedItem()) &&
        module.getKeyNumberColor().equals(keyNumberColorComboBox.getSelectedItem()) &&
        module.getKeyWidth() == (Integer) keyWidthComboBox.getSelectedItem() &&
        module.getKeyHeight() == (Integer) keyHeightComboBox.getSelectedItem() &&
        module.getKeyGap() == (Integer) keyGapComboBox.getSelectedItem() && !super.areThereChanges()) {
      // Returns false only when all seven values match the module and the superclass sees no
      // change. Integer comparisons unbox the selections, so each combo box must have an item
      // selected.
      return false;
    }
    return true;
  }

  private JComboBox<Integer> numberOfColumnsComboBox; // Combo box to select
                                                      // number of columns.

  protected DynamicGroupLayoutPanel layoutGroup;

  /**
   * Sets if key numbers are shown in decimal, hexadecimal,... radix.
   * 
   */

  private JComboBox<String> numberRadixComboBox; // Combo box displaying key
                                                 // number format.

  /**
   * Combo box to set background color of the keys.
   * 
   */

  private JComboBox<String> keyColorComboBox; // Shows and sets key background
                                              // color.

  /**
   * Combo box to set text color of the key numbers.
   * 
   */

  private JComboBox<String> keyNumberColorComboBox; // Shows and sets color of
                                                    // key numbers.

  /**
   * Example button to set color parameters of the keypad.
   * 
   */

  private JButton keyButton; // Keypad button to set the graph properties.

  /**
   * Combo box to set the width of the keys.
   * 
   */

  private JComboBox<Integer> keyWidthComboBox; // Shows and sets key width.

  /**
   * Combo box to set the height of the keys.
   * 
   */

  private JComboBox<Integer> keyHeightComboBox; // Shows and sets key height.

  /**
   * Combo box to set the horizontal and vertical gap between keys.
   * 
   */

  private JComboBox<Integer> keyGapComboBox; // Shows and sets gap between keys.

  /**
   * Key width and height bounds in pixels, used as preferred sizes of the preview: 20 to 100 in
   * steps of 5.
   */
  private static final int MIN_KEY_SIZE = 20;
  private static final int MAX_KEY_SIZE = 100;
  private static final int KEY_SIZE_STEP = 5;
  /**
   * Gap bounds: 0 to 40 in steps of 2. Zero allows keys with no gap between them.
   */
  private static final int MIN_KEY_GAP = 0;
  private static final int MAX_KEY_GAP = 40;
  private static final int KEY_GAP_STEP = 2;

}
