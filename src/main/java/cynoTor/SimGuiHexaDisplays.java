package cynoTor;

import modules.ModuleHexaDisplays;

/**
 * Simulation GUI for the hexadecimal digits display modules.
 */
public class SimGuiHexaDisplays extends SimGuiNLabelComponentPanels {

    // Inner LabelComponentPanel class:
    //
    public class HexaDisplayPanel extends SimGuiNLabelComponentPanels.LabelComponentPanel {
        public HexaDisplayPanel(int componentNumber) {
            // Uses the colours last copied from the module in updateGui; they are null before the
            // first updateGui.
            super(componentNumber, new HexaDisplay(zColor, onColor));
        }
        @Override
        public void resetState() {
            super.resetState();
            getHexaDisplay().reset(zColor, onColor);
        }
        public HexaDisplay getHexaDisplay() {
            return (HexaDisplay)component;
        }
    } // HexaDisplayPanel inner class
    //

    // Instance variables:
    //
    protected String zColor;
    protected String onColor;

    // Constructor:
    //

    public SimGuiHexaDisplays(ModuleHexaDisplays module) {
        super(module);
    } // SimGuiHexaDisplays


    // Methods:
    //
    @Override
    public ModuleHexaDisplays getBaseModule() {
        return (ModuleHexaDisplays)super.getBaseModule();
    } // getBaseModule

    @Override
    protected HexaDisplayPanel getNewLabelComponentPanel(int componentNumber) {
        return new HexaDisplayPanel(componentNumber);
    } // getNewLabelComponentPanel

    @Override
    protected int getNComponents() {
        // Integer division drops any leftover bits, e.g. 16 element bits at 4 bits per digit give
        // 4 displays.
        return getBaseModule().getElementNBits()/getBaseModule().getNBitsPerDigit();
    } // getNComponents

    /**
     * Method to take the display colors from the module and update the GUI
     */
    @Override
    public void updateGui() {
        ModuleHexaDisplays module = getBaseModule();
        // The colours are copied before super.updateGui so anything it does already sees the
        // current ones.
        zColor = module.getZColor();
        onColor = module.getOnColor();
        super.updateGui();
    } // updateGui

    /**
     * Method to update display with current output value of the module
     */
    public void update(int value){
        // Nothing to draw before the panels exist.
        if (labelComponentPanels == null)
            return;
        updateLabelComponentPanels();
        for (int i = 0; i < labelComponentPanels.length; i++){
            ((HexaDisplayPanel)labelComponentPanels[i]).getHexaDisplay().setState(value);
            // Panel i receives value shifted right by 4*i, so panel 0 gets the lowest digit, e.g.
            // 0x1A3 shows 3, A, 1.
            value >>= 4; // shift 4 bits to the right to process next hex-digit
        }
    } // update

    @Override
    public void refreshLabelComponentValues() {
        super.refreshLabelComponentValues();
        update(getBaseModule().getValue());
    } // refreshLabelComponentValues

} // SimGuiHexaDisplays
