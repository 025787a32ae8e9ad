/*
 * Builds a grid of keypad buttons for a ModuleKeypad and turns mouse presses into module values.
 * On the first updateGui call it creates one row per element bit and getNColumns buttons per row,
 * numbered row by row and labelled in hexadecimal or decimal. Pressing a key sets the module value
 * to its number plus one, and releasing sets it to zero, so zero means no key is held.
 */
package cynoTor;

import core.AbstractGui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import modules.ModuleKeypad;

/**
 * Simulator GUI for ModuleKeypad
 */
public class SimGuiKeypad extends SimGuiModule {

    // Instance variables:
    //
    private JButton[][] keypadButtons;

    // Constructor:
    //
    public SimGuiKeypad(ModuleKeypad module){
        super(module);
    } // SimGuiKeypad

    // Methods:
    //
    @Override
    public ModuleKeypad getBaseModule() {
        return (ModuleKeypad)super.getBaseModule();
    } // getBaseModule

    @Override
    public void updateGui() {
        final int numberOfLines = getBaseModule().getElementNBits();
        final int numberOfColumns = getBaseModule().getNColumns();
        ModuleKeypad module = getBaseModule();
        // Buttons are built and added to the main panel only on the first call; later calls go
        // straight to super.updateGui.
        if (keypadButtons == null) {
            keypadButtons = new JButton[numberOfLines][numberOfColumns];
            for (int line = 0; line < numberOfLines; line++) {
                // Gaps go only between keys, never before the first row or column.
                if (line > 0) getMainPanel().gotoNextLine(module.getKeyGap());
                for (int column = 0; column < numberOfColumns; column++) {
                    final int buttonNumber = line * numberOfColumns + column;
                    JButton button = getNewButton(buttonNumber);
                    keypadButtons[line][column] = button;
                    if (column > 0) getMainPanel().addHorizontalGap(module.getKeyGap());
                    getMainPanel().addComponent(button);
                }
            }
        }
        super.updateGui();
    } // updateGui

    /**
     * Method to generate a new button of the specified buttonNumber
     * @param buttonNumber number to put in button
     */
    protected JButton getNewButton(int buttonNumber){
        ModuleKeypad module = getBaseModule();
        // Only the exact text "Hexadecimal" selects base 16; any other setting labels keys in
        // decimal.
        final int radix = module.getKeyNumberRadix().equals("Hexadecimal")?16:10;
        JButton button = new JButton(Integer.toString(buttonNumber, radix).toUpperCase());
        button.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent evt) {
                try {
                    // The label is parsed back with the same radix, so hex key "A" gives 10+1 =
                    // 11.
                    getBaseModule().setValue(1 + Integer.parseInt(((JButton)evt.getComponent()).getText(), radix));
                } catch (NumberFormatException e){
                    getBaseModule().setValue(0);
                }
            } // mousePressed

            @Override
            public void mouseReleased(MouseEvent evt){
                // Any release clears the value.
                getBaseModule().setValue(0);
            } // mouseReleased
        });
        button.setMargin(new Insets(0,0,0,0));
        button.setPreferredSize(new Dimension(module.getKeyWidth(), module.getKeyHeight()));
        button.setBackground(AbstractGui.BasicColors.getColor(module.getKeyColor()));
        button.setForeground(AbstractGui.BasicColors.getColor(module.getKeyNumberColor()));
        button.setSelected(false);
        return button;
    } // getNewButton

} // SimGuiKeypad
