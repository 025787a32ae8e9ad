package cynoTor;

import application.ISimulatorOrchestrator;

import javax.swing.JLabel;
import javax.swing.JTextField;

import modules.ModuleHexaDigits;

/**
 * Abstract class that represents the specific behavior for simulation GUI for
 * the hexadecimal input and output modules.
 */
public abstract class SimGuiInOut extends SimGuiModule {

    // Instance variables:
    //
    // Contains the input value capturing area
    protected JTextField valueHexField;
    // Contains the label for the H
    protected JLabel hLabel;

    /** Creates new SimGuiInOut for module m */
    public SimGuiInOut(ModuleHexaDigits m){
        super(m, false);
    } // SimGuiInOut

    @Override
    protected void initComponents() {
        super.initComponents();
        // The field is sized to the module's number of hex digits.
        valueHexField = createCheckedHexadecimalField(getBaseModule().getNHexaDigits(), 4);
        hLabel = new JLabel();
        getMainPanel().addLabel("Value:");
        getMainPanel().addComponent(valueHexField);
        getMainPanel().addHorizontalGap(0);
        getMainPanel().addComponent(hLabel);
    } // initComponents

    @Override
    public ModuleHexaDigits getBaseModule(){
        return (ModuleHexaDigits)super.getBaseModule();
    } // getBaseModule

    @Override
    public void setParent(ISimulatorOrchestrator simul) {
        super.setParent(simul);
    } // setParent

    /**
     * Method to reset the state of this frame.
     */
    @Override
    public void reset(){
        // The superclass reset runs first, then the field is rewritten as zero.
        super.reset();
        // module has already been reset at this time, 'renew' value field:
        writeValueHexField(0);
    } // reset

    /**
     * method to write a hex value onto the valueHexField.
     * @param value to write
     */
    public void writeValueHexField(int value){
        // get rid of leading 0xFFFF bits in negative numbers
        final int mask = (int) ((1L << (4 * getBaseModule().getNHexaDigits())) - 1);
        // Only the low 4 bits per digit are kept, e.g. with 2 digits -1 is masked to 0xFF and
        // shown as "FF".
        String valueText = Integer.toHexString(value & mask).toUpperCase();
        String fullValueText = "";
        // Left-pads with zeros to the digit count, e.g. 0x5 with 3 digits gives "005".
        for (int i = valueText.length(); i < getBaseModule().getNHexaDigits(); i++){
            fullValueText += "0";
        }
        valueHexField.setText(fullValueText + valueText);
    } // writeValueHexField

    /**
     * update the value field size and bits label according to the module
     */
    @Override
    public void updateGui() {
        // Columns are reset only when the module's digit count has changed.
        if (valueHexField.getColumns() != getBaseModule().getNHexaDigits()){
            valueHexField.setColumns(getBaseModule().getNHexaDigits());
        }
        hLabel.setText("H  (" + getBaseModule().getElementNBits()+" bits)");
        super.updateGui();
    } // updateGui

} // SimGuiInOut
