/*
 * Keeps all the push-button output behaviour it inherits (value bits, outPin, JSON) and swaps in a
 * toggle-button window and JToggleButton widgets. Each button therefore stays pressed or released
 * between clicks.
 */
package modules;

import core.SJsonParser;
import core.SJsonParserException;

import java.awt.Insets;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

import cynoTor.SimGuiToggleButtons;

public class ModuleToggleButtons extends ModulePushButtons {
	
	/****************************** Fields ******************************/

	private static final String MODULE_TOGGLE_BUTTONS_NAME = "Toggle buttons";

	/****************************** Constructors ******************************/
	
	public ModuleToggleButtons(String name, int nBits, String onColor, String offColor) {
		super(name, nBits, onColor, offColor);
	}

	
	public ModuleToggleButtons() {
		// One red-on, black-off toggle button by default.
		this(MODULE_TOGGLE_BUTTONS_NAME, 1, "Red", "Black");
	}


	public ModuleToggleButtons(SJsonParser jParser) throws IOException, SJsonParserException {
		// All persisted state, including outPin, is read by the push-button parser constructor.
		super(jParser);
	}

	
	
	/****************************** Gui access ******************************/
	
	
	@Override
	protected SimGuiToggleButtons getNewSimGui() {
		return new SimGuiToggleButtons(this);
	}


	@Override
	public SimGuiToggleButtons getSimGui() {
		return (SimGuiToggleButtons) super.getSimGui();
	}
	

	/****************************** General functionality ******************************/

	@Override
	public AbstractButton getNewButton() {
		// A JToggleButton keeps its selected state between clicks, unlike the JButton of the
		// push-button module.
		final JToggleButton button = new JToggleButton();
		// For buttons with small size:
		button.setMargin(new Insets(0, 0, 0, 0));
		return button;
	}	

	
	@Override
	public String getNBitsName() {
		// Label for the bit count, used in place of "push buttons".
		return "toggle buttons"; 
	}

}
