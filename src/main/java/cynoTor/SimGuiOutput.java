package cynoTor;

import modules.ModuleHexaOutput;

/**
 * Output GUI panel class.
 * <p>
 * It just sets the hex value field editable to <code>false</code>.
 *
 */
public class SimGuiOutput extends SimGuiInOut {


    public SimGuiOutput (ModuleHexaOutput module) {
        super(module);
    }


    @Override
    protected void initComponents() {
        super.initComponents();
        // Outputs are only displayed, not typed into. This runs after super.initComponents, so the
        // field exists.
        valueHexField.setEditable(false);
    }


    /**
     * Get the base module cast to a ModuleHexaOutput reference.
     * This allows to access all ModuleHexaOutput functionality.
     * @return ModuleHexaOutput module.
     */
    @Override
    public ModuleHexaOutput getBaseModule () {
        return (ModuleHexaOutput)super.getBaseModule();
    }


    /**
     * Updates the value of the GUI.
     * Writes the module value when updating the informed status values among other default
     * GUI components in super method.
     */
    @Override
    public void updateGui () {
        // The module value is written first, then the superclass updates the rest.
        writeValueHexField(getBaseModule().getValue());
        super.updateGui();
    }



}
