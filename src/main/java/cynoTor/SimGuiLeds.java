/*
 * Shows a module's value as a row of radio-button LEDs, one per bit. refreshLabelComponentValues
 * reads the value from the ModuleLeds and hands it to update, which selects or clears each LED.
 * updateGui rebuilds the three colour icons that every LedPanel installs in resetState. A value of
 * -1 makes update call resetComponents instead of setting bits.
 */
package cynoTor;

import core.AbstractGui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JRadioButton;

import modules.ModuleLeds;

public class SimGuiLeds extends SimGuiNLabelComponentPanels {
    /**
     * These are the icons for a set bit, a cleared bit and the disabled state. LedPanel.resetState
     * reads them, so updateGui rebuilds them from the module's colours before calling the base
     * update.
     */
    private ImageIcon highColorIcon;
    private ImageIcon lowColorIcon;
    private ImageIcon zColorIcon;

    /** Creates new form SimGuiLeds */
    public SimGuiLeds(ModuleLeds simMdl) {
        super(simMdl);
    }

    @Override
    public ModuleLeds getBaseModule() { return (ModuleLeds) super.getBaseModule(); }

    @Override
    public void updateGui() {
        final ModuleLeds base = getBaseModule();
        highColorIcon = AbstractGui.DotColorIcons.getImageIcon(base.getHighColor());
        lowColorIcon = AbstractGui.DotColorIcons.getImageIcon(base.getLowColor());
        zColorIcon = AbstractGui.DotColorIcons.getImageIcon(base.getZColor());
        super.updateGui();       
    }

    @Override
    protected LedPanel getNewLabelComponentPanel(int i) {
        return new LedPanel(i);
    }

    public void update(int value) {
        // Nothing happens until the panels exist; otherwise the panel set is brought up to date
        // before any index is read.
        if (labelComponentPanels == null) return;
        updateLabelComponentPanels();
        if (value == -1) {
            resetComponents();
            return;
        }
        // one bit per led, least significant bit first
        int nlines = getNComponents();
        // Example with three LEDs and value 5 (binary 101): LED 0 is on, LED 1 is off and LED 2 is
        // on, and higher bits are ignored. Each LED is enabled, so it leaves the disabled Z icon
        // for the high or low icon.
        for (int i = 0; i < nlines; i++) {
            int s = (value & 0x01);
            JRadioButton led = ((LedPanel) labelComponentPanels[i]).getLed();
            led.setEnabled(true);
            led.setSelected(s==1);
            value = (value >> 1);
        };
    }

    @Override
    public void refreshLabelComponentValues() {
        super.refreshLabelComponentValues();
        final int value = getBaseModule().getValue();
        update(value);
    }

    private class LedPanel extends LabelComponentPanel {
        public LedPanel(final int index) {
            super(index, new JRadioButton());
            final JRadioButton led = getLed();
            // A DefaultButtonModel does not flip its selection on a click the way the radio
            // button's usual toggle model does, so the LED changes only through update; focus
            // handling is switched off as well.
            led.setModel(new javax.swing.DefaultButtonModel());
            led.setFocusPainted(false);
            led.setFocusable(false);
            led.setRequestFocusEnabled(false);
            led.setVerifyInputWhenFocusTarget(false);
            led.addMouseListener(new MouseAdapter() {
                // Setting the pressed icon to the icon already shown keeps the LED from changing
                // its look while the mouse is held.
                public void mousePressed(MouseEvent evt) {
                    if (led.isEnabled()) {
                        if (led.isSelected()) led.setPressedIcon(led.getSelectedIcon());
                        else led.setPressedIcon(led.getIcon());
                    }
                }
            });
        }

        @Override
        public void resetState() {
            super.resetState();
            final JRadioButton led = getLed();
            led.setSelectedIcon(highColorIcon);
            led.setIcon(lowColorIcon);
            led.setDisabledIcon(zColorIcon);
            led.setEnabled(false);
            led.setSelected(false);
        }

        public JRadioButton getLed() { return (JRadioButton) component; }
    }
}
