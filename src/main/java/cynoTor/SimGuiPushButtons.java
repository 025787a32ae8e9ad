package cynoTor;

import core.AbstractGui;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import modules.ModulePushButtons;

/**
 * Shows one button per bit of the module: while a button is held down its bit is 1, and it goes
 * back to 0 when the button is released.
 */
public class SimGuiPushButtons extends SimGuiNLabelComponentPanels {
    private ImageIcon highColorIcon;
    private ImageIcon lowColorIcon;

    /** Creates new form SimGuiPushButtons */
    public SimGuiPushButtons(ModulePushButtons simMdl) {
        super(simMdl);
    }

    @Override
    public ModulePushButtons getBaseModule() { return (ModulePushButtons) super.getBaseModule(); }

    @Override
    public void updateGui() {
        final ModulePushButtons base = getBaseModule();
        // PushButtonPanel.resetState reads these icons, so they are refreshed before any panel can
        // be created or reset.
        highColorIcon = AbstractGui.ButtonColorIcons.getImageIcon(base.getHighColor());
        lowColorIcon = AbstractGui.ButtonColorIcons.getImageIcon(base.getLowColor());
        super.updateGui();
    }

    @Override
    protected LabelComponentPanel getNewLabelComponentPanel(int i) {
        return new PushButtonPanel(i, getBaseModule().getNewButton());
    }

    @Override
    public void refreshLabelComponentValues() {
        super.refreshLabelComponentValues();
        // New colours from the configuration reach the buttons without changing their state.
        for (int i = 0; i < getNComponents(); i++) {
            final AbstractButton button = ((PushButtonPanel) labelComponentPanels[i]).getButton();
            button.setIcon(lowColorIcon);
            button.setPressedIcon(highColorIcon);
            button.setSelectedIcon(highColorIcon);
        }
    }

    protected class PushButtonPanel extends LabelComponentPanel {
        public PushButtonPanel(final int buttonNumber, final AbstractButton button) {
            super(buttonNumber, button);
            button.setFocusPainted(false);
            addButtonListener();
        }

        /**
         * Press sets this button's bit in the module and release clears it. The button model is
         * followed rather than the mouse, so the space key works as well.
         */
        protected void addButtonListener() {
            final ButtonModel model = getButton().getModel();
            model.addChangeListener(new ChangeListener() {
                private boolean pressed = false;

                @Override
                public void stateChanged(ChangeEvent evt) {
                    // Rollover and arming also fire; only a change of the pressed state counts.
                    if (model.isPressed() == pressed) return;
                    pressed = model.isPressed();
                    if (pressed)
                        getBaseModule().setValueBit(componentNumber);
                    else
                        getBaseModule().clearValueBit(componentNumber);
                }
            });
        }

        /**
         * Besides the label, puts the button back to released: its bit is cleared and a toggle
         * button is deselected.
         */
        @Override
        public void resetState() {
            super.resetState();
            final AbstractButton button = getButton();
            button.setIcon(lowColorIcon);
            button.setPressedIcon(highColorIcon);
            button.setSelectedIcon(highColorIcon);
            button.setSelected(false);
            getBaseModule().clearValueBit(componentNumber);
        }

        public AbstractButton getButton() { return (AbstractButton) component; }
    }
}
