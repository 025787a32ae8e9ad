package quasaNex;

import connections.Connection;

import core.DynamicGroupLayoutPanel;
import core.Module;
import core.ModuleExtension;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import pins.Pin;

/**
 * ConfGui class to show and allow to modify a base Module's configurations
 */
@SuppressWarnings("serial")
public class ConfGuiModule extends ConfGui {
        
    /**
     * Name String for the input map with the up action
     */
    protected static final String UP_ACTION = "scroll_up";
    
    /**
     * Name String for the input map with the down action
     */
    protected static final String DOWN_ACTION = "scroll_down";
    
    /**
     * Color for the selected row of the pinsList
     */
    protected static final Color SELECTED_ROW_COLOR = new Color(179, 218, 255);
    
    /**
     * Maximum number of visible rows of the pinsList
     */
    private static final int MAX_PINS_LIST_ROWS = 10;
    
    /**
     * Simulation units
     */
    protected static final String SIMULATION_TIME_UNITS = "simulation time units";
    
    // GUI elements of Module tab
    private DynamicGroupLayoutPanel moduleGroup; // Group for moduleTab
    private JTextArea nameTextArea;
    private JTextField moduleDelayTextField; // Delay - only when module has delay the field is visible
    protected JComboBox<Integer> numberOfBitsComboBox; // Number of bits - only when # of bits are changeable
    // GUI elements of Pins tab
    private DynamicGroupLayoutPanel pinsGroup; // Group for pinsTab
    private JList<String> pinsList;
    private JScrollPane pinsScrollPane;
    private JLabel pinNumberOfBitsLabel;
    private JTextField pinNumberOfBitsTextField;
    private JLabel pinFixedToLabel;
    private JComboBox<String> pinFixedToComboBox;
    private JLabel pinFirstBitLabel;
    protected JComboBox<Integer> pinFirstBitComboBox;
    private JLabel connectionFirstBitLabel;
    protected JComboBox<Integer> connectionFirstBitComboBox;

    /**
     * Array with a module's Pins
     */
    protected Pin[] pins;

    /**
     * Index of the selected Pin
     */
    protected int selectedPinIndex = 0;
    
    /**
     * Selected Pin
     */
    protected Pin selectedPin = null;
    
    /**
     * Selected Pin's s-connection
     */
    protected Connection selectedPinConnection = null;
    
    /**
     * An array with each pin's first bit starting values
     */
    protected int[] pinFirstBitArray;
    
    /**
     * An array with each connections' first bit starting values
     */
    protected int[] connectionFirstBitArray;
    
    /**
     * An array with each pin's 'Fixed To' option
     */
    protected String[] pinFixedToArray;

    /**
     * Creates a new {@code ConfGuiModule}
     * @param module The base module of this {@code ConfGuiModule}
     */
    public ConfGuiModule(Module module) {
        super(module, true);
    }    
    
    /**
     * @return The base module of this {@code ConfGuiModule}
     */
    public Module getBaseModule() {
        return (Module) getBaseElement();
    }
    
    /**
     * @return The module's DynamicGroupLayoutPanel of this {@code ConfGuiModule}
     */
    public DynamicGroupLayoutPanel getModuleGroup() {
        return this.moduleGroup;
    }
    
