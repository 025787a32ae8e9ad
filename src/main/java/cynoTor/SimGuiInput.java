package cynoTor;

import application.Globals;

import core.AbstractGui;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

import modules.ModuleHexaInput;

/**
 * GUI for simulation of ModuleHexaInput
 */
public class SimGuiInput extends SimGuiInOut {

    // Constants for realibility:
    //
    private static final String INPUT_ENABLED = "Output enabled";
    private static final String INPUT_TRISTATE = "Output in Tristate";
    private static final String INPUT_Z = "Z";

    // Instance variables:
    //

    // Class for output enable / disable Button
    private JButton outputEnableButton;
    // Button text
    private JLabel outputEnableLabel;

    /**
     * Creates new SimGuiInput for module m
     */
    public SimGuiInput(ModuleHexaInput m){
        super(m);
    } // SimGuiInput

    @Override
    protected void initComponents() {
        super.initComponents();

        // In tristate the field is disabled, so the "Z" it shows is drawn in red.
        valueHexField.setDisabledTextColor(Color.RED);

        outputEnableButton = new JButton();
        outputEnableButton.setMargin(new Insets(0,0,0,0));
        // Red means selected, i.e. output enabled; black means tristate.
        outputEnableButton.setSelectedIcon(AbstractGui.ButtonColorIcons.getImageIcon("Red"));
        outputEnableButton.setIcon(AbstractGui.ButtonColorIcons.getImageIcon("Black"));
        outputEnableButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // A plain JButton does not change its selected state when clicked, so isSelected()
                // still holds what updateGui set: selected (enabled) turns tristate on and
                // unselected turns it off, and each click toggles.
                getBaseModule().setTristate(outputEnableButton.isSelected());
                updateGui();
                // After the output is enabled again the field holds zero, so this call writes 0 to
                // the module.
                checkChanges();
            }
        });

        outputEnableLabel = new JLabel();

        getMainPanel().gotoNextLine();
        getMainPanel().addComponent(outputEnableButton);
        getMainPanel().addComponent(outputEnableLabel);

    } // initComponents

    @Override
    public ModuleHexaInput getBaseModule(){
        return (ModuleHexaInput)super.getBaseModule();
    } // getBaseModule

    /**
     * update the input value number according to the changes in the ModuleHexaInput
     */
    @Override
    public void updateGui() {
        boolean isTristate = getBaseModule().isTristate();
        outputEnableButton.setSelected(!isTristate);
        outputEnableLabel.setText(isTristate?INPUT_TRISTATE:INPUT_ENABLED);
        valueHexField.setEnabled(!isTristate);
        valueHexField.setEditable(!isTristate);
        if (isTristate){
            valueHexField.setText(INPUT_Z);
            outputEnableButton.requestFocus();
        } else {
            // Leaving tristate shows zero, not the module's previous value; otherwise the typed
            // value stays.
            if (INPUT_Z.equals(valueHexField.getText())) writeValueHexField(0);
            valueHexField.requestFocus();
        }
        super.updateGui();
    } // updateGui

    /**
     * Method to reset the state of this frame.
     */
    @Override
    public void reset(){
        // The superclass reset writes zero, then updateGui reapplies the tristate state of the
        // already reset module.
        super.reset();
        // now refresh output and tristate after all modules have been reset:
        updateGui();
    } // reset

    /**
     * Method that check the current values in its components and
     * warn about any possible error or uninitialized component.
     */
    @Override
    protected void checkChanges(){
        // Only parsed while the output is enabled, because in tristate the field holds "Z".
        if (outputEnableButton.isSelected()){
            // Range is 0 to 16^digits - 1, e.g. 0..0xFF for 2 digits; a valid value reaches the
            // module at once, without Apply.
            final boolean validValue = isValidIntTextField(valueHexField, 0, Globals.maxValueNBits(4*getBaseModule().getNHexaDigits()), 16);
            if (validValue){
                getBaseModule().setValue(getIntTextField(valueHexField, 16));
            }
            checkValidComponentColors(valueHexField, validValue);
        }
    } // checkChanges

} // SimGuiInput
