package quasaNex;

import core.Module;
import core.ModuleNInputs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * ConfGui class to show and allow to modify a base ModuleNInputs' configurations with variable inputs
 */
@SuppressWarnings("serial")
public abstract class ConfGuiModuleNInputs extends ConfGuiModule {
    
    /**
     * Minimum acceptable number of Inputs
     */
    private static final int MIN_NUMBER_INPUTS = 1;
    
    /**
     * Maximum acceptable number of Inputs
     */
    private static final int MAX_NUMBER_INPUTS = 32;
    
    // GUI elements of Module tab
    protected JComboBox<Integer> numberOfInputsComboBox;
    
    /**
     * Creates a new {@code ConfGuiModuleNInputs}
     * @param module The base module of this {@code ConfGuiModuleNInputs}
     */
    public ConfGuiModuleNInputs(Module module) {
        super(module);
    }
    
    @Override
    public ModuleNInputs getBaseModule() {
        return (ModuleNInputs) super.getBaseModule();
    }

    @Override
    protected void initComponents() {
        // The superclass must build the module group first. This row is added after any rows the
        // extensions added there.
        super.initComponents();
        this.numberOfInputsComboBox = getNewCenteredComboBox(getIntegerNInputs());
        this.numberOfInputsComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // There is no focus check here, so a programmatic selection in updateGui also
                // re-checks the colors.
                checkChanges();
            }
        });
        getModuleGroup().gotoNextLine();
        getModuleGroup().addLabel("Number of " + getInputNameQualifier() + " inputs");
        getModuleGroup().addComponent(this.numberOfInputsComboBox);
    }
    
    /**
     * @return An Integer array with the possible number of inputs
     */
    public Integer[] getIntegerNInputs() {
        // Subclasses narrow the range by overriding the minimum and maximum. The defaults give the
        // 32 choices 1..32.
        return getIntegerArray(getMinNInputs(), getMaxNInputs());
    }
    
    /**
     * @return Qualifying text for the input name of NInputs ModuleElements
     * (i.e. returns 'Stack' in 'Stack inputs' Label of the numberOfInputsComboBox in a configurationGui of a Stack)
     */
    public abstract String getInputNameQualifier();
    
    /**
     * @return The minimum acceptable number of inputs (1 by default)
     */
    public int getMinNInputs() {
        return MIN_NUMBER_INPUTS;
    }
    
    /**
     * @return The maximum acceptable number of inputs (32 by default)
     */
    public int getMaxNInputs() {
        return MAX_NUMBER_INPUTS;
    }
        
    @Override
    public void updateGui() {
        // Set before the superclass update so its change checks compare against the module's
        // current input count.
        this.numberOfInputsComboBox.setSelectedItem(getBaseModule().getNInputs());
        super.updateGui();
    }
    
    @Override
    protected boolean updateElementData() {
        // Applied before the superclass data, so the module redraw there happens after the new
        // input count is set.
        getBaseModule().changeNInputs((Integer) this.numberOfInputsComboBox.getSelectedItem());
        return super.updateElementData();
    }
    
    @Override
    public void checkChanges() {
        checkChangedComponentColors(this.numberOfInputsComboBox,
            ((Integer) this.numberOfInputsComboBox.getSelectedItem()).intValue() != getBaseModule().getNInputs());
        super.checkChanges();
    }
    
    @Override
    protected boolean areThereChanges() {
        boolean changedNInputs = getBaseModule().getNInputs() != 
                ((Integer) this.numberOfInputsComboBox.getSelectedItem()).intValue();
        // The superclass check is skipped when the input count alone has changed.
        if(!changedNInputs && !super.areThereChanges())
            return false;
        return true;        
    }
    
}