    @Override
    protected void initComponents() {
        super.initComponents();
        
        Module module = getBaseModule();

        // Initialize 'Module' subPanel
        this.moduleGroup = new DynamicGroupLayoutPanel(false, true, "Module");
        
            // Module Name
            this.nameTextArea = createCheckedTextArea("", 1, 20,
                false, false);
            this.moduleGroup.addLabel("Name");
            this.moduleGroup.addComponent(createCheckedScrollPane(
                this.nameTextArea, 21, 30));
            
            // Module Delay
            if(module.canChangeModuleDelay()) {
                this.moduleDelayTextField = createCheckedDecimalField(
                    6, 4);
                this.moduleGroup.gotoNextLine();
                this.moduleGroup.addLabel("Delay");
                this.moduleGroup.addComponent(this.moduleDelayTextField);
                this.moduleGroup.addLabel("(" + SIMULATION_TIME_UNITS + ")");
            }
            
            // Number of bits
            if(module.canChangeElementNBits()) {
                this.numberOfBitsComboBox = getNewCenteredComboBox(module.getNumberOfBitsIntegerArray());
                // Programmatic changes (such as setSelectedItem in updateGui) are ignored because
                // the listener returns unless the combo box owns focus. Only a user's choice
                // rebuilds the extensions for the new number of bits.
                this.numberOfBitsComboBox.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Do nothing if JComboBox is not the focus owner
                        if(!ConfGuiModule.this.numberOfBitsComboBox.isFocusOwner())
                            return;
                        // Rebuild number of bits of extensions
                        selectedNumberOfBitsHasChanged(
                            (Integer) ConfGuiModule.this.numberOfBitsComboBox.getSelectedItem());
                        // Check changes
                        checkChanges(); // Checks module's changes
                    }
                });
                this.moduleGroup.gotoNextLine();
                this.moduleGroup.addLabel("Number of " + module.getNBitsName());
                this.moduleGroup.addComponent(this.numberOfBitsComboBox);
            }
            
            // Enter key
            this.moduleGroup.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
            this.moduleGroup.getActionMap().put("enter", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Enter triggers the first button that is both visible and enabled, in the
                    // order Apply & Close, Apply, Cancel. It applies only while focus is inside
                    // the module group.
                    if(ConfGuiModule.this.applyCloseButton.isEnabled() && 
                       ConfGuiModule.this.applyCloseButton.isVisible())
                           applyCloseButtonPressed();
                    else if(ConfGuiModule.this.applyButton.isEnabled() && 
                            ConfGuiModule.this.applyButton.isVisible())
                                applyButtonPressed();
                    else if(ConfGuiModule.this.cancelButton.isEnabled() && 
                            ConfGuiModule.this.cancelButton.isVisible())
                                cancelButtonPressed();
                }
            });
        getMainPanel().addComponent(this.moduleGroup);
        
        // Initialize 'Pins' subPanel
        this.pinsGroup = new DynamicGroupLayoutPanel(false, true, "Pins");
            this.pinsList = new JList<>();
            this.pinsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.pinsList.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent evt) {
                    // Update selectedPinIndex to newly selected List value
                    ConfGuiModule.this.selectedPinIndex = ConfGuiModule.this.pinsList.getSelectedIndex();
                    checkPinsListSelectionChanges();
                    // Focus goes back to the list so the up and down bindings, which work only
                    // when the list is focused, keep working after a click.
                    setFocusOn(ConfGuiModule.this.pinsList);
                }
            });
            
            // These bindings replace the list's own arrow handling, so selectedPinIndex, the list
            // selection and the pin panel move together. Movement stops at the first and last pin.
            this.pinsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
                UP_ACTION);
            this.pinsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                DOWN_ACTION);
            this.pinsList.getActionMap().put(UP_ACTION, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    if(ConfGuiModule.this.selectedPinIndex > 0) { // scrolls to previous pin
                        ConfGuiModule.this.selectedPinIndex--;
                        ConfGuiModule.this.pinsList.setSelectedIndex(ConfGuiModule.this.selectedPinIndex);
                        checkPinsListSelectionChanges();
                    }
                }
            });
            this.pinsList.getActionMap().put(DOWN_ACTION, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    if(ConfGuiModule.this.selectedPinIndex < module.getPinCount() - 1) { // scrolls to next pin
                        ConfGuiModule.this.selectedPinIndex++;
                        ConfGuiModule.this.pinsList.setSelectedIndex(ConfGuiModule.this.selectedPinIndex);
                        checkPinsListSelectionChanges();
                    }
                }
            });
            this.pinsList.setCellRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus) {
                    // Get superclass implementation of component
                    final Component c = super.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);
                    // A row turns invalid when its connection start bit does not fit the selected
                    // number of bits. For example, 8 bits allow starts 0..7, so a start of 8 is
                    // invalid. The combo box exists only when canChangeElementNBits() is true, so
                    // that test must come first.
                    if(module.canChangeElementNBits() && ConfGuiModule.this.connectionFirstBitArray[index] > 
                       ((Integer) ConfGuiModule.this.numberOfBitsComboBox.getSelectedItem()).intValue() - 1)
                           setBackground(isSelected ? INVALID_COLOR.darker() : INVALID_COLOR);
                    else if(ConfGuiModule.this.pins[index].hasAnyChange(ConfGuiModule.this.pinFirstBitArray[index],
                        ConfGuiModule.this.connectionFirstBitArray[index], ConfGuiModule.this.pinFixedToArray[index]))
                            setBackground(isSelected ? CHANGED_COLOR.darker() : CHANGED_COLOR);
                    else
                        setBackground(isSelected ? SELECTED_ROW_COLOR : NON_CHANGED_COLOR);
                    return c;
                }
            });
        this.pinsScrollPane = new JScrollPane(this.pinsList);
        this.pinsGroup.addComponent(this.pinsScrollPane, realWidth(250));
            this.pinNumberOfBitsLabel = new JLabel();
            this.pinNumberOfBitsTextField = new JTextField();
            this.pinNumberOfBitsTextField.setEditable(false);
            this.pinNumberOfBitsTextField.setHorizontalAlignment(JTextField.RIGHT);
        this.pinsGroup.gotoNextLine();
        this.pinsGroup.addComponent(this.pinNumberOfBitsLabel);
        this.pinsGroup.addComponent(this.pinNumberOfBitsTextField, realWidth(30));
            this.pinFixedToLabel = new JLabel("Fixed to");
            this.pinFixedToComboBox = getNewCenteredComboBox(new String[] {"-", "0", "1"});
            this.pinFixedToComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {                    
                    // Also runs on programmatic selection in updateGuiWithSelectedPin, which
                    // writes the shown value back into the same slot.
                    ConfGuiModule.this.pinFixedToArray[ConfGuiModule.this.selectedPinIndex] = 
                        (String) ConfGuiModule.this.pinFixedToComboBox.getSelectedItem();
                    checkChanges();
                }
            });
        this.pinsGroup.addHorizontalGap();
        this.pinsGroup.addComponent(this.pinFixedToLabel);
        this.pinsGroup.addComponent(this.pinFixedToComboBox);
            this.pinFirstBitLabel = new JLabel();
            // Pin start bits are limited to 0..31.
            this.pinFirstBitComboBox = getNewCenteredComboBox(getIntegerArray(0, 31));
            this.pinFirstBitComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {                    
                    ConfGuiModule.this.pinFirstBitArray[ConfGuiModule.this.selectedPinIndex] =
                        (Integer) ConfGuiModule.this.pinFirstBitComboBox.getSelectedItem();
                    checkChanges();
                }
            });
            this.connectionFirstBitLabel = new JLabel();
            // Holds only 0 until updateGuiWithSelectedPin sets the range for the selected pin.
            this.connectionFirstBitComboBox = getNewCenteredComboBox(new Integer[] {0});
            ((JLabel) this.connectionFirstBitComboBox.getRenderer()).setHorizontalAlignment(JLabel.CENTER);
            this.connectionFirstBitComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {                    
                    ConfGuiModule.this.connectionFirstBitArray[ConfGuiModule.this.selectedPinIndex] =
                        (Integer) ConfGuiModule.this.connectionFirstBitComboBox.getSelectedItem();
                    checkChanges();
                }
            });
        this.pinsGroup.gotoNextLine();
        this.pinsGroup.addComponent(this.pinFirstBitLabel);
        this.pinsGroup.addComponent(this.pinFirstBitComboBox);
        this.pinsGroup.gotoNextLine();
        this.pinsGroup.addComponent(this.connectionFirstBitLabel);
        this.pinsGroup.addComponent(this.connectionFirstBitComboBox);
        
        // Place pinsGroup
        if(!areModuleAndPinsGroupSideBySide()) {
            getMainPanel().gotoNextLine();
        }
        getMainPanel().addComponent(this.pinsGroup);
        
        // Initialize ModuleExtension GUI's
        Vector<ModuleExtension> extensionVector = module.getExtensionVector();
        if(extensionVector != null) {
            for(ModuleExtension extension : extensionVector) {
                // Extensions are initialized after both groups exist, so they can add their own
                // components through getModuleGroup.
                extension.initExtensionComponents(this);
            }
        }
    }
    
    /**
     * Subclasses return true to place the pins group beside the module group.
     */
    public boolean areModuleAndPinsGroupSideBySide() {
        return false;
    }
    
    @Override
    public void updateGui() {
        // The pin selection is taken from selectedPinIndex, clamped in updateGui(int), not from
        // the argument.
        updateGui(0);
        
        // Update ModuleExtension GUI's
        Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
        if(extensionVector != null) {
            for(ModuleExtension extension : extensionVector) {
                extension.updateGui();
            }
        }
    }
    
    public void updateGui(int selPinIndex) {
        Module module = getBaseModule();
        
        // Updates tab module's data
        this.nameTextArea.setText(module.getName());
        if(getBaseModule().canChangeModuleDelay()) { // if has modulDelay, show modulDelay on GUI
            this.moduleDelayTextField.setText(String.valueOf(module.getModuleDelay()));
        }
        if(getBaseModule().canChangeElementNBits()) {
            this.numberOfBitsComboBox.setSelectedItem(getBaseModule().getElementNBits());
        }
        
        // Creates pins array and its firstBitArray and fixedToArray
        this.pins = module.getPins();
        // Working copies that match this.pins position by position. Edits stay here until
        // updateElementData pushes them to the pins, and they are discarded on the next updateGui.
        String[] pinsNames = new String[this.pins.length];
        this.pinFirstBitArray = new int[this.pins.length];
        this.connectionFirstBitArray = new int[this.pins.length];
        this.pinFixedToArray = new String[this.pins.length];
        // Associate values for each array position
        for(int i = 0;i < this.pins.length;i++) {
            pinsNames[i] = this.pins[i].getName();
            this.pinFirstBitArray[i] = this.pins[i].getStartBit();
            this.connectionFirstBitArray[i] = this.pins[i].getStartConnectionBit();
            this.pinFixedToArray[i] = this.pins[i].getFixedToStatus();
        }
        // Updates pinList array and visible rows
        this.pinsList.setListData(pinsNames);
        // Shows at most 10 rows. Fewer pins shrink the list instead of leaving blank rows.
        this.pinsList.setVisibleRowCount(Math.min(MAX_PINS_LIST_ROWS, module.getPinCount()));
        // Recalculates selectedPinIndex (may have changed in a new module update)
        if(this.selectedPinIndex > (this.pinsList.getModel().getSize() - 1)) {
            // Keeps the previous selection when it still exists. Otherwise it moves to the last
            // pin, for example from index 6 to 3 when the module now has 4 pins.
            this.selectedPinIndex = (this.pinsList.getModel().getSize() - 1);
        }
        // Set pinList selected Index
        this.pinsList.setSelectedIndex(this.selectedPinIndex);
        // Updates right side pins tab's data
        updateGuiWithSelectedPin();
        setFocusOn(this.pinsList);
        
        // Runs after the arrays and pin panel are rebuilt, so the superclass works on the current
        // data.
        super.updateGui();
    }
    
    /**
     * Updates the right side of the pin's tab
     */
    public void updateGuiWithSelectedPin() {
        String selectedPinName = this.pinsList.getSelectedValue();
        // The pin is found by the name shown in the list, not by position.
        this.selectedPin = getBaseModule().getPinByName(selectedPinName);
        this.selectedPinConnection = this.selectedPin.getSConnection();
        
        this.pinNumberOfBitsLabel.setText("No. of bits of pin " + selectedPinName);
        this.pinNumberOfBitsTextField.setText(String.valueOf(this.selectedPin.getElementNBits()));
        
        this.pinFixedToLabel.setVisible(this.pinFixedToArray[this.selectedPinIndex] != null);
        this.pinFixedToComboBox.setVisible(this.pinFixedToArray[this.selectedPinIndex] != null);
        // Fixed-to is visible only for pins that have a fixed-to status, and can be changed only
        // while the pin has no connection.
        this.pinFixedToComboBox.setEnabled(this.selectedPinConnection == null);
        if(this.pinFixedToArray[this.selectedPinIndex] != null)
            this.pinFixedToComboBox.setSelectedItem(this.pinFixedToArray[this.selectedPinIndex]);
        
        this.pinFirstBitLabel.setText("Bit 0 of pin " + selectedPinName + " connects to Connection at bit");
        // The combo box holds 0..31, so the index equals the stored start bit. For example, a
        // start bit of 5 selects index 5.
        this.pinFirstBitComboBox.setSelectedIndex(this.pinFirstBitArray[this.selectedPinIndex]);
        this.connectionFirstBitLabel.setText("Bit 0 of Connection connects to pin " + selectedPinName 
            + " at bit");
        // The range is rebuilt for each pin as 0 to the pin's bits minus 1, so an 8-bit pin offers
        // 0..7 and the index still equals the value. This combo box, the pin first bit and
        // fixed-to combo boxes fire their listeners on these programmatic selections. Those
        // listeners write back into the arrays at selectedPinIndex, so selectedPinIndex must
        // already point at the newly shown pin.
        this.connectionFirstBitComboBox.setModel(new DefaultComboBoxModel<>(
            getIntegerArray(0, this.selectedPin.getElementNBits() - 1)));
        this.connectionFirstBitComboBox.setSelectedIndex(this.connectionFirstBitArray[this.selectedPinIndex]);
        
        pack(); // Resizes to fit the updated pin components
    }
    
    @Override
    protected boolean updateElementData() {
        Module module = getBaseModule();
        
        // Gets the module's GUI data and change it on the base module
        if(hasNameChanged())
            module.changeName(this.nameTextArea.getText().trim());
        if(module.canChangeModuleDelay() && hasModuleDelayChanged())
            module.setModuleDelay(getIntTextField(this.moduleDelayTextField));
        if(module.canChangeElementNBits() && hasNumberOfBitsChanged())
            module.changeElementNBits(((Integer) this.numberOfBitsComboBox.getSelectedItem()));
        
        // Gets the module's selected pin GUI data and change it on the base pin
        this.selectedPin.setStartBit((Integer) this.pinFirstBitComboBox.getSelectedItem());
        this.selectedPin.setStartConnectionBit((Integer) this.connectionFirstBitComboBox.getSelectedItem());
        
        // Gets the module's pins GUI data and change it on the base pins (in case of any change)
        for(int i = 0; i < this.pins.length; i++)
            if(this.pins[i].hasAnyChange(this.pinFirstBitArray[i], this.connectionFirstBitArray[i],
               this.pinFixedToArray[i]))
                   this.pins[i].updatePinData(this.pinFirstBitArray[i], this.connectionFirstBitArray[i],
                       this.pinFixedToArray[i]);
        // Redraws after the pins change so the figure shows the new pin data.
        module.getGraphModule().getFigModule().redraw(); // redraw module to update pins
        
        // Updates ModuleExtension's data of the base module
        Vector<ModuleExtension> extensionVector = module.getExtensionVector();
        if(extensionVector != null) {
            for(ModuleExtension extension : extensionVector) {
                extension.updateExtensionData();
            }
        }
        
        // The superclass data is applied last, after the module, pins and extensions.
        return super.updateElementData();
    }
    
    /**
     * Notifies all the extensions of a module that the selected number of bits of the module has changed
     * @param newSelectedNBits The new selected number of bits of the module
     */
    protected void selectedNumberOfBitsHasChanged(int newSelectedNBits) {
        Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
        if(extensionVector != null) {
            for(ModuleExtension extension : extensionVector) {
                extension.selectedNumberOfBitsHasChanged(newSelectedNBits);
            }
        }
    }
    
    /**
     * @return If the module's name has changed
     */
    protected boolean hasNameChanged() {
        // Trimmed comparison, so leading or trailing spaces alone are not a name change.
        return !getBaseModule().getName().equals(this.nameTextArea.getText().trim());
    }
    
    /**
     * @return If the module's delay has changed
     */
    protected boolean hasModuleDelayChanged() {
        // Text that fails validation counts as a change, so the field is colored and
        // areChangesValid can reject it. The text is only parsed after it passes validation.
        if(!isValidIntTextField(this.moduleDelayTextField, 0))
            return true;
        if(getBaseModule().getModuleDelay() != getIntTextField(this.moduleDelayTextField))
            return true;
        return false;
    }
    
    /**
     * @return If the module's number of bits has changed
     */
    protected boolean hasNumberOfBitsChanged() {
        if(((Integer) this.numberOfBitsComboBox.getSelectedItem()).intValue() != getBaseModule().getElementNBits())
            return true;
        return false;
    }
    
    /**
     * Checks GUI and dialog buttons colors and enabled/disabled status, due to changes from a new pin's list selection
     */
    protected void checkPinsListSelectionChanges() {
        this.pinsList.ensureIndexIsVisible(this.selectedPinIndex);
        updateGuiWithSelectedPin(); // updates right side of pin's tab
        checkChanges();
    }
    
    @Override
    public void checkChanges() {
        Module module = getBaseModule();
        String name = this.nameTextArea.getText().trim();
        
        // Checks name has none or invalid changes
        checkComponentColors(this.nameTextArea, hasNameChanged(), name.length() != 0);
        // Checks delay has none or invalid changes
        if(module.canChangeModuleDelay())
            checkComponentColors(this.moduleDelayTextField, hasModuleDelayChanged(),
                isValidIntTextField(this.moduleDelayTextField, 0));
        // Checks number of bits has none or invalid changes
        if(module.canChangeElementNBits()) {
            checkComponentColors(this.numberOfBitsComboBox, hasNumberOfBitsChanged(), isNewElementNBitsValid());
            // The repaint re-runs the cell renderer, so rows re-evaluate their invalid state
            // against the newly selected number of bits.
            this.pinsList.repaint(); // repaint pinsList to update valid/invalid states
        }
        
        // Bit offsets are only editable for connected pins, and only one of them may be non-zero
        this.pinFirstBitComboBox.setEnabled(this.selectedPinConnection != null &&
            this.connectionFirstBitComboBox.getSelectedIndex() == 0);
        this.connectionFirstBitComboBox.setEnabled(this.selectedPinConnection != null &&
            this.pinFirstBitComboBox.getSelectedIndex() == 0);
        
        // Checks changes on pins
        if(this.selectedPin != null) {
            // Checks fixed to has no changes
            if(this.pinFixedToArray[this.selectedPinIndex] != null)
                checkChangedComponentColors(this.pinFixedToComboBox, !this.pinFixedToArray[this.selectedPinIndex].equals(
                    this.selectedPin.getFixedToStatus()));
            // Checks pinStartBit has none or invalid changes
            checkChangedComponentColors(this.pinFirstBitComboBox, this.pinFirstBitArray[this.selectedPinIndex] !=
                this.selectedPin.getStartBit());
            // Checks connectionStartBit has none or invalid changes
            if(module.canChangeElementNBits())
                checkComponentColors(this.connectionFirstBitComboBox,
                    this.connectionFirstBitArray[this.selectedPinIndex] != this.selectedPin.getStartConnectionBit(),
                    this.connectionFirstBitArray[this.selectedPinIndex] < ((Integer) this.numberOfBitsComboBox.getSelectedItem()).intValue());
        }
        
        // Checks ModuleExtension's changes
        Vector<ModuleExtension> extensionVector = module.getExtensionVector();
        if(extensionVector != null) {
            for(ModuleExtension extension : extensionVector) {
                extension.checkChanges();
            }
        }
        
        super.checkChanges(); // Check base component color
    }
    
    @Override
    protected boolean areThereChanges() {
        boolean pinsChanged = false;
        boolean changedModuleDelay = false;
        boolean changedNBits = false;
        Module module = getBaseModule();
        
        if(module.canChangeModuleDelay()) {
            changedModuleDelay = hasModuleDelayChanged();
        }
        if(module.canChangeElementNBits()) {
            changedNBits = hasNumberOfBitsChanged();
        }
        
        // Checks if some pins' data has changed
        if(this.pins != null)
            for(int i = 0; i < this.pins.length; i++)
                if(this.pins[i].hasAnyChange(this.pinFirstBitArray[i], this.connectionFirstBitArray[i],
                   this.pinFixedToArray[i])) {
                       pinsChanged = true;
                       break; // Go out of loop if at least one pin has changed
                }
        
        boolean extensionsChanged = false; // ModuleExtension changes
        Vector<ModuleExtension> extensionVector = module.getExtensionVector();
        if(extensionVector != null)
            for(ModuleExtension extension : extensionVector) {
                // Once one extension reports a change, the later extensions are not asked.
                extensionsChanged = extensionsChanged || extension.areThereChanges();
            }
        
        // A change anywhere, in the superclass, name, delay, bits, pins or extensions, enables
        // applying.
        if(super.areThereChanges() || hasNameChanged() || changedModuleDelay || changedNBits ||
           pinsChanged || extensionsChanged)
               return true;
        return false;
    }
    
    /**
     * @return If new number of Bits is valid - if every pin's connection's bits do not exceed total bits
     */
    protected boolean isNewElementNBitsValid() {
        // Before the first updateGui there are no pins. When the number of bits is fixed, the
        // combo box does not exist, so there is nothing to check.
        if(this.pins == null || !getBaseModule().canChangeElementNBits()) return true;
        
        // Checks if every pin's connection bit next position does not exceed the total number of bits of the module
        for(int i = 0; i < this.pins.length; i++)
            if(this.connectionFirstBitArray[i] > ((Integer) this.numberOfBitsComboBox.getSelectedItem()).intValue() - 1)
                return false; // If one pin's connection's bits exceeds total bits, return false
        return true;
    }

    @Override
    protected boolean areChangesValid() {
        Module module = getBaseModule();
        String name = this.nameTextArea.getText().trim();
        boolean validModuleDelay = true;
        if(module.canChangeModuleDelay()) {
            validModuleDelay = isValidIntTextField(this.moduleDelayTextField, 0);
        }
        
        // Check if ModuleExtension's tabs' changes are valid
        boolean extensionChangesValid = true;
        Vector<ModuleExtension> extensionVector = module.getExtensionVector();
        if(extensionVector != null)
            for(ModuleExtension extension : extensionVector) {
                // Once one extension reports invalid changes, the later extensions are not asked.
                extensionChangesValid = extensionChangesValid && extension.areChangesValid();
            }
        
        // The name must be non-blank after trimming, and the delay must be valid when it is
        // editable.
        if(!(super.areChangesValid()) || name.length() == 0 ||
           !validModuleDelay || !isNewElementNBitsValid() || !extensionChangesValid) return false;
        return true;
    }
    
    /**
     * @return The number of bits selected by the user
     */
    public int getSelectedNumberOfBits() {
        // Only valid when the module can change its number of bits, since the combo box is created
        // only then.
        return (Integer) this.numberOfBitsComboBox.getSelectedItem();
    }
    
    /**
     * @return The numberOfBitsComboBox
     */
    public JComboBox<Integer> getNumberOfBitsComboBox() {
        return this.numberOfBitsComboBox;
    }
    
}
