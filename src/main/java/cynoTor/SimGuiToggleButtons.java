/*
 * Makes the push-button GUI latch by building each panel around a JToggleButton instead of a plain
 * button. While a button is selected, its module bit is set. Clicking it again to deselect calls
 * the panel's resetState.
 */
package cynoTor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

import modules.ModuleToggleButtons;

public class SimGuiToggleButtons extends SimGuiPushButtons {

	
	// constructor
	public SimGuiToggleButtons(ModuleToggleButtons module) {
		super(module);
	}

	
	@Override
	public ModuleToggleButtons getBaseModule() {
		return (ModuleToggleButtons) super.getBaseModule();
	}


	@Override
	protected ToggleButtonPanel getNewLabelComponentPanel(int componentNumber) {
		return new ToggleButtonPanel(componentNumber);
	}
	
	
	protected class ToggleButtonPanel extends PushButtonPanel {
		
		public ToggleButtonPanel (int buttonNumber) {
			// Passes a JToggleButton to the push-button panel, which uses it in place of its
			// default button.
			super(buttonNumber, new JToggleButton());
		}
		
		
		@Override
		protected void addButtonListener() {
			AbstractButton button = getButton();
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// The button's selection state after the click decides the action, so
					// successive clicks alternate between setting the bit and calling resetState.
					if (button.isSelected())
						SimGuiToggleButtons.this.getBaseModule().setValueBit(componentNumber);
					else 
						resetState();
				}
			});
		}

	}

}
